/*
 * Robolectric test that follows one coupon through the app. A new account takes a shop's coupon on
 * ShopCouponActivity. The coupon then shows on the first page of MyCouponActivity and in the me
 * tab's count. An order placed with it moves it to the second page. The MainActivity controller is
 * kept in a field so that myCoupons can cycle it and open the coupon screen from it twice. follow
 * builds whatever activity a screen started, page and rowOf read rows from the lists, and results
 * of direct API calls leave their callbacks through one-element arrays.
 */
package com.fenbetor.egodrug.purchaser.module.coupon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.OrderRequests;
import com.fenbetor.egodrug.purchaser.api.ShopCouponApi;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.model.ShopCouponModel;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Robo;

@RunWith(RobolectricTestRunner.class)
public class MyCouponActivityTest {
    /**
     * Set inside the test before myCoupons is called; myCoupons reads it, so calling it earlier
     * would hit a null field.
     */
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void backend() {
        // Runs once before any test of the class; the tests themselves make no further call on it.
        Backend.server();
    }

    @After
    public void signOut() {
        // The session lives on the application singleton, so without this sign-out the next test
        // would start signed in.
        EgoDrugApplication.getInstance().logoutUser();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so two calls in a row
        // return two different starts, oldest first.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives the new activity through create, start and resume, using the same intent
        // the app built.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private MyCouponActivity myCoupons() {
        // The pause and resume cycle runs before the click, on the same controller, each time a
        // coupon screen is opened.
        main.pause().resume();
        main.get().findViewById(R.id.lay_coupon).performClick();
        return follow(main.get(), MyCouponActivity.class);
    }

    /** The coupon list of the "未使用" (first) or "已使用/已失效" page. */
    private static ListView page(MyCouponActivity screen, int index) {
        // Relies on the fragment manager listing the pages in tab order: index 0 is the unused
        // page and index 1 is the used or expired page.
        Fragment fragment = screen.getSupportFragmentManager().getFragments().get(index);
        return (ListView) fragment.getView().findViewById(R.id.lv_coupon);
    }

    private static int rowOf(ListView list, String discount) {
        // Only the child views currently laid out are scanned, not the whole adapter, and the
        // discount text must match exactly.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (discount.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_discount)).getText().toString())) return i;
        }
        // No visible row carries that discount.
        return -1;
    }

    @Test
    public void aCouponTakenOnAShopPageIsListedUntilUsed() {
        String phone = Accounts.register("coupon1");
        Robo.login(phone, "coupon1");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(3);
        Robo.settle(200);
        TextView count = main.get().findViewById(R.id.phone_xian);
        assertEquals("优惠券：0", count.getText().toString());

        // the shop's coupon page offers its coupons; 满30减5 is taken
        ShopCouponActivity.enterActivity(main.get(), 2001);
        ShopCouponActivity shop = follow(main.get(), ShopCouponActivity.class);
        ListView offers = shop.findViewById(R.id.lv_coupon);
        Robo.waitFor(() -> offers.getChildCount() > 0);
        int position = rowOf(offers, "¥5.00");
        // The row's position is also passed as its item id.
        offers.performItemClick(offers.getChildAt(position), position, position);
        Robo.waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        // rowOf is called again on each check because taking the coupon can redraw the list and
        // move its row.
        Robo.waitFor(() -> "已领取".equals(((TextView) offers.getChildAt(rowOf(offers, "¥5.00")).findViewById(R.id.tv_status)).getText().toString()));

        MyCouponActivity screen = myCoupons();
        // Only the coupon taken above exists on the new account, so exactly one row is expected on
        // the unused page.
        Robo.waitFor(() -> page(screen, 0).getChildCount() == 1);
        assertEquals("优惠券：1", count.getText().toString());
        View row = page(screen, 0).getChildAt(0);
        assertEquals("康宁大药房(东街店)", ((TextView) row.findViewById(R.id.tv_shop_name)).getText().toString());
        assertEquals("立即使用", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(0, page(screen, 1).getAdapter().getCount());
        final ShopCouponModel[] coupon = {null};
        // Queried with no parameters; the first voucher returned is taken as the one just
        // received, which holds because the account has only that one.
        ShopCouponApi.findVouchers(new HashMap<>(), new JsonResponseCallback(null) {
            @Override
            public void onSuccess(ResponseEntity response) {
                coupon[0] = ((List<ShopCouponModel>) response.getEntity()).get(0);
            }
        }, true);
        Robo.waitFor(() -> coupon[0] != null);

        // an order of 45.00 uses it
        JsonObject order = new JsonObject();
        order.addProperty("drugstoreInfoId", 2001);
        JsonArray lines = new JsonArray();
        JsonObject line = new JsonObject();
        line.addProperty("shopMedicineId", 4002);
        line.addProperty("number", 2);
        lines.add(line);
        order.add("medicines", lines);
        // Links the order to the received coupon by its receive id rather than by the coupon
        // itself.
        order.addProperty("shopPromotionVoucherReceiveId", coupon[0].getShopPromotionVoucherReceiveId());
        final int[] saved = {0};
        OrderRequests.saveOrder(order, new JsonResponseCallback(null) {
            @Override
            public void onSuccess(ResponseEntity response) {
                // A return code of 1 is what the wait below treats as a saved order; saved starts
                // at 0 until the callback runs.
                saved[0] = response.getReturnCode();
            }
        });
        Robo.waitFor(() -> saved[0] == 1);

        // A fresh MyCouponActivity is built from a new start, so it loads the coupon lists again
        // after the order.
        MyCouponActivity again = myCoupons();
        Robo.waitFor(() -> page(again, 1).getChildCount() == 1);
        assertEquals(0, page(again, 0).getAdapter().getCount());
        // On the second page, iv_status being visible is what marks the coupon as used.
        assertEquals(View.VISIBLE, page(again, 1).getChildAt(0).findViewById(R.id.iv_status).getVisibility());
        assertEquals("优惠券：0", count.getText().toString());
    }
}
