package com.fenbetor.egodrug.purchaser.module.medicine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.module.main.WelcomeActivity;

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
public class CategoriesAndZonesTest {

    @BeforeClass
    public static void backend() {
        Backend.server();
    }

    static List<String> texts(AdapterView<?> list, int id) {
        ListAdapter a = (ListAdapter) list.getAdapter();
        if (a instanceof android.widget.WrapperListAdapter) a = ((android.widget.WrapperListAdapter) a).getWrappedAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            View row = a.getView(i, null, (ViewGroup) list);
            out.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return out;
    }

    private static MainActivity home() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void categoriesOpenAClassesMedicines() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        MainActivity main = home();
        main.findViewById(R.id.lay_medicine_type).performClick();
        MedicineTypeActivity types = follow(main, MedicineTypeActivity.class);
        final AdapterView<?> roots = (AdapterView<?>) types.findViewById(R.id.lv_root);
        final AdapterView<?> children = (AdapterView<?>) types.findViewById(R.id.lv_child);
        Robo.waitFor(() -> roots.getAdapter().getCount() > 0);
        System.out.println(texts(roots, R.id.tv_name) + " " + texts(children, R.id.tv_name));
        roots.performItemClick(null, 1, 1);
        System.out.println(texts(children, R.id.tv_name));
        View row = children.getAdapter().getView(0, null, (ViewGroup) children);
        AdapterView<?> grid = (AdapterView<?>) row.findViewById(R.id.gv_child);
        System.out.println(texts(grid, R.id.tv_type));
        grid.performItemClick(null, 0, 0);
        MedicineTypeDetailActivity detail = follow(types, MedicineTypeDetailActivity.class);
        final AdapterView<?> list = (AdapterView<?>) detail.findViewById(R.id.lv_data);
        Robo.waitFor(() -> texts(list, R.id.tv_medicine_name).size() > 0);
        System.out.println(texts(list, R.id.tv_medicine_name));
    }

    @Test
    public void zoneShowsItsBannerClassesAndMedicines() {
        MainActivity main = home();
        final AdapterView<?> zones = (AdapterView<?>) main.findViewById(R.id.gv_type);
        Robo.waitFor(() -> zones.getAdapter().getCount() > 0);
        zones.performItemClick(null, 0, 0);
        HomeMedicineTypeActivity zone = follow(main, HomeMedicineTypeActivity.class);
        final AdapterView<?> grid = (AdapterView<?>) zone.findViewById(R.id.gv_type);
        Robo.waitFor(() -> texts(grid, R.id.tv_medicine_name).size() > 0);
        System.out.println(texts(grid, R.id.tv_medicine_name));
        System.out.println(texts((AdapterView<?>) zone.findViewById(R.id.gv_type_first), R.id.tv_type));
        System.out.println(texts((AdapterView<?>) zone.findViewById(R.id.lv_type_second), R.id.tv_type));
        System.out.println(((com.fenbetor.android.widget.banner.SliderLayout) zone.findViewById(R.id.slide_banner)).getSliderCount());
    }
}
