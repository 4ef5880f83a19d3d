package com.fenbetor.egodrug.purchaser.module.medicine;

import static com.fenbetor.egodrug.purchaser.module.medicine.BuyingData.later;
import static com.fenbetor.egodrug.purchaser.module.medicine.BuyingData.next;
import static com.fenbetor.egodrug.purchaser.module.medicine.BuyingData.press;
import static com.fenbetor.egodrug.purchaser.module.medicine.BuyingData.row;
import static com.fenbetor.egodrug.purchaser.module.medicine.BuyingData.text;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.OrderInfoBean;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.Backend;
import testsupport.Robo;

@RunWith(RobolectricTestRunner.class)
public class OrderHistoryActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.server();
    }

    /** The order list of a tab of the history screen, once it shows the number of orders. */
    static ListView orderList(OrderHistoryActivity history, int tab, int orders) {
        Robo.waitFor(() -> {
            later(150);
            Fragment page = history.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
            View view = page == null ? null : page.getView();
            return view != null && rows(view.findViewById(R.id.listview)) == orders;
        });
        return history.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab)
                .getView().findViewById(R.id.listview);
    }

    /** The list's rows without its load-more footer. */
    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** The me tab's entry for orders to pay. */
    static OrderHistoryActivity ordersFromTheMeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        Robo.waitFor(() -> main.findViewById(R.id.lay_to_pay) != null);
        main.findViewById(R.id.lay_to_pay).performClick();
        return next(main, OrderHistoryActivity.class).get();
    }

    /** The detail of the user's newest order, opened from the me tab's order list. */
    static ActivityController<OrderDetailActivity> detailFromTheMeTab(OrderInfoBean order) {
        OrderHistoryActivity history = ordersFromTheMeTab();
        ListView list = orderList(history, 0, 1);
        list.performItemClick(row(list, 0), 0, 0);
        ActivityController<OrderDetailActivity> detail = next(history, OrderDetailActivity.class);
        Robo.waitFor(() -> text(detail.get(), R.id.tv_order_code).equals(order.getOrderNo()));
        return detail;
    }

    @Test
    public void meTabListsTheOrderAndItsDetailCancelsIt() {
        BuyingData.newUser();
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
        ListView statuses = detail.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1")
                .getView().findViewById(R.id.lv_status);
        Robo.waitFor(() -> statuses.getAdapter().getCount() == 1);
        assertEquals("待付款", text(row(statuses, 0), R.id.tv_status_name));

        detail.findViewById(R.id.tv_order_left).performClick();
        press(detail, "立即取消");
        later(600);
        Robo.waitFor(() -> text(detail, R.id.text_queren_mor).equals("已取消"));
        assertEquals("买家取消订单", text(detail, R.id.confirm_payment));
    }
}
