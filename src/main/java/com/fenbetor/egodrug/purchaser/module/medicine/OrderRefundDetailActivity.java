/*
 * Shows one refund application. The id from the launching intent is sent to the refund-detail
 * request, and the returned model is kept in refund. fillDetail then paints the shared rows and
 * branches on the refund status code to one show method, which sets the result icon, the
 * awaiting-reply panel and the shop reply panel. While a reply is awaited, server time is fetched
 * and a handler loop counts down to the expected refund date once a minute. The screen is
 * registered with EventBus from onCreate to onDestroy, posts refresh and cancel events after a
 * successful cancel, and closes when a refund-set event arrives.
 */
package com.fenbetor.egodrug.purchaser.module.medicine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.dialog.alertview.AlertItemClickListener;
import com.fenbetor.android.widget.dialog.alertview.AlertView;
import com.velbera.yfhyd.activity.ImgPreviewActivity;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.android.widget.layout.RoundTextView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.CommonRequests;
import com.fenbetor.egodrug.purchaser.api.OrderRequests;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.model.OrderInfoBean;
import com.fenbetor.egodrug.purchaser.model.OrderRefundModel;
import com.fenbetor.egodrug.purchaser.module.consultation.activity.ChatActivity;
import com.fenbetor.egodrug.purchaser.module.consultation.model.ExtChatShopInfo;
import com.fenbetor.egodrug.purchaser.state.EventMessage;
import com.fenbetor.egodrug.purchaser.state.RefreshEvent;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 退款详情
 */
public class OrderRefundDetailActivity extends BaseActivity {
    /**
     * Created during activity construction on the main thread, so it runs the countdown ticks and
     * the delayed cancel call on the UI thread; onDestroy clears everything queued on it.
     */
    private Handler handler = new Handler();

    /**
     * Read once from the intent extra; it stays 0 if the extra is missing, because getLongExtra
     * falls back to that default.
     */
    private long refundId;
    /**
     * Null until the first successful detail load; the click handlers and the remaining-time
     * callback check for null before reading it.
     */
    private OrderRefundModel refund;
    /**
     * Milliseconds left until the expected refund date, measured against server time; the
     * countdown runnable lowers it by one minute on each tick.
     */
    private long remainingTime;
    /**
     * Built lazily on the first cancel click and then reused, so later clicks show the same dialog
     * instead of stacking new ones.
     */
    private AlertView cancelAlertView;

    private TextView refundStatusView;
    private TextView refundMoneyView;
    private TextView orderStatusView;
    private TextView medicineView;
    private TextView reasonView;
    private TextView timeView;
    private TextView timeNameView;
    private TextView refundNoView;
    private View refundImgLayout;
    private ImageView img1View;
    private ImageView img2View;
    private ImageView img3View;
    /**
     * A copy of the proof image URLs shown by fillDetail, kept so the three image click handlers
     * open the same URL as the thumbnail they sit on.
     */
    private List<String> imageUrls = new ArrayList<String>();
    private View remarkLayout;
    private TextView remarkView;
    private ImageView resultImageView;
    private View noReplyLayout;
    private TextView timeRemindView;
    private RoundTextView cancelRefundButton;
    private RoundTextView modifyRefundButton;
    private View shopReplyLayout;
    private TextView shopAgreeView;
    private View shopMoneyLayout;
    private TextView shopMoneyView;
    private View shopReplyContentLayout;
    private TextView shopReplyContentView;
    private TextView shopReplyTimeView;
    private View shopReplyTipView;
    private RoundTextView customServiceButton;
    private View contactNumberView;
    private View contactMessageView;
    private ProgressLayout progressLayout;

    /**
     * Starts the screen only for a positive id; any other id does nothing, so this page never
     * opens without a refund to load.
     */
    public static void enterActivity(Context context, long id) {
        if (id > 0) {
            Intent intent = new Intent(context, OrderRefundDetailActivity.class);
            intent.putExtra("refundId", id);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_refund_detail);
        // Registration must come before any event can arrive; it is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);

        // The id has to be read before loadDetail, which puts it in the request map; the views
        // must exist before bindListeners attaches to them.
        readIntent();
        initViews();
        bindListeners();

        loadDetail(true);
    }

    private void readIntent() {
        // Uses the same "refundId" key that enterActivity writes.
        refundId = getIntent().getLongExtra("refundId", 0);
    }

    private void initViews() {
        showModuleTitle("退款详情");

        refundStatusView = (TextView) findViewById(R.id.tv_status);
        refundMoneyView = (TextView) findViewById(R.id.tv_money_value);
        orderStatusView = (TextView) findViewById(R.id.tv_order_status_value);
        medicineView = (TextView) findViewById(R.id.tv_medicine_value);
        reasonView = (TextView) findViewById(R.id.tv_reason_value);
        timeView = (TextView) findViewById(R.id.tv_time_value);
        timeNameView = (TextView) findViewById(R.id.tv_time_name);
        refundNoView = (TextView) findViewById(R.id.tv_refund_no_value);
        refundImgLayout = findViewById(R.id.lay_refund_img);
        img1View = (ImageView) findViewById(R.id.iv_refund_1);
        img2View = (ImageView) findViewById(R.id.iv_refund_2);
        img3View = (ImageView) findViewById(R.id.iv_refund_3);
        remarkLayout = findViewById(R.id.lay_refund_remark);
        remarkView = (TextView) findViewById(R.id.tv_remark_value);
        resultImageView = (ImageView) findViewById(R.id.iv_refund_result);
        noReplyLayout = findViewById(R.id.lay_no_reply);
        timeRemindView = (TextView) findViewById(R.id.tv_time_remind);
        cancelRefundButton = (RoundTextView) findViewById(R.id.tv_cancel_refund);
        modifyRefundButton = (RoundTextView) findViewById(R.id.tv_modify_refund);
        shopReplyLayout = findViewById(R.id.lay_shop_reply);
        shopAgreeView = (TextView) findViewById(R.id.tv_shop_agree);
        shopMoneyView = (TextView) findViewById(R.id.tv_shop_money_value);
        shopMoneyLayout = findViewById(R.id.lay_shop_money);
        shopReplyContentLayout = findViewById(R.id.lay_shop_reply_content);
        shopReplyContentView = (TextView) findViewById(R.id.tv_shop_reply_content);
        shopReplyTimeView = (TextView) findViewById(R.id.tv_shop_reply_time);
        shopReplyTipView = findViewById(R.id.lay_shop_reply_tip);
        customServiceButton = (RoundTextView) findViewById(R.id.tv_customer_service);
        contactMessageView = findViewById(R.id.contact_message);
        contactNumberView = findViewById(R.id.contact_number);
        progressLayout = (ProgressLayout) findViewById(R.id.lay_progress);
    }

    private void bindListeners() {
        // A retry from the error view repeats the first load, so the full-screen progress state is
        // shown again.
        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                loadDetail(true);
            }
        });

        // All eight clickable views share one listener, which tells them apart by view id.
        cancelRefundButton.setOnClickListener(clickListener);
        modifyRefundButton.setOnClickListener(clickListener);
        customServiceButton.setOnClickListener(clickListener);
        contactNumberView.setOnClickListener(clickListener);
        contactMessageView.setOnClickListener(clickListener);
        img1View.setOnClickListener(clickListener);
        img2View.setOnClickListener(clickListener);
        img3View.setOnClickListener(clickListener);
    }

    /**
     * isInit chooses the feedback style: true covers the page with progress and turns failures
     * into the error view with retry, false only shows a toast on failure. Both callers here pass
     * true.
     */
    private void loadDetail(final boolean isInit) {
        if (isInit) {
            progressLayout.showProgress();
        }

        Map<String, Object> inMap = new HashMap<String, Object>();
        inMap.put("orderRefundId", refundId);
        OrderRequests.getOrderRefundDetail(inMap, new JsonResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                // Only a successful response with a non-null entity shows content and returns
                // early; any other outcome falls through to the failure toast below.
                if (response.isSuccess()) {
                    // The entity is cast straight to OrderRefundModel, so the request must be
                    // configured to parse that type.
                    refund = (OrderRefundModel) response.getEntity();
                    if (refund != null) {
                        progressLayout.showContent();

                        fillDetail();
                        return;
                    }
                }

                // A non-empty server message replaces the generic retry text, so the user sees the
                // server's own reason when one is given.
                String msg = "获取退款详情失败，请重试";
                if (!StringUtil2.isEmpty(response.getMessage())) {
                    msg = response.getMessage();
                }
                makeToast(msg);
                if (isInit) {
                    progressLayout.showError();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // The base callback's error handling runs first; the error view is then added only
                // for an initial load.
                super.onError(error);
                if (isInit) {
                    progressLayout.showError();
                }
            }
        });
    }

    /**
     * Fills the rows that every status shares, then branches on the status code. The show methods
     * read refund directly, so this guard also protects them.
     */
    private void fillDetail() {
        if (refund != null) {
            refundStatusView.setText(refund.getRefundStatusName());
            StringUtil2.setPriceText(refundMoneyView, refund.getApplyRefundMoney());
            orderStatusView.setText(refund.getOrderStatusName());
            medicineView.setText(refund.getRefundGoodsName());
            reasonView.setText(refund.getRefundReasonName());
            // The apply date arrives as a 14-digit yyyyMMddHHmmss string and is shown only to the
            // minute. If the string is empty or fails to parse, timeView keeps its earlier text.
            String time = refund.getUserRefundApplyDate();
            if (!StringUtil2.isEmpty(time)) {
                try {
                    Date dateUser = new SimpleDateFormat("yyyyMMddHHmmss").parse(time);
                    timeView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(dateUser));
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            }
            refundNoView.setText(refund.getRefundNo());


            //退款说明
            if (StringUtil2.isEmpty(refund.getRefundApplyDesc())) {
                remarkLayout.setVisibility(View.GONE);
            } else {
                remarkLayout.setVisibility(View.VISIBLE);
                remarkView.setText(refund.getRefundApplyDesc());
            }

            //凭证图片
            List<String> urlList = StringUtil2.splitToList(refund.getCertificateImages(), ";");
            // Refills the shared list in place rather than replacing it, so the click handlers
            // always index the current set of images.
            imageUrls.clear();
            imageUrls.addAll(urlList);
            // Each branch shows exactly as many thumbnails as there are URLs and hides the rest. A
            // list longer than three matches no branch, so the image views keep whatever
            // visibility they already had.
            if (urlList.size() <= 0) {//没有图
                refundImgLayout.setVisibility(View.GONE);
            } else if (urlList.size() == 1) {//1张
                refundImgLayout.setVisibility(View.VISIBLE);
                img1View.setVisibility(View.VISIBLE);
                CachedImageLoader.getInstance().displayImage(urlList.get(0), img1View, ImageOptions.consultOptions());
                img2View.setVisibility(View.GONE);
                img3View.setVisibility(View.GONE);
            } else if (urlList.size() == 2) {//2张
                refundImgLayout.setVisibility(View.VISIBLE);
                img1View.setVisibility(View.VISIBLE);
                CachedImageLoader.getInstance().displayImage(urlList.get(0), img1View, ImageOptions.consultOptions());
                img2View.setVisibility(View.VISIBLE);
                CachedImageLoader.getInstance().displayImage(urlList.get(1), img2View, ImageOptions.consultOptions());
                img3View.setVisibility(View.GONE);
            } else if (urlList.size() == 3) {//3张
                refundImgLayout.setVisibility(View.VISIBLE);
                img1View.setVisibility(View.VISIBLE);
                CachedImageLoader.getInstance().displayImage(urlList.get(0), img1View, ImageOptions.consultOptions());
                img2View.setVisibility(View.VISIBLE);
                CachedImageLoader.getInstance().displayImage(urlList.get(1), img2View, ImageOptions.consultOptions());
                img3View.setVisibility(View.VISIBLE);
                CachedImageLoader.getInstance().displayImage(urlList.get(2), img3View, ImageOptions.consultOptions());
            }

            // Only codes 1, 2, 3, 5, 6 and 7 have a layout; any other code leaves the result icon
            // and both reply panels as the layout or an earlier fill left them.
            if (refund.getRefundStatusCode() == 1) {
                showStatusAwaiting();
            } else if (refund.getRefundStatusCode() == 2) {
                showShopAgreed();
            } else if (refund.getRefundStatusCode() == 3) {
                showShopRefused();
            } else if (refund.getRefundStatusCode() == 5) {
                showCompleted();
            } else if (refund.getRefundStatusCode() == 6) {
                showCompletedFail();
            } else if (refund.getRefundStatusCode() == 7) {
                showCancelled();
            }
        }
    }

    /**
     * Server time is used instead of the device clock, so the countdown does not depend on the
     * phone's time setting. Only status 1 reaches this method, through showStatusAwaiting.
     */
    private void loadRemainTime() {
        CommonRequests.getSystemDate(new JsonResponseCallback(mContext) {
            @Override
            public void onSuccess(ResponseEntity response) {
                // A return code of 1 is treated as success here, unlike the isSuccess check in
                // loadDetail. Any other code, or a missing or non-positive time, leaves the remind
                // text unset.
                if (response.getReturnCode() == 1) {
                    Long time = (Long) response.getData();
                    if (time != null && time > 0 && refund != null) {
                        String timeEnd = refund.getExpectRefundDate();
                        try {
                            Date dateEnd = new SimpleDateFormat("yyyyMMddHHmmss").parse(timeEnd);
                            // Example: an expected date 2 h 30 min after the server time gives
                            // 9,000,000 ms, which the countdown shows as 2时30分. A date already
                            // past gives a negative value, and the countdown then posts nothing.
                            remainingTime = dateEnd.getTime() - time;
                            startCountdown();
                        } catch (ParseException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * The first tick runs as soon as the handler gets to it. Each tick then re-posts itself one
     * minute later until remainingTime goes negative, so the loop stops by itself or is cleared in
     * onDestroy.
     */
    private void startCountdown() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (remainingTime >= 0) {
                    long tempTime = remainingTime;
                    // The value is split into whole days, then hours of the remainder, then
                    // minutes. Example: 90,061,000 ms is 1 day (86,400,000), leaving 3,661,000,
                    // which is 1 hour plus 61,000 ms, which is 1 minute; the seconds are dropped.
                    int day = (int) (tempTime / 86400000L);
                    tempTime = tempTime % 86400000L;
                    int hour = (int) (tempTime / 3600000L);
                    int min = (int) (tempTime % 3600000L / 60000L);
                    // Zero parts are left out, so 1 day 0 h 5 min shows 1天5分. Under one minute,
                    // all parts are zero and the text becomes empty.
                    String txt = "";
                    if (day > 0) {
                        txt = txt + day + "天";
                    }
                    if (hour > 0) {
                        txt = txt + hour + "时";
                    }
                    if (min > 0) {
                        txt = txt + min + "分";
                    }
                    timeRemindView.setText(txt);

                    // The value is lowered by exactly the delay that follows, so it stays in step
                    // with the minute ticks instead of being measured again.
                    remainingTime = remainingTime - 60000L;
                    handler.postDelayed(this, 60000L);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Passing null removes every pending runnable and message: the countdown loop and any
        // delayed cancelRefund that has not run yet.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // 等待药店回复
    private void showStatusAwaiting() {
        // Awaiting reply: no result icon and no shop reply panel, only the waiting panel whose
        // remind text the countdown fills.
        resultImageView.setVisibility(View.GONE);
        noReplyLayout.setVisibility(View.VISIBLE);
        shopReplyLayout.setVisibility(View.GONE);

        loadRemainTime();
    }

    // 药店同意退款
    private void showShopAgreed() {
        // Agreed but not finished: the shop reply panel shows the approved amount, the tip row and
        // the shop's remark if it has one.
        resultImageView.setVisibility(View.GONE);
        noReplyLayout.setVisibility(View.GONE);
        shopReplyLayout.setVisibility(View.VISIBLE);

        shopAgreeView.setText("药店同意退款");
        shopMoneyLayout.setVisibility(View.VISIBLE);
        shopReplyTipView.setVisibility(View.VISIBLE);
        // The approved amount comes from getRefundMoney, which can differ from the applied amount
        // shown at the top from getApplyRefundMoney.
        StringUtil2.setPriceText(shopMoneyView, refund.getRefundMoney());
        if (StringUtil2.isEmpty(refund.getShopRemark())) {
            shopReplyContentLayout.setVisibility(View.GONE);
        } else {
            shopReplyContentLayout.setVisibility(View.VISIBLE);
            shopReplyContentView.setText(refund.getShopRemark());
        }
        // The shop's action time is parsed from yyyyMMddHHmmss and shown to the second through the
        // StringUtil2 helpers, in the same way in each reply state below.
        Date shopOptioinDate = StringUtil2.parseDate("yyyyMMddHHmmss", refund.getShopOpDate());
        shopReplyTimeView.setText(StringUtil2.formatDate("yyyy-MM-dd HH:mm:ss", shopOptioinDate));
    }

    // 药店拒绝退款
    private void showShopRefused() {
        // Refused: the fail icon is shown, and the amount and tip rows are hidden. The reply
        // content shows the refusal reason instead of the remark.
        resultImageView.setVisibility(View.VISIBLE);
        resultImageView.setImageResource(R.drawable.icon_refund_fail);
        noReplyLayout.setVisibility(View.GONE);
        shopReplyLayout.setVisibility(View.VISIBLE);

        shopAgreeView.setText("药店拒绝退款");
        shopMoneyLayout.setVisibility(View.GONE);
        shopReplyTipView.setVisibility(View.GONE);
        if (StringUtil2.isEmpty(refund.getShopRefuseReason())) {
            shopReplyContentLayout.setVisibility(View.GONE);
        } else {
            shopReplyContentLayout.setVisibility(View.VISIBLE);
            shopReplyContentView.setText(refund.getShopRefuseReason());
        }
        Date shopOptioinDate = StringUtil2.parseDate("yyyyMMddHHmmss", refund.getShopOpDate());
        shopReplyTimeView.setText(StringUtil2.formatDate("yyyy-MM-dd HH:mm:ss", shopOptioinDate));
    }

    // 退款完成
    private void showCompleted() {
        // With no user apply date but a shop action date, the top time row is relabelled as the
        // cancel time and filled with the shop action time.
        if (StringUtil2.isEmpty(refund.getUserRefundApplyDate()) && !StringUtil2.isEmpty(refund.getShopOpDate())) {
            timeNameView.setText("取消时间：");
            Date shopOptioinDate = StringUtil2.parseDate("yyyyMMddHHmmss", refund.getShopOpDate());
            timeView.setText(StringUtil2.formatDate("yyyy-MM-dd HH:mm:ss", shopOptioinDate));
        }

        // Completed: the success icon and the approved amount are shown, with the tip row hidden.
        resultImageView.setVisibility(View.VISIBLE);
        resultImageView.setImageResource(R.drawable.icon_refund_success);
        noReplyLayout.setVisibility(View.GONE);
        shopReplyLayout.setVisibility(View.VISIBLE);

        shopAgreeView.setText("药店同意退款");
        shopMoneyLayout.setVisibility(View.VISIBLE);
        shopReplyTipView.setVisibility(View.GONE);
        StringUtil2.setPriceText(shopMoneyView, refund.getRefundMoney());
        if (StringUtil2.isEmpty(refund.getShopRemark())) {
            shopReplyContentLayout.setVisibility(View.GONE);
        } else {
            shopReplyContentLayout.setVisibility(View.VISIBLE);
            shopReplyContentView.setText(refund.getShopRemark());
        }
        Date shopOptioinDate = StringUtil2.parseDate("yyyyMMddHHmmss", refund.getShopOpDate());
        shopReplyTimeView.setText(StringUtil2.formatDate("yyyy-MM-dd HH:mm:ss", shopOptioinDate));
    }

    // 退款失败
    private void showCompletedFail() {
        // Same relabelling rule as in showCompleted, for the case with no apply date but a shop
        // action date.
        if (StringUtil2.isEmpty(refund.getUserRefundApplyDate()) && !StringUtil2.isEmpty(refund.getShopOpDate())) {
            timeNameView.setText("取消时间：");
            Date shopOptioinDate = StringUtil2.parseDate("yyyyMMddHHmmss", refund.getShopOpDate());
            timeView.setText(StringUtil2.formatDate("yyyy-MM-dd HH:mm:ss", shopOptioinDate));
        }

        // The fail icon is shown, and the amount and tip rows are hidden; the reply content still
        // comes from the shop remark.
        resultImageView.setVisibility(View.VISIBLE);
        resultImageView.setImageResource(R.drawable.icon_refund_fail);
        noReplyLayout.setVisibility(View.GONE);
        shopReplyLayout.setVisibility(View.VISIBLE);

        shopAgreeView.setText("药店同意退款");
        shopMoneyLayout.setVisibility(View.GONE);
        shopReplyTipView.setVisibility(View.GONE);
        if (StringUtil2.isEmpty(refund.getShopRemark())) {
            shopReplyContentLayout.setVisibility(View.GONE);
        } else {
            shopReplyContentLayout.setVisibility(View.VISIBLE);
            shopReplyContentView.setText(refund.getShopRemark());
        }
        Date shopOptioinDate = StringUtil2.parseDate("yyyyMMddHHmmss", refund.getShopOpDate());
        shopReplyTimeView.setText(StringUtil2.formatDate("yyyy-MM-dd HH:mm:ss", shopOptioinDate));
    }

    // 取消退款
    private void showCancelled() {
        // Cancelled: the time row is always relabelled as the cancel time, and the shop action
        // date fills it.
        timeNameView.setText("取消时间：");
        Date shopOptioinDate = StringUtil2.parseDate("yyyyMMddHHmmss",refund.getShopOpDate());
        timeView.setText(StringUtil2.formatDate("yyyy-MM-dd HH:mm:ss",shopOptioinDate));

        resultImageView.setVisibility(View.GONE);
        noReplyLayout.setVisibility(View.GONE);
        shopReplyLayout.setVisibility(View.VISIBLE);

        shopAgreeView.setText("药店同意退款");
        shopMoneyLayout.setVisibility(View.VISIBLE);
        shopReplyTipView.setVisibility(View.VISIBLE);
        StringUtil2.setPriceText(shopMoneyView, refund.getRefundMoney());
        if (StringUtil2.isEmpty(refund.getShopRemark())) {
            shopReplyContentLayout.setVisibility(View.GONE);
        } else {
            shopReplyContentLayout.setVisibility(View.VISIBLE);
            shopReplyContentView.setText(refund.getShopRemark());
        }

        // Looked up by id here rather than kept in a field, because only this state hides the
        // reply time row.
        findViewById(R.id.lay_shop_reply_time).setVisibility(View.GONE);
    }

    /**
     * Declared as a field initializer, so it already exists when bindListeners runs from onCreate.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel_refund://取消退款申请
                    // Opens the dialog only when it is not already on screen, so repeated taps do
                    // not show it twice.
                    if (!(cancelAlertView != null && cancelAlertView.isShowing())) {
                        if (cancelAlertView == null) {
                            cancelAlertView = new AlertView("确定要取消退款申请？", null, "取消", null, new String[]{"确定"}, OrderRefundDetailActivity.this, AlertView.Style.Alert, new AlertItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    // A negative position only closes the dialog. Any other
                                    // position calls cancelRefund after 500 ms on the shared
                                    // handler, so closing the screen before then also drops that
                                    // call.
                                    if (position < 0) {
                                        cancelAlertView.dismiss();
                                    } else {
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                cancelRefund();
                                            }
                                        }, 500);
                                    }
                                }
                            });
                        }
                        cancelAlertView.show();
                    }
                    break;
                case R.id.tv_modify_refund://修改退款申请
                    // Needs a loaded refund to pre-fill the form; before the first load finishes,
                    // a toast is shown instead.
                    if (refund == null) {
                        makeToast("未获取到退款信息");
                    } else {
                        // Builds a minimal order from the refund's own fields so the refund form
                        // can reopen it. The refund id marks it as an edit of this application,
                        // and the medicine list holds one entry that carries only the goods name.
                        OrderInfoBean order = new OrderInfoBean();
                        order.setTotalFee(refund.getOrderTotalFee());
                        order.setDeliveryFee(refund.getDeliveryFee());
                        order.setStatusName(refund.getOrderStatusName());
                        order.setStatus(refund.getOrderStatus());
                        order.setOrderRefundId(refundId);//退款id
                        order.setOrderId(refund.getOrderId());
                        List<MedicineInfoBean> medicineList = new ArrayList<MedicineInfoBean>();
                        MedicineInfoBean medicine = new MedicineInfoBean();
                        medicine.setMedicineName(refund.getRefundGoodsName());//退款商品名称
                        medicineList.add(medicine);
                        order.setMedicines(medicineList);
                        OrderRefundActivity.enterActivity(OrderRefundDetailActivity.this, order);//重新修改退款
                    }
                    break;
                case R.id.tv_customer_service://客服
                    // Does nothing until the refund has loaded; the drugstore object is passed as
                    // it is, even when it is null.
                    if (refund != null) {
                        CustomServiceActivity.enterActivity(OrderRefundDetailActivity.this, refund.getShDrugstoreInfoDTO());
                    }
                    break;
                case R.id.contact_number://联系电话
                    makeToast("拨打电话");
                    if (refund == null || refund.getShDrugstoreInfoDTO() == null) {
                        makeToast("未获取到药店信息");
                    } else {
                        String phone = refund.getShDrugstoreInfoDTO().getFixNumber();
                        if (StringUtil2.isEmpty(phone)) {
                            makeToast("药店未留下联系方式");
                        } else {
                            // ACTION_DIAL opens the dialer with the number filled in and does not
                            // place the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    }
                    break;
                case R.id.contact_message://联系信息
                    if (refund == null || refund.getShDrugstoreInfoDTO() == null) {
                        makeToast("未获取到药店信息");
                    } else {
                        ExtChatShopInfo shopInfo = new ExtChatShopInfo();
                        // The drugstore id is turned into a string by concatenation; name, logo
                        // and phone come from the drugstore object that the null check above
                        // confirmed.
                        shopInfo.setSHOPINFOID("" + refund.getDrugstoreInfoId());
                        shopInfo.setIMGURL(refund.getShDrugstoreInfoDTO().getLogoImg());
                        shopInfo.setNICKNAME(refund.getShDrugstoreInfoDTO().getName());
                        shopInfo.setPHONE(refund.getShDrugstoreInfoDTO().getFixNumber());
                        // The chat is opened with the drugstore's chat id from the same object,
                        // plus the shop info built above for display.
                        ChatActivity.enterActivity(mContext, refund.getShDrugstoreInfoDTO().getHuanxinid(), shopInfo);
                    }
                    break;
                case R.id.iv_refund_1://查看大图
                    // Each thumbnail checks that the list is long enough before reading its index,
                    // so a tap after a refill with fewer URLs does nothing.
                    if (imageUrls != null && imageUrls.size() >= 1) {
                        ImgPreviewActivity.showImagePreview(OrderRefundDetailActivity.this, imageUrls.get(0));
                    }
                    break;
                case R.id.iv_refund_2://查看大图
                    if (imageUrls != null && imageUrls.size() >= 2) {
                        ImgPreviewActivity.showImagePreview(OrderRefundDetailActivity.this, imageUrls.get(1));
                    }
                    break;
                case R.id.iv_refund_3://查看大图
                    if (imageUrls != null && imageUrls.size() >= 3) {
                        ImgPreviewActivity.showImagePreview(OrderRefundDetailActivity.this, imageUrls.get(2));
                    }
                    break;
            }
        }
    };

    /**
     * Sends the same orderRefundId key as loadDetail. A failure only shows a toast and leaves the
     * page open.
     */
    private void cancelRefund() {
        Map<String, Object> inMap = new HashMap<String, Object>();
        inMap.put("orderRefundId", refundId);
        OrderRequests.cancelOrderRefund(inMap, new JsonResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                // Order of success steps: toast, refresh the order list tab chosen by the order
                // status, announce the cancel, and finish this screen last.
                if (response.isSuccess()) {
                    makeToast("取消退款成功");

                    //刷新相应tab下的订单列表
                    RefreshEvent orderEvent = new RefreshEvent(statusToFragmentIndex(refund.getOrderStatus()));
                    // The tab index comes from statusToFragmentIndex, so the event may carry -1
                    // for order statuses it does not map.
                    EventBus.getDefault().post(orderEvent);

                    //通知退款已取消
                    EventMessage event = new EventMessage();
                    event.setEventType("EVENT_CANCAL_REFUND");
                    EventBus.getDefault().post(event);

                    finish();//取消成功退出退款页面
                } else {
                    String msg = "取消退款失败，请重试";
                    if (!StringUtil2.isEmpty(response.getMessage())) {
                        msg = response.getMessage();
                    }
                    makeToast(msg);
                }
            }
        });
    }

    /**
     * Runs only while the screen is registered. EVENT_SET_REFUND finishes this page, and every
     * other event type is ignored.
     */
    @Subscribe
    public void onEventMainThread(EventMessage event) {
        switch (event.getEventType()) {
            case "EVENT_SET_REFUND":
                finish();//修改退款成功退出页面
                break;
        }
    }

    /**
     * Order status 1 and 2 map to the refund tab 2. Any other status gives -1.
     */
    private int statusToFragmentIndex(int status) {
        // -1 is the result for every order status that has no case below.
        int fragIndex = -1;
        switch (status) {
            case 1:
                fragIndex = 2;
                break;
            case 2:
                fragIndex = 2;
                break;
        }
        return fragIndex;
    }
}
