package com.fenbetor.egodrug.purchaser.module.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenbetor.android.widget.banner.SliderLayout;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Backend;
import testsupport.Robo;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @BeforeClass
    public static void backend() {
        Backend.server();
    }

    static List<String> texts(GridView grid, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            out.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return out;
    }

    private static String opened(MainActivity main, int viewId) {
        main.findViewById(viewId).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return next.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    @Test
    public void homeShowsRecommendedMedicinesZonesAndBannersAndOpensItsEntries() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GridView medicines = (GridView) main.findViewById(R.id.gv_medicine);
        final GridView zones = (GridView) main.findViewById(R.id.gv_type);
        final SliderLayout banners = (SliderLayout) main.findViewById(R.id.slide_banner);
        Robo.waitFor(() -> medicines.getAdapter().getCount() > 0 && zones.getAdapter().getCount() > 0
                && banners.getSliderCount() > 0);
        assertEquals(Arrays.asList("阿莫西林胶囊", "布洛芬缓释胶囊", "感冒灵颗粒", "蒙脱石散"), texts(medicines, R.id.tv_medicine_name));
        assertEquals(Arrays.asList("儿童专区", "慢病专区", "家庭常备"), texts(zones, R.id.tv_name));
        assertEquals(3, banners.getSliderCount());

        assertEquals("MedicineSearchActivity", opened(main, R.id.rllt_se_edit));
        assertEquals("ScanActivity", opened(main, R.id.top_right_two_btn_sm));
        assertEquals("LoginActivity", opened(main, R.id.iv_msg));
        assertEquals("MedicineTypeActivity", opened(main, R.id.lay_medicine_type));
        assertEquals("MapRangeActivity", opened(main, R.id.lay_my_prescription));
        zones.performItemClick(null, 1, 0);
        Intent zone = shadowOf(main).getNextStartedActivity();
        System.out.println(zone);
        medicines.performItemClick(null, 2, 0);
        Intent med = shadowOf(main).getNextStartedActivity();
        System.out.println(med + " " + med.getExtras());
        Robo.login("13800000001", "123456");
        assertEquals("ConversationActivity", opened(main, R.id.iv_msg));
        assertEquals("FindMedicineEntryActivity", opened(main, R.id.lay_find_medicine));
        main.findViewById(R.id.lay_book_hospital).performClick();
        Intent book = shadowOf(main).getNextStartedActivity();
        System.out.println(book + " " + book.getExtras());
    }

    @Test
    public void mainStoreShowsItsPageAndTheSwitchTurnsToHome() {
        com.fenbetor.egodrug.purchaser.base.UserSession.getInstance().setMainStoreId("2002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView name = (TextView) main.findViewById(R.id.textView_store_name);
        TextView prom = (TextView) main.findViewById(R.id.textView_prom);
        System.out.println("prom " + prom + " " + (prom == null ? null : prom.getLayout()));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        prom = (TextView) main.findViewById(R.id.textView_prom);
        System.out.println("prom " + prom + " " + (prom == null ? null : prom.getLayout()));
        Robo.waitFor(() -> name.getText().length() > 0);
        System.out.println(name.getText() + " " + main.getFragmentManager().getFragments());
        main.findViewById(R.id.iv_home_switch).performClick();
        Robo.settle(1500);
        System.out.println(main.getFragmentManager().getFragments());
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) System.out.println(f + " " + f.isVisible() + " " + f.isAdded());
        main.findViewById(R.id.iv_home_switch).performClick();
        Robo.settle(1500);
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) System.out.println(f + " " + f.isVisible() + " " + f.isAdded());
    }
}
