/*
 * Covers the order history screen reached from the me tab: its per-tab lists, the actions each
 * order state offers, the order detail with its payment countdown, and the hand-offs to the
 * cashier and to chat. Orders are set up directly through BuyingData and the backend, then read
 * back through the UI by polling with Robo.waitFor until lists and texts reach the expected
 * values. The package-level helpers orderList, rows, ordersFromTheMeTab and detailFromTheMeTab are
 * reused by the refund and evaluation tests to reach an order's detail. Each test here starts from
 * a new user, so the lists hold only its own orders.
 */
package com.fenbetor.egodrug.purchaser.module.medicine;

import static com.fenbetor.egodrug.purchaser.module.medicine.BuyingData.next;
import static com.fenbetor.egodrug.purchaser.module.medicine.BuyingData.row;
import static com.fenbetor.egodrug.purchaser.module.medicine.BuyingData.rowOf;
import static com.fenbetor.egodrug.purchaser.module.medicine.BuyingData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.OrderRequests;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.model.OrderInfoBean;
import com.fenbetor.egodrug.purchaser.module.consultation.activity.ChatActivity;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.ylzpay.activity.YlzpayActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import testsupport.Backend;
import testsupport.Robo;
import testsupport.Tap;

@RunWith(RobolectricTestRunner.class)
public class OrderHistoryActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.server();
    }

    /** Tests share the app's stored session: each ends signed out. */
    @After
    public void signOut() {
        EgoDrugApplication.getInstance().logoutUser();
    }

    /** The order list of a tab of the history screen, once it shows the number of orders. */
    static ListView orderList(OrderHistoryActivity history, int tab, int orders) {
        Robo.waitFor(() -> {
            // Pager pages are found under the tag FragmentPagerAdapter gives them,
            // android:switcher:<pager id>:<position>. A page not yet created or without a view
            // counts as not ready, so the wait keeps polling instead of failing.
            Fragment page = history.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
            View view = page == null ? null : page.getView();
            return view != null && rows(view.findViewById(R.id.listview)) == orders;
        });
        // The page is looked up again after the wait because the lambda cannot hand its result
        // out. By this point the page is known to exist.
        return history.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab)
                .getView().findViewById(R.id.listview);
    }

    /** The list's rows without its load-more footer. */
    static int rows(ListView list) {
        // The adapter a ListView returns counts footer views too, so 4 items with one load-more
        // footer give 3 orders.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /**
     * Turns an hh:mm:ss countdown into seconds: "23:59:30" gives 82800 + 3540 + 30 = 86370. The
     * text must hold three numeric fields separated by colons, or parsing throws.
     */
    static int seconds(String hhmmss) {
        String[] parts = hhmmss.split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    /** The me tab's entry for orders to pay. */
    static OrderHistoryActivity ordersFromTheMeTab() {
        // setup() runs the activity through create, start and resume. Index 3 of the tab host is
        // the me tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // Waits for the me tab's content to be inflated before clicking its unpaid-orders entry.
        Robo.waitFor(() -> main.findViewById(R.id.lay_to_pay) != null);
        main.findViewById(R.id.lay_to_pay).performClick();
        return next(main, OrderHistoryActivity.class).get();
    }

    /** The detail of the user's newest order, opened from the me tab's order list. */
    static ActivityController<OrderDetailActivity> detailFromTheMeTab(OrderInfoBean order) {
        OrderHistoryActivity history = ordersFromTheMeTab();
        // Expects exactly one order in the all-orders tab, so callers must have placed a single
        // order for a fresh user.
        ListView list = orderList(history, 0, 1);
        list.performItemClick(row(list, 0), 0, 0);
        ActivityController<OrderDetailActivity> detail = next(history, OrderDetailActivity.class);
        // The detail loads asynchronously; a matching order number means the right order is on
        // screen. The controller is returned so callers can pause and resume it to force a reload.
        Robo.waitFor(() -> text(detail.get(), R.id.tv_order_code).equals(order.getOrderNo()));
        return detail;
    }

    @Test
    public void meTabListsTheOrderAndItsDetailCancelsIt() {
        BuyingData.newUser();
        // Orders from shop 2001, medicine 4003, quantity 2, with no address, which makes it a
        // pick-up order of two at 12.00. That gives ¥24.0 in the list and ¥24.00 in the detail.
        OrderInfoBean order = BuyingData.placeOrder(2001, 4003, 2, null);

        OrderHistoryActivity history = ordersFromTheMeTab();
        ListView list = orderList(history, 0, 1);
        View row = row(list, 0);
        assertEquals("康宁大药房(东街店)", text(row, R.id.order_name));
        assertEquals("待付款", text(row, R.id.order_state));
        assertEquals("¥24.0", text(row, R.id.order_count_yun));
        assertEquals("取消订单", text(row, R.id.btn_left));
        assertEquals("去支付", text(row, R.id.btn_right_green));

        list.performItemClick(row, 0, 0);
        OrderDetailActivity detail = next(history, OrderDetailActivity.class).get();
        Robo.waitFor(() -> text(detail, R.id.tv_order_code).equals(order.getOrderNo()));
        assertEquals("待付款", text(detail, R.id.text_queren_mor));
        assertEquals("¥24.00", text(detail, R.id.text_pay));
        // The detail's status timeline lives on page 1 of the detail's own pager. An unpaid order
        // has a single status entry.
        ListView statuses = detail.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1")
                .getView().findViewById(R.id.lv_status);
        Robo.waitFor(() -> statuses.getAdapter().getCount() == 1);
        assertEquals("待付款", text(row(statuses, 0), R.id.tv_status_name));
        // The time left to pay counts down against the server's clock, one minute a minute.
        Robo.settle(500);
        // The countdown starts just under 24 hours. After a short settle it must lie above
        // 23:50:00 (85800 s) and at most 86400 s.
        int left = seconds(text(detail, R.id.tv_time_count));
        assertTrue(left > 23 * 3600 + 3000 && left <= 24 * 3600);
        // Advancing the main looper's clock by 60 s runs the countdown's pending ticks, which must
        // take exactly 60 s off.
        ShadowLooper.idleMainLooper(60000, TimeUnit.MILLISECONDS);
        assertEquals(left - 60, seconds(text(detail, R.id.tv_time_count)));

        // The left action of an unpaid order cancels it after the dialog's confirm. The new state
        // and its reason then come back from the server.
        detail.findViewById(R.id.tv_order_left).performClick();
        Tap.text(detail, "立即取消");
        Robo.settle(600);
        Robo.waitFor(() -> text(detail, R.id.text_queren_mor).equals("已取消"));
        assertEquals("买家取消订单", text(detail, R.id.confirm_payment));
    }

    /** The list row showing the status name. */
    static View rowIn(ListView list, String status) {
        // Picks the row whose order_state text equals status. The tests keep one order per state,
        // so the match is unique.
        return row(list, rowOf(list, R.id.order_state, status));
    }

    static boolean shown(View row, int id) {
        // A view counts as shown only when it and every ancestor up to, but not including, the row
        // are VISIBLE, since a hidden parent hides the child. The id must exist inside the row;
        // otherwise findViewById gives null and the loop throws.
        for (View v = row.findViewById(id); v != row; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    @Test
    public void eachOrderStateOffersItsOwnActionsAndTabs() {
        BuyingData.newUser();
        // Sets up three orders in three states: one left unpaid, one marked paid on the server so
        // it waits for pick-up, and one cancelled through the API.
        BuyingData.placeOrder(2001, 4003, 1, null);
        OrderInfoBean toPickUp = BuyingData.placeOrder(2001, 4003, 1, null);
        Backend.server().markPaid(toPickUp.getOrderNo());
        OrderInfoBean cancelled = BuyingData.placeOrder(2001, 4003, 1, null);
        JsonArray ids = new JsonArray();
        JsonObject orderRef = new JsonObject();
        // cancelOrder takes a JSON array of {"orderId": id} objects, here with a single element.
        orderRef.addProperty("orderId", cancelled.getOrderId());
        ids.add(orderRef);
        BuyingData.call(cb -> OrderRequests.cancelOrder(ids, cb));

        OrderHistoryActivity history = ordersFromTheMeTab();
        ListView all = orderList(history, 0, 3);
        View unpaid = rowIn(all, "待付款");
        assertTrue(shown(unpaid, R.id.btn_left) && shown(unpaid, R.id.btn_right_green));
        assertEquals("去支付", text(unpaid, R.id.btn_right_green));
        View cancelledRow = rowIn(all, "已取消");
        assertFalse(shown(cancelledRow, R.id.btn_left) || shown(cancelledRow, R.id.btn_right_green));
        View pickUp = rowIn(all, "待自提");
        assertFalse(shown(pickUp, R.id.btn_left));
        assertEquals("确认取货", text(pickUp, R.id.btn_right_green));

        pickUp.findViewById(R.id.btn_right_green).performClick();
        // The confirm dialog belongs to the history screen, since the row's button opens it there.
        Tap.text(history, "确认");
        Robo.settle(600);
        // The same list refreshes in place after the pick-up is confirmed, so the wait polls for a
        // finished row instead of reading the adapter once.
        Robo.waitFor(() -> {
            return rowOf(all, R.id.order_state, "已完成") >= 0;
        });
        assertEquals("去评价", text(rowIn(all, "已完成"), R.id.btn_right_green));

        // Tab 1 holds the finished orders still to review, tab 2 the refunds.
        ((ViewPager) history.findViewById(R.id.pager)).setCurrentItem(1);
        // Only the order just finished awaits review.
        ListView toReview = orderList(history, 1, 1);
        assertEquals("已完成", text(row(toReview, 0), R.id.order_state));
        ((ViewPager) history.findViewById(R.id.pager)).setCurrentItem(2);
        // No order is in refund, so the refunds tab must settle at zero rows.
        orderList(history, 2, 0);
    }

    @Test
    public void anUnpaidOrderIsPaidAgainFromTheListAndItsDetailChatsWithTheShop() {
        BuyingData.newUser();
        // One unit at 12.00, which the cashier shows on its pay button.
        OrderInfoBean order = BuyingData.placeOrder(2001, 4003, 1, null);
        OrderHistoryActivity history = ordersFromTheMeTab();
        ListView all = orderList(history, 0, 1);
        // Paying again from the list opens the cashier for the same order. Waiting for the started
        // activity keeps next from running before the request answers.
        row(all, 0).findViewById(R.id.btn_right_green).performClick();
        Robo.waitFor(() -> shadowOf(history).peekNextStartedActivity() != null);
        YlzpayActivity cashier = next(history, YlzpayActivity.class).get();
        Robo.waitFor(() -> Tap.shows(cashier, "确认支付 ¥ 12.00"));

        all.performItemClick(row(all, 0), 0, 0);
        OrderDetailActivity detail = next(history, OrderDetailActivity.class).get();
        Robo.waitFor(() -> text(detail, R.id.tv_order_code).equals(order.getOrderNo()));
        detail.findViewById(R.id.contact_message).performClick();
        // Contacting the shop only starts ChatActivity, so the intent and its userId extra are
        // checked rather than a chat screen.
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("shop2001", chat.getStringExtra("userId"));
    }
}
