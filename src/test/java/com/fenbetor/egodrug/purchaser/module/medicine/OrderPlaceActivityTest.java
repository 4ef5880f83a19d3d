/*
 * Tests the order screen opened from the box's check-out: the choice between shop delivery and
 * pick-up, the delivery fee, coupons, address changes, and what follows the cashier. Each test
 * seeds a new user's box, addresses and coupons through BuyingData, opens the screen with
 * checkOut, then reads the totals from the views. Where an order is placed, it is cross-checked
 * against the server with myOrders. The prices follow from the medicines used: 4001 at 15.80, 4002
 * at 22.50, plus a 5.00 delivery fee when the shop delivers and its free-delivery amount is not
 * reached.
 */
package com.fenbetor.egodrug.purchaser.module.medicine;

import static com.fenbetor.egodrug.purchaser.module.medicine.BuyingData.boxList;
import static com.fenbetor.egodrug.purchaser.module.medicine.BuyingData.next;
import static com.fenbetor.egodrug.purchaser.module.medicine.BuyingData.row;
import static com.fenbetor.egodrug.purchaser.module.medicine.BuyingData.rowOf;
import static com.fenbetor.egodrug.purchaser.module.medicine.BuyingData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbetor.android.model.ListModel;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.OrderRequests;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.model.OrderInfoBean;
import com.fenbetor.egodrug.purchaser.module.address.AddressActivity;
import com.fenbetor.egodrug.purchaser.module.address.AddressAddActivity;
import com.fenbetor.egodrug.purchaser.module.coupon.OrderCouponActivity;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.ylzpay.activity.YlzpayActivity;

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
import java.util.Map;

import testsupport.Backend;
import testsupport.Robo;
import testsupport.Tap;

@RunWith(RobolectricTestRunner.class)
public class OrderPlaceActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.server();
    }

    /** Tests share the app's stored session: each ends signed out. */
    @After
    public void signOut() {
        EgoDrugApplication.getInstance().logoutUser();
    }

    /** The order screen as the box's check-out opens it, for everything in the box at one shop. */
    static ActivityController<OrderPlaceActivity> checkOut() {
        // A fresh main activity is built each time, so the box reflects whatever BuyingData put in
        // the cart just before.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ticks the first box row, then presses its check-out; the row is fetched again for the
        // second click rather than reused.
        row(boxList(main, 1), 0).findViewById(R.id.chest_select).performClick();
        row(boxList(main, 1), 0).findViewById(R.id.order_check).performClick();
        // Gives the check-out click time to start the order screen before next picks it up.
        Robo.settle(100);
        return next(main, OrderPlaceActivity.class);
    }

    static List<OrderInfoBean> myOrders() {
        Map<String, Object> params = new HashMap<>();
        // Only page 1 is read. With a fresh user, the single order just placed is element 0.
        params.put("page", 1);
        ListModel<List<OrderInfoBean>> page = BuyingData.call(cb -> OrderRequests.findOrders(params, cb));
        return page.getList();
    }

    @Test
    public void placesADeliveredOrderWithACouponAndTheCashierLeavesItUnpaid() {
        BuyingData.newUser();
        // Two of 4001 at 15.80 make 31.60, which is enough for shop delivery. The 5.00 fee brings
        // the total to 36.60.
        BuyingData.addToCart(4001, 2);
        BuyingData.saveAddress("李四", true);
        // Choosing coupon 5101 takes the total from 36.60 back to 31.60, so it is worth 5.00 here.
        BuyingData.receiveCoupon(5101);

        ActivityController<OrderPlaceActivity> controller = checkOut();
        OrderPlaceActivity place = controller.get();
        // The coupon count and the default address load separately, and the checks below need
        // both.
        Robo.waitFor(() -> text(place, R.id.tv_coupon).equals("1张可用")
                && text(place, R.id.medicine_text_address_user).equals("李四"));
        assertEquals("药店配送", text(place, R.id.text_Prescription_drug_name));
        assertEquals("¥31.60", text(place, R.id.tv_medicine_total_price));
        assertEquals("¥5.00", text(place, R.id.tv_delivery_fee));
        assertEquals("¥36.60", text(place, R.id.tv_total_price));

        place.findViewById(R.id.lay_coupon).performClick();
        OrderCouponActivity coupons = next(place, OrderCouponActivity.class).get();
        ListView couponList = coupons.findViewById(R.id.lv_coupon);
        Robo.waitFor(() -> couponList.getAdapter().getCount() == 1);
        // Clicks position 0 with no row view, choosing the only coupon. The coupon screen then
        // closes itself and the order screen shows the discount at once.
        couponList.performItemClick(null, 0, 0);
        assertTrue(coupons.isFinishing());
        assertEquals("-¥5.00", text(place, R.id.tv_coupon));
        assertEquals("¥31.60", text(place, R.id.tv_total_price));

        ((EditText) place.findViewById(R.id.eemarks_edit)).setText("放门口");
        // Submitting creates the order on the server and then opens the cashier. The wait stops
        // next from running before that start happens.
        place.findViewById(R.id.add_order_btn_medicine_text).performClick();
        Robo.waitFor(() -> shadowOf(place).peekNextStartedActivity() != null);
        YlzpayActivity cashier = next(place, YlzpayActivity.class).get();
        Robo.waitFor(() -> Tap.shows(cashier, "支付宝"));
        Tap.text(cashier, "支付宝");
        // The pay button carries the discounted total of 31.60. The payment does not complete
        // here: the cashier reports it as cancelled by toast, so the order stays unpaid.
        Tap.text(cashier, "确认支付 ¥ 31.60");
        Robo.waitFor(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()));

        OrderInfoBean order = myOrders().get(0);
        // Status 0 is the still-unpaid order. Its totalFee is after the coupon and still includes
        // the 5.00 delivery fee.
        assertEquals(0, order.getStatus());
        assertEquals(31.6, order.getTotalFee(), 0.001);
        assertEquals(5.0, order.getDeliveryFee(), 0.001);
        assertEquals("放门口", order.getRemark());

        // Back from the cashier: the order screen looks the order up and shows it, waiting for payment.
        cashier.finish();
        // Resuming makes the order screen look the order up. It then opens that order's detail and
        // finishes itself.
        controller.pause().resume();
        Robo.waitFor(() -> shadowOf(place).peekNextStartedActivity() != null);
        OrderDetailActivity detail = next(place, OrderDetailActivity.class).get();
        assertTrue(place.isFinishing());
        // The detail screen takes the order id through a static field, which is read here.
        assertEquals(order.getOrderId(), OrderDetailActivity.orderId);
    }

    @Test
    public void deletingTheChosenAddressBringsTheRemainingOneIntoTheOrder() {
        BuyingData.newUser();
        BuyingData.addToCart(4001, 2);
        BuyingData.saveAddress("王五", false);
        // Two addresses are saved with the second as default, so the order screen starts on 赵六.
        BuyingData.saveAddress("赵六", true);

        ActivityController<OrderPlaceActivity> controller = checkOut();
        OrderPlaceActivity place = controller.get();
        Robo.waitFor(() -> text(place, R.id.medicine_text_address_user).equals("赵六"));

        place.findViewById(R.id.address_layout_jia).performClick();
        // The intent is peeked, not consumed, so next can still take it. It is kept so the address
        // screen's result can be delivered back for that same request.
        Intent request = shadowOf(place).peekNextStartedActivity();
        AddressActivity addresses = next(place, AddressActivity.class).get();
        // The order screen is paused as it would be while the address list covers it; the resume
        // below then triggers its refresh.
        controller.pause();
        ListView list = addresses.findViewById(R.id.list_address_void);
        Robo.waitFor(() -> list.getAdapter().getCount() == 2);
        // Opens the editor of 赵六's address through the icon in its row.
        row(list, rowOf(list, R.id.text_address_user, "赵六")).findViewById(R.id.imae_addre).performClick();
        AddressAddActivity edit = next(addresses, AddressAddActivity.class).get();
        edit.findViewById(R.id.textview_add_delete).performClick();
        Tap.text(edit, "删除");
        Robo.settle(600);
        Robo.waitFor(edit::isFinishing);

        addresses.findViewById(R.id.top_left_value_guanldi).performClick();
        // Leaving the address list sets its result. Robolectric does not pass results between
        // activities, so the test hands the result to the order screen itself.
        shadowOf(place).receiveResult(request, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        controller.resume();
        Robo.waitFor(() -> text(place, R.id.medicine_text_address_user).equals("王五"));
        // With an address in place, the address block shows and the add-address prompt stays
        // hidden.
        assertEquals(View.VISIBLE, place.findViewById(R.id.address_layout_jia).getVisibility());
        assertEquals(View.GONE, place.findViewById(R.id.address_layout_tianjia).getVisibility());
    }

    @Test
    public void fromTheFreeDeliveryAmountTheShopDropsItsDeliveryFee() {
        BuyingData.newUser();
        // Three of 4002 at 22.50 make 67.50, which reaches the shop's free-delivery amount. The
        // fee is 0.00 and the total equals the medicines.
        BuyingData.addToCart(4002, 3);
        BuyingData.saveAddress("李四", true);
        OrderPlaceActivity place = checkOut().get();
        Robo.waitFor(() -> text(place, R.id.medicine_text_address_user).equals("李四"));
        assertEquals("药店配送", text(place, R.id.text_Prescription_drug_name));
        assertEquals("¥67.50", text(place, R.id.tv_medicine_total_price));
        assertEquals("¥0.00", text(place, R.id.tv_delivery_fee));
        assertEquals("¥67.50", text(place, R.id.tv_total_price));
        // The coupon line is filled in only after its request returns; empty text means it has not
        // loaded yet.
        Robo.waitFor(() -> !text(place, R.id.tv_coupon).isEmpty());
        assertEquals("无优惠券", text(place, R.id.tv_coupon));
    }

    @Test
    public void aPickedUpOrderStaysFreeOfTheDeliveryFeeWhenACouponIsChosen() {
        BuyingData.newUser();
        // One 4001 at 15.80 is below the delivery minimum, so the order becomes a pick-up.
        BuyingData.addToCart(4001, 1);
        // Coupon 5102 takes 2.00 off, so 15.80 becomes 13.80. The fee stays 0.00 because nothing
        // is delivered.
        BuyingData.receiveCoupon(5102);
        OrderPlaceActivity place = checkOut().get();
        Robo.waitFor(() -> text(place, R.id.text_Prescription_drug_name).equals("门店自取")
                && text(place, R.id.tv_coupon).equals("1张可用"));
        place.findViewById(R.id.lay_coupon).performClick();
        OrderCouponActivity coupons = next(place, OrderCouponActivity.class).get();
        ListView couponList = coupons.findViewById(R.id.lv_coupon);
        Robo.waitFor(() -> couponList.getAdapter().getCount() == 1);
        couponList.performItemClick(null, 0, 0);
        assertEquals("¥0.00", text(place, R.id.tv_delivery_fee));
        assertEquals("¥13.80", text(place, R.id.tv_total_price));
    }

    @Test
    public void belowTheDeliveryMinimumTheOrderIsPickedUpAndOncePaidShowsTheSuccessScreen() {
        BuyingData.newUser();
        BuyingData.addToCart(4001, 1);
        ActivityController<OrderPlaceActivity> controller = checkOut();
        OrderPlaceActivity place = controller.get();
        Robo.waitFor(() -> text(place, R.id.text_Prescription_drug_name).equals("门店自取"));
        // Pick-up orders hide the address block.
        assertEquals(View.GONE, place.findViewById(R.id.lay_address).getVisibility());
        assertEquals("¥15.80", text(place, R.id.tv_medicine_total_price));
        assertEquals("¥0.00", text(place, R.id.tv_delivery_fee));
        assertEquals("¥15.80", text(place, R.id.tv_total_price));

        place.findViewById(R.id.add_order_btn_medicine_text).performClick();
        // Pick-up orders ask for a confirm before they are created.
        Tap.text(place, "确定");
        Robo.settle(600);
        Robo.waitFor(() -> shadowOf(place).peekNextStartedActivity() != null);
        // The cashier start is only consumed here; the payment is made on the server instead.
        next(place, YlzpayActivity.class);
        OrderInfoBean order = myOrders().get(0);
        // Delivery method code "1" is what the server stores for this pick-up order.
        assertEquals("1", order.getDeliveryMethodCode());
        assertEquals(15.8, order.getTotalFee(), 0.001);

        // Marking the order paid on the server and then resuming makes the order screen find it
        // paid and open the success screen.
        Backend.server().markPaid(order.getOrderNo());
        controller.pause().resume();
        Robo.waitFor(() -> shadowOf(place).peekNextStartedActivity() != null);
        PaySucessActivity done = next(place, PaySucessActivity.class).get();
        assertEquals(order.getOrderNo(), text(done, R.id.tv_order_no));
        assertEquals("¥15.80", text(done, R.id.tv_order_fee));
        // The success screen of this pick-up order hides its contact block.
        assertEquals(View.GONE, done.findViewById(R.id.ll_contact).getVisibility());
    }
}
