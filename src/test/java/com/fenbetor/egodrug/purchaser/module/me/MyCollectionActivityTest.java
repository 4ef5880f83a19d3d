/*
 * Checks the collection screen on a new account: two shops and two medicines are collected through
 * the API, then the screen is opened from the me tab. One shop is made the main shop, and both
 * kinds of item are removed in edit mode. countDown() and await() share a one-element counter, so
 * the UI steps start only after all four collect calls have answered with return code 1. rows()
 * reads only rows a list has laid out, so the test first waits for both lists to show two rows.
 * Deleting the main shop must clear the main store id in UserSession.
 */
package com.fenbetor.egodrug.purchaser.module.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.MedicineRequests;
import com.fenbetor.egodrug.purchaser.api.ShopApi;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Robo;
import testsupport.Tap;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.server();
    }

    @After
    public void signOut() {
        EgoDrugApplication.getInstance().logoutUser();
    }

    /**
     * Polls until every callback built by countDown on this array has run.
     */
    private static void await(int[] left) {
        Robo.waitFor(() -> left[0] == 0);
    }

    /**
     * The int[] lets the anonymous callback decrement a counter the test still holds. Any return
     * code other than 1 fails with the back end's message as the assertion text.
     */
    private static JsonResponseCallback countDown(final int[] left) {
        return new JsonResponseCallback(null) {
            @Override
            public void onSuccess(ResponseEntity response) {
                assertEquals(response.getReturnMsg(), 1, response.getReturnCode());
                left[0]--;
            }
        };
    }

    /**
     * Reads the list's laid-out children, not its adapter, so a row not yet laid out is missed.
     */
    private static List<String> rows(ListView list, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    @Test
    public void collectedShopsAndMedicinesAreListedAndCancelledInEditMode() {
        String phone = Accounts.register("coll123");
        Robo.login(phone, "coll123");
        // Four answers are expected: two shop collects and two medicine collects.
        int[] left = {4};
        ShopApi.collectShop(2001, countDown(left));
        ShopApi.collectShop(2002, countDown(left));
        for (long id : new long[]{3001, 3003}) {
            Map<String, Object> params = new HashMap<>();
            params.put("medicineId", id);
            MedicineRequests.collectMedicine(params, countDown(left));
        }
        // The collection screen would be opened before the back end has stored all four items
        // without this wait.
        await(left);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        Robo.settle(100);
        main.findViewById(R.id.collection_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyCollectionActivity.class.getName(), intent.getComponent().getClassName());
        MyCollectionActivity screen = Robolectric.buildActivity(MyCollectionActivity.class, intent).setup().get();
        ListView shops = screen.findViewById(R.id.lv_listview);
        ListView drugs = screen.findViewById(R.id.listview);
        // Both lists load independently, so the wait needs both to show two rows.
        Robo.waitFor(() -> shops.getChildCount() == 2 && drugs.getChildCount() == 2);
        List<String> shopNames = rows(shops, R.id.collection_item_name);
        // Names are sorted before comparing because the order the back end returns is not checked.
        Collections.sort(shopNames);
        assertEquals("[仁心药店, 康宁大药房]", shopNames.toString());
        List<String> drugNames = rows(drugs, R.id.tv_medicine_name);
        Collections.sort(drugNames);
        assertEquals("[感冒灵颗粒, 阿莫西林胶囊]", drugNames.toString());

        // 康宁大药房 becomes the main shop
        int kangning = rows(shops, R.id.collection_item_name).indexOf("康宁大药房");
        shops.getChildAt(kangning).findViewById(R.id.set_main_btn).performClick();
        Robo.settle(50);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llyt_headmark).getVisibility());
        // 康宁大药房 is shop 2001, so its id becomes the stored main store.
        assertEquals("2001", UserSession.getInstance().getMainStoreId());

        // The same button enters and leaves edit mode; the test taps it again at the end.
        Button edit = screen.findViewById(R.id.btn_right_btn);
        edit.performClick();
        Robo.settle(50);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.del_layout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.del_layout_drugs).getVisibility());
        screen.findViewById(R.id.del_layout).performClick();
        // Delete with nothing selected only shows a toast and sends nothing.
        assertEquals("请选择需要删除的店铺", ShadowToast.getTextOfLatestToast());

        // In edit mode an item click selects the row for deletion rather than opening it.
        shops.performItemClick(shops.getChildAt(kangning), kangning, kangning);
        screen.findViewById(R.id.del_layout).performClick();
        Tap.text(screen, "确定");
        // Lets the confirm dialog close and the delete request go out before polling.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Robo.waitFor(() -> "已删除".equals(ShadowToast.getTextOfLatestToast()) && shops.getChildCount() == 1);
        assertEquals("[仁心药店]", rows(shops, R.id.collection_item_name).toString());
        // Removing the main shop clears the stored main store id to an empty string.
        assertEquals("", UserSession.getInstance().getMainStoreId());

        int cold = rows(drugs, R.id.tv_medicine_name).indexOf("感冒灵颗粒");
        drugs.performItemClick(drugs.getChildAt(cold), cold, cold);
        screen.findViewById(R.id.del_layout_drugs).performClick();
        Tap.text(screen, "确定");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Robo.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && drugs.getChildCount() == 1);
        assertEquals("[阿莫西林胶囊]", rows(drugs, R.id.tv_medicine_name).toString());

        // The second tap leaves edit mode and hides both delete bars.
        edit.performClick();
        Robo.settle(50);
        assertEquals(View.GONE, screen.findViewById(R.id.del_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.del_layout_drugs).getVisibility());
    }
}
