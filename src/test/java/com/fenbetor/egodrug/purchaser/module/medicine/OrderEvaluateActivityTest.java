/*
 * Drives a paid pick-up order from the me tab to a posted review, then checks that review through
 * the shop evaluation API rather than through the UI. The order and its detail screen come from
 * helpers in the refund and history tests, and every test signs out afterwards because the stored
 * session is shared.
 */
package com.fenbetor.egodrug.purchaser.module.medicine;

import static com.fenbetor.egodrug.purchaser.module.medicine.BuyingData.next;
import static com.fenbetor.egodrug.purchaser.module.medicine.BuyingData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.fenbetor.android.model.ListModel;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.ShopEvaluationApi;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.model.OrderInfoBean;
import com.fenbetor.egodrug.purchaser.model.ShopEvaluateListModel;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testsupport.Backend;
import testsupport.Robo;
import testsupport.Tap;

@RunWith(RobolectricTestRunner.class)
public class OrderEvaluateActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.server();
    }

    /** Tests share the app's stored session: each ends signed out. */
    @After
    public void signOut() {
        EgoDrugApplication.getInstance().logoutUser();
    }

    @Test
    public void aPickedUpOrderIsReviewedWithStarsTextAndAPhoto() {
        OrderInfoBean order = OrderRefundActivityTest.paidOrder();
        ActivityController<OrderDetailActivity> detailController = OrderHistoryActivityTest.detailFromTheMeTab(order);
        OrderDetailActivity detail = detailController.get();
        // A paid pick-up order first offers confirming the pick-up. The click below and the
        // dialog's confirm move it to finished, after which the same button becomes the review
        // entry.
        Robo.waitFor(() -> text(detail, R.id.tv_order_right).equals("确认取货"));
        detail.findViewById(R.id.tv_order_right).performClick();
        Tap.text(detail, "确认");
        // Gives the confirm request time to run before the detail is polled for its new state.
        Robo.settle(600);
        Robo.waitFor(() -> text(detail, R.id.tv_order_right).equals("去评价"));
        assertEquals("交易成功，欢迎下次光临", text(detail, R.id.confirm_payment));

        detail.findViewById(R.id.tv_order_right).performClick();
        OrderEvaluateActivity evaluate = next(detail, OrderEvaluateActivity.class).get();
        assertEquals("感冒灵颗粒", text(evaluate, R.id.tv_medicine_name));
        View stars = evaluate.findViewById(R.id.rb_desc);
        // An ACTION_UP at x=10000 lies far past the bar's right edge, so the rating lands on its
        // top value, which the check below reads back as 5.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10000, 0, 0));
        ((EditText) evaluate.findViewById(R.id.et_content)).setText("取药很快");
        evaluate.findViewById(R.id.iv_img_1).performClick();
        OrderRefundActivityTest.pickFromGallery(evaluate);
        evaluate.findViewById(R.id.top_right_btn).performClick();
        // The screen finishing is the only sign here that the review was submitted.
        Robo.waitFor(evaluate::isFinishing);

        Map<String, Object> params = new HashMap<>();
        params.put("drugstoreInfoId", 2001);
        // Shop 2001 is the one paidOrder orders from. The review is found by its text because the
        // shop's list can also hold reviews left by other tests.
        ListModel<List<ShopEvaluateListModel>> reviews = BuyingData.call(cb -> ShopEvaluationApi.findShopEvaluations(params, cb, true));
        ShopEvaluateListModel mine = null;
        for (ShopEvaluateListModel review : reviews.getList()) {
            if ("取药很快".equals(review.getCommentContent())) mine = review;
        }
        assertEquals(5, mine.getCommentClassValue(), 0.01);
        // The uploaded photo is stored on the test server, so its URL starts with the server's
        // base URL followed by files/.
        assertTrue(mine.getCommentImages().startsWith(Backend.server().baseUrl() + "files/"));

        // Pausing and resuming makes the detail screen reload the order. Once the order is
        // reviewed, the right-hand action is hidden.
        detailController.pause().resume();
        Robo.waitFor(() -> detail.findViewById(R.id.tv_order_right).getVisibility() == View.GONE);
    }
}
