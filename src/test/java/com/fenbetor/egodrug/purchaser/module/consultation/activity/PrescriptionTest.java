/*
 * Exercises the prescription screens under Robolectric. The test backend is started once per
 * class, and logoutUser runs after each test. The first test goes from the me tab to the
 * prescription list, then opens the first row's detail with its patient, its medicine rows and a
 * barcode dialog. The second test opens the select screen from a bare host activity and picks the
 * one prescription offered, which Chosen catches from the EventBus. It then hands that
 * prescription to the match screen, which lists shops with how many of its medicines they hold.
 * Each screen is built from the intent its predecessor started, checked by next.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.activity;

import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.module.main.WelcomeActivity;

import com.fenbetor.egodrug.purchaser.model.ConsultPrescriptionModel;
import com.fenbetor.egodrug.purchaser.state.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import testsupport.Backend;
import testsupport.Robo;

@RunWith(RobolectricTestRunner.class)
public class PrescriptionTest {

    @After
    public void signOut() {
        EgoDrugApplication.getInstance().logoutUser();
    }

    @BeforeClass
    public static void backend() {
        Backend.server();
    }

    @Test
    public void prescriptionsFromTheMeTabOpenWithTheirMedicinesAndBarcode() {
        Robo.login("13800000001", "123456");
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Robo.waitFor(() -> shadowOf(welcome).getNextStartedActivity() != null); // the guide on a first run, else the main screen
        // MainActivity is built directly rather than from the intent welcome started, so the test
        // holds the instance whose views it clicks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        Robo.settle(200);

        main.findViewById(R.id.lay_prescription).performClick();
        // Building the list screen from the very intent the click started passes on any extras it
        // carries.
        PrescriptionListActivity list = Robolectric.buildActivity(PrescriptionListActivity.class,
                next(main, PrescriptionListActivity.class)).setup().get();
        ListView rows = list.findViewById(R.id.lv_prescription);
        // At least two rows must arrive before layout, so that getChildAt(0) and getChildAt(1)
        // exist; their order is checked by hospital name.
        Robo.waitFor(() -> rows.getAdapter().getCount() >= 2);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals("福州市第一医院", text(rows.getChildAt(0), R.id.tv_hospital));
        assertEquals("福建省立医院", text(rows.getChildAt(1), R.id.tv_hospital));

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent open = next(list, PrescriptionDetailActivity.class);
        PrescriptionDetailActivity detail = Robolectric.buildActivity(PrescriptionDetailActivity.class, open).setup().get();
        // The condition is met once the detail's tv_name text is non-empty, which shows the
        // prescription has been filled in.
        Robo.waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_name).length() > 0);
        View page = detail.getWindow().getDecorView();
        assertEquals("张小明", text(page, R.id.tv_name));
        assertEquals("34岁", text(page, R.id.tv_age));
        assertEquals("呼吸内科", text(page, R.id.tv_hospital_room));
        // The container gets one child view per medicine: two here, with the first row's name and
        // usage text checked.
        LinearLayout medicines = detail.findViewById(R.id.lay_medicine_container);
        assertEquals(2, medicines.getChildCount());
        assertEquals("阿莫西林胶囊", text(medicines.getChildAt(0), R.id.tv_medicine_name));
        assertEquals("口服,一次2粒,每日三次,使用5天", text(medicines.getChildAt(0), R.id.tv_medicine_usage));

        detail.findViewById(R.id.iv_barcode).performClick();
        // getLatestDialog returns the most recently created dialog, here the one the barcode click
        // opened.
        Dialog barcode = ShadowDialog.getLatestDialog();
        assertTrue(barcode.isShowing());
        assertEquals("CF20240301001", ((TextView) barcode.findViewById(R.id.tv_barcode)).getText().toString());
    }

    @Test
    public void validPrescriptionChosenToConsultIsMatchedWithShopsHoldingItsMedicines() {
        Robo.login("13800000001", "123456");
        // The subscriber is registered before the select screen exists, so the event posted on the
        // item click is caught. It is unregistered in finally, so a failed assertion does not
        // leave it on the default bus for later tests.
        Chosen subscriber = new Chosen();
        List<Object> chosen = subscriber.prescriptions;
        EventBus.getDefault().register(subscriber);
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            PrescriptionSelectActivity.enterActivity(host, null);
            PrescriptionSelectActivity select = Robolectric.buildActivity(PrescriptionSelectActivity.class,
                    next(host, PrescriptionSelectActivity.class)).setup().get();
            ListView rows = select.findViewById(R.id.lv_prescription);
            Robo.waitFor(() -> rows.getAdapter().getCount() > 1);
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 1920);
            // The expired prescription of 2024-01-15 is not offered.
            assertEquals(1, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
            assertEquals("福州市第一医院", text(rows.getChildAt(0), R.id.tv_hospital));
            rows.performItemClick(rows.getChildAt(0), 0, 0);
            // The click must post the chosen prescription and then finish the select screen.
            Robo.waitFor(() -> !chosen.isEmpty());
            Robo.settle(100);
            assertTrue(select.isFinishing());
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The event message is stored as Object, so the cast throws ClassCastException if the
        // posted message is not a ConsultPrescriptionModel.
        PrescriptionMatchActivity.enterActivity(host, (ConsultPrescriptionModel) chosen.get(0));
        PrescriptionMatchActivity match = Robolectric.buildActivity(PrescriptionMatchActivity.class,
                next(host, PrescriptionMatchActivity.class)).setup().get();
        ListView shops = match.findViewById(R.id.lv_match);
        Robo.waitFor(() -> shops.getAdapter().getCount() > 1);
        shops.measure(0, 0);
        shops.layout(0, 0, 1080, 1920);
        assertEquals("急性上呼吸道感染", text(match.getWindow().getDecorView(), R.id.tv_illness));
        assertEquals("康宁大药房(东街店)", text(shops.getChildAt(0), R.id.tv_shop_name));
        // Shops are expected in this order: row 0 holds both of the prescription's medicines and
        // row 1 holds one.
        assertEquals("匹配 2/2 种药品", text(shops.getChildAt(0), R.id.tv_match));
        assertEquals("匹配 1/2 种药品", text(shops.getChildAt(1), R.id.tv_match));
        match.findViewById(R.id.tv_expand_collapse).performClick();
        // Expanding shows the prescription's two medicine rows in the match screen's container.
        assertEquals(2, ((LinearLayout) match.findViewById(R.id.lay_medicine_container)).getChildCount());
    }

    /** Stands where the consultation screen takes the prescription the select screen posts. */
    public static class Chosen {
        /**
         * Only events whose type equals SELECT_PRESCRIPTION are kept; all other EventMessages are
         * ignored.
         */
        final List<Object> prescriptions = new ArrayList<>();

        @Subscribe
        public void onEvent(EventMessage event) {
            if ("SELECT_PRESCRIPTION".equals(event.getEventType())) prescriptions.add(event.getMessage());
        }
    }

    private static Intent next(Activity from, Class<?> screen) {
        // getNextStartedActivity returns null when nothing was started, which makes the next line
        // throw. A different target class fails the assertion instead.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
