/*
 * Tests applying for a refund on a paid order, from the detail screen through the refund form to
 * the refund detail, then cancelling or changing the application. paidOrder and pickFromGallery
 * set up a pick-up order and a photo, and the evaluation test reuses them. chooseReason drives the
 * reason wheel in its dialog. The detail screen is reached through the history test's helper and
 * is paused and resumed to make it reload its refund state.
 */
package com.fenbetor.egodrug.purchaser.module.medicine;

import static com.fenbetor.egodrug.purchaser.module.medicine.BuyingData.next;
import static com.fenbetor.egodrug.purchaser.module.medicine.BuyingData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.model.OrderInfoBean;
import com.fenbetor.egodrug.purchaser.photo.GalleryGridActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import testsupport.Backend;
import testsupport.Robo;
import testsupport.Tap;

@RunWith(RobolectricTestRunner.class)
public class OrderRefundActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.server();
    }

    /** Tests share the app's stored session: each ends signed out. */
    @After
    public void signOut() {
        EgoDrugApplication.getInstance().logoutUser();
    }

    /** A paid pick-up order of two 感冒灵颗粒 (12.00 each) at 康宁大药房. */
    static OrderInfoBean paidOrder() {
        BuyingData.newUser();
        // Orders from shop 2001, medicine 4003, quantity 2, with no address. The order is then
        // marked paid directly on the server rather than through the cashier.
        OrderInfoBean order = BuyingData.placeOrder(2001, 4003, 2, null);
        Backend.server().markPaid(order.getOrderNo());
        return order;
    }

    /** A picture as the gallery screen hands it back (a path under "data"). */
    static void pickFromGallery(Activity screen) {
        // The screen's picture prompt must already be open, which callers do by clicking the first
        // image slot; this item starts the gallery screen.
        Tap.text(screen, "从手机相册中选择");
        Robo.settle(600);
        // Consumes the gallery's start intent so the result can be routed back to that same
        // request.
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(GalleryGridActivity.class.getName(), request.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        try {
            File photo = File.createTempFile("photo", ".png");
            // A real 8×8 PNG is written, so the screen receives an existing image file.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
            paths.add(photo.getPath());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // The gallery's answer is RESULT_OK, with the chosen paths as an ArrayList<String> under
        // "data".
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", paths));
    }

    /** Picks the reason at the position on the reason wheel and confirms it. */
    static void chooseReason(OrderRefundActivity refund, int position) {
        refund.findViewById(R.id.lay_reason).performClick();
        // Clicking the reason row opens a dialog, and the newest dialog is taken as the picker.
        Dialog picker = ShadowDialog.getLatestDialog();
        View root = picker.getWindow().getDecorView();
        // Sets the wheel's value to position. In these tests 2 gives the out-of-stock reason, 0
        // the first reason and 4 the "other" reason.
        wheel(root).setValue(position);
        ArrayList<View> confirm = new ArrayList<>();
        // The reason takes effect only after the dialog's confirm button is clicked. The first
        // view with that text is the one used.
        root.findViewsWithText(confirm, "确定", View.FIND_VIEWS_WITH_TEXT);
        confirm.get(0).performClick();
    }

    private static NumberPicker wheel(View view) {
        // Searches depth-first for the first NumberPicker under view and returns null when there
        // is none.
        if (view instanceof NumberPicker) return (NumberPicker) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker found = wheel(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aPaidOrderAppliesForARefundShowsItAndCancelsIt() {
        OrderInfoBean order = paidOrder();
        ActivityController<OrderDetailActivity> detailController = OrderHistoryActivityTest.detailFromTheMeTab(order);
        OrderDetailActivity detail = detailController.get();
        // Once the detail has loaded, a paid order offers applying for a refund.
        Robo.waitFor(() -> text(detail, R.id.tv_refund).equals("申请退款"));

        detail.findViewById(R.id.tv_refund).performClick();
        OrderRefundActivity refund = next(detail, OrderRefundActivity.class).get();
        // The full 24.00 for two items at 12.00 is refunded. The one kind of medicine is
        // summarised under its name.
        assertEquals("¥24.00", text(refund, R.id.tv_refund_price));
        assertEquals("感冒灵颗粒等1种", text(refund, R.id.tv_medicine));
        chooseReason(refund, 2);
        assertEquals("缺货", text(refund, R.id.tv_reason));
        ((EditText) refund.findViewById(R.id.et_remark)).setText("店里没货了");
        refund.findViewById(R.id.iv_img_1).performClick();
        pickFromGallery(refund);
        // A picked photo fills slot 1 and shows its delete icon.
        assertEquals(View.VISIBLE, refund.findViewById(R.id.iv_delete_1).getVisibility());

        refund.findViewById(R.id.tv_commit).performClick();
        // Submitting sends the application and then opens the refund detail.
        Robo.waitFor(() -> shadowOf(refund).peekNextStartedActivity() != null);
        OrderRefundDetailActivity shown = next(refund, OrderRefundDetailActivity.class).get();
        Robo.waitFor(() -> text(shown, R.id.tv_status).equals("退款申请中"));
        assertEquals("缺货", text(shown, R.id.tv_reason_value));
        assertEquals("店里没货了", text(shown, R.id.tv_remark_value));
        assertEquals("感冒灵颗粒", text(shown, R.id.tv_medicine_value));
        // Only one photo was sent, so only the first image slot shows.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.iv_refund_1).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.iv_refund_2).getVisibility());
        detailController.pause().resume();
        // After a reload, the detail's refund entry switches to viewing the refund.
        Robo.waitFor(() -> text(detail, R.id.tv_refund).equals("退款详情"));

        shown.findViewById(R.id.tv_cancel_refund).performClick();
        Tap.text(shown, "确定");
        Robo.settle(600);
        // Cancelling after the confirm closes the refund detail. Reloading the order detail then
        // offers a new application.
        Robo.waitFor(shown::isFinishing);

        detailController.pause().resume();
        Robo.waitFor(() -> text(detail, R.id.tv_refund).equals("申请退款"));
    }

    @Test
    public void aDeliveredOrderRefundsItsFeeNeedsAReasonAndTheApplicationCanBeChanged() {
        BuyingData.newUser();
        // Saving a default address and passing its id makes this a delivered order of one 4002.
        long address = BuyingData.saveAddress("李四", true).getConsigneeAddrId();
        OrderInfoBean order = BuyingData.placeOrder(2001, 4002, 1, address);
        Backend.server().markPaid(order.getOrderNo());
        OrderDetailActivity detail = OrderHistoryActivityTest.detailFromTheMeTab(order).get();
        Robo.waitFor(() -> text(detail, R.id.tv_refund).equals("申请退款"));
        detail.findViewById(R.id.tv_refund).performClick();
        OrderRefundActivity refund = next(detail, OrderRefundActivity.class).get();
        assertEquals("待配送", text(refund, R.id.tv_status));
        // 22.50 for the medicine plus the 5.00 delivery fee gives 27.50, all of it refunded.
        assertEquals("¥27.50", text(refund, R.id.tv_refund_price));
        assertEquals("¥27.50,其中运费¥5.00", text(refund, R.id.tv_refund_money));

        refund.findViewById(R.id.tv_commit).performClick();
        // Without a reason, the submit only shows this toast and starts nothing.
        assertEquals("请先选择退款原因", ShadowToast.getTextOfLatestToast());
        chooseReason(refund, 0);
        refund.findViewById(R.id.tv_commit).performClick();
        Robo.waitFor(() -> shadowOf(refund).peekNextStartedActivity() != null);
        OrderRefundDetailActivity first = next(refund, OrderRefundDetailActivity.class).get();
        Robo.waitFor(() -> text(first, R.id.tv_reason_value).equals("多拍/错拍/不想要"));
        // The reply-pending block shows, with a reminder counted in days.
        assertEquals(View.VISIBLE, first.findViewById(R.id.lay_no_reply).getVisibility());
        Robo.waitFor(() -> text(first, R.id.tv_time_remind).contains("天"));
        // Kept to check that the change below edits the same refund.
        String refundNo = text(first, R.id.tv_refund_no_value);

        // Changing the application edits the same refund; the old detail closes.
        first.findViewById(R.id.tv_modify_refund).performClick();
        OrderRefundActivity change = next(first, OrderRefundActivity.class).get();
        chooseReason(change, 4);
        change.findViewById(R.id.tv_commit).performClick();
        Robo.waitFor(() -> shadowOf(change).peekNextStartedActivity() != null);
        // Submitting the change finishes the old detail and opens a new one.
        assertTrue(first.isFinishing());
        OrderRefundDetailActivity second = next(change, OrderRefundDetailActivity.class).get();
        Robo.waitFor(() -> text(second, R.id.tv_reason_value).equals("其他"));
        assertEquals(refundNo, text(second, R.id.tv_refund_no_value));

        second.findViewById(R.id.tv_customer_service).performClick();
        CustomServiceActivity service = next(second, CustomServiceActivity.class).get();
        // Choosing the shop starts a dial intent carrying the shop's number rather than placing a
        // call.
        service.findViewById(R.id.lay_shop).performClick();
        Intent dial = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0591-87002001", dial.getDataString());
    }
}
