/*
 * Runs a payment cashier screen that loads a charge by its chargeNo, shows the charge details and
 * payment channels, and starts payment through the channel the user picks. onCreate builds the
 * whole view tree in code and registers a payment-result listener on PayMan, and each onResume
 * starts a background fetch of the order. Worker threads make the network calls and post results
 * to mHandler, which updates the UI on the main thread. The order fetch and the pay-info fetch
 * each retry once before showing an error dialog, using separate counters. The pay-info success
 * path stores the order in SPHelper and calls PayMan.callPay, and the registered listener later
 * routes the result to SuccessActivity, to finish, or to a toast.
 */
package com.fenbetor.ylzpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ta.utdid2.android.utils.StringUtils;
import com.fenbetor.ylzpay.bean.Order;
import com.fenbetor.ylzpay.bean.OrderChannel;
import com.fenbetor.ylzpay.bean.OrderCharge;
import com.fenbetor.ylzpay.bean.OrderChargeDetail;
import com.fenbetor.ylzpay.bean.OrderResult;
import com.fenbetor.ylzpay.bean.RespBean;
import com.fenbetor.ylzpay.drawab.StrokeHorizontalLineShape;
import com.fenbetor.ylzpay.drawab.selector.PaySubmitSelector;
import com.fenbetor.ylzpay.utils.ActivityManager;
import com.fenbetor.ylzpay.utils.DensityUtil;
import com.fenbetor.ylzpay.utils.NetUtils;
import com.fenbetor.ylzpay.utils.PayLogs;
import com.fenbetor.ylzpay.utils.PayMan;
import com.fenbetor.ylzpay.utils.PayWomen;
import com.fenbetor.ylzpay.utils.ResourceUtil;
import com.fenbetor.ylzpay.utils.SPHelper;
import com.fenbetor.ylzpay.utils.Url;
import com.fenbetor.ylzpay.widget.CommonTwoDialog;
import com.fenbetor.ylzpay.widget.OneBtnDialog;
import com.fenbetor.ylzpay.widget.OrderListView;
import com.fenbetor.ylzpay.widget.PayAdapter;
import com.fenbetor.ylzpay.widget.PayChannelListview;
import com.fenbetor.ylzpayment.sdk.util.ToastUtils;
import com.fenbetor.ylzpayment.sdk.view.dialog.WaitDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YlzpayActivity extends Activity {

    /**
     * Values for Message.what that the worker threads in getOrderInfo and getPayInfo send to
     * mHandler.
     */
    public static final int HANDLER_GET_ORDER_SUCCESS = 101;
    public static final int HANDLER_GET_ORDER_FAILURE = 102;
    public static final int HANDLER_GET_PAY_INFO_FAILURE = 201;
    public static final int HANDLER_GET_PAY_INFO_SUCCESS = 202;

    /**
     *  获取订单网络请求出错次数
     */
    private static final int NET_ERR_TIME = 1;
    /**
     * 交易订单错误弹出框
     */
    private OneBtnDialog oneBtnDialog;

    /**
     * 是否使用Dialog的进度条
     */
    private boolean mUseDialog = false;

    /**
     * 订单
     */
    private Order mOrder = new Order();

    /**
     * Set in onDestroy; late handler messages are then ignored.
     */
    private boolean mDestroyed = false;

    /**
     * 获取交易订单，网络重试次数
     */
    private int mOrderInfoErrTime = 0;

    /**
     * 获取支付信息，网络重试次数
     */
    private int mPayInfoErrTime = 0;

    /**
     * 进度条
     */
    WaitDialog mProgress;

    /**
     * 支付信息
     */
    PayMan mPayMan;
    /**
     * Created when the activity instance is built, so it binds to the main looper and every UI
     * update from the worker threads runs here. The order-info and pay-info counters follow the
     * same scheme: the first failure increments the counter and refetches, and the next failure
     * shows an error and resets the counter to 0. For example, with mOrderInfoErrTime at 0, a
     * failure sets it to 1 and refetches, and a second failure shows the dialog and sets it back
     * to 0.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Worker threads can post after onDestroy has already cleared the queue, so this flag
            // drops those late results before they touch views or dialogs.
            if (mDestroyed) {
                return;
            }
            Object obj = msg.obj;
            switch (msg.what) {
                case HANDLER_GET_ORDER_SUCCESS: {
                    // A message without an Order leaves the previous mOrder in place, which starts
                    // as an empty Order rather than null.
                    if (obj instanceof Order) {
                        mOrder = (Order) obj;
                    }
                    // Each level of the parsed response may be missing, so the whole chain is
                    // checked before switching on the charge status.
                    if (mOrder != null
                            && mOrder.getResult() != null
                            && mOrder.getResult().getCharge() != null
                            && mOrder.getResult().getCharge().getChargeStat() != null) {
                        switch (mOrder.getResult().getCharge().getChargeStat()) {
                            // Charge status "0" is treated as already paid, so only a dialog is
                            // shown and the details and channels are not filled in.
                            case "0":
                                showError("订单支付成功。");
                                break;
                            // Only status "1" fills the screen through setPayOrder, so only this
                            // branch makes the submit flow usable.
                            case "1"://等待付款
                                setPayOrder();//显示数据
                                break;
                            case "2":
                                showError("订单支付失败。");
                                break;
                            // An unrecognised status counts as a failed fetch and goes through the
                            // same single-retry counter as a network failure.
                            default:
                                if (mOrderInfoErrTime > 0) {
                                    showError("获取订单失败。");
                                    mOrderInfoErrTime = 0;
                                } else {
                                    mOrderInfoErrTime++;
                                    getOrderInfo();//支付明细失败就获取二次
                                }
                                break;
                        }
                        // Runs after every branch of the status switch, including the retry
                        // branch, whose new worker thread shows the progress dialog again.
                        if (mProgress != null) {
                            mProgress.hideProgressDialog();
                        }
                    } else {
                        // The progress dialog is hidden only when giving up, so it stays up while
                        // the retry runs.
                        if (mOrderInfoErrTime > 0) {
                            showError("获取订单失败。");
                            mOrderInfoErrTime = 0;
                            if (mProgress != null) {
                                mProgress.hideProgressDialog();
                            }
                        } else {
                            mOrderInfoErrTime++;
                            getOrderInfo();//支付失败，明細为空,就获取二次
                        }
                    }
                }
                break;
                case HANDLER_GET_ORDER_FAILURE:
                    // A String payload carries the server's "result" text or a local message; any
                    // other payload falls back to the generic failure text.
                    if (mOrderInfoErrTime > 0) {
                        if (obj instanceof String) {
                            showError((String) obj);
                        } else {
                            showError("获取订单失败。");
                        }
                        mOrderInfoErrTime = 0;
                        if (mProgress != null) {
                            mProgress.hideProgressDialog();
                        }
                    } else {
                        mOrderInfoErrTime++;
                        getOrderInfo();//支付失败，就获取二次
                    }
                    break;
                case HANDLER_GET_PAY_INFO_SUCCESS:
                    //保存订单
                    SPHelper.setOrder(mOrder);
                    // The order was saved to SPHelper just before this call, so the listener
                    // registered in onCreate can read it back with SPHelper.getOrder() for
                    // SuccessActivity. mPayMan here is the instance that getPayInfo obtained from
                    // PayMan.refreshData.
                    mPayMan.callPay(YlzpayActivity.this, mUseDialog);
                    if (mProgress != null) {
                        mProgress.hideProgressDialog();
                    }
                    break;
                case HANDLER_GET_PAY_INFO_FAILURE:
                    if (mPayInfoErrTime > 0) {
                        // An empty "result" string from the server would produce a blank dialog,
                        // so the default message is used instead.
                        if (obj != null && obj instanceof String && !TextUtils.isEmpty((String) obj)) {
                            showError((String) obj);
                        } else {
                            showError("获取支付信息失败。");
                        }
                        mPayInfoErrTime = 0;
                        if (mProgress != null) {
                            mProgress.hideProgressDialog();
                        }
                    } else {
                        mPayInfoErrTime++;
                        // The retry reuses mChannelId, the channel chosen on the last submit.
                        getPayInfo(mChannelId);//支付失败，重新尝试网络
                    }
                    break;
            }
        }
    };
    /**
     * Shows the charge detail rows. getShowNum() sets how many rows count as fitting before the
     * "more" toggle is offered.
     */
    private OrderListView mOrderList;
    /**
     * Clickable "more details" area. setPayOrder shows it only when there are more rows than the
     * list shows at once.
     */
    private LinearLayout mOrderMoreLayout;
    private ImageView mOrderMoreImg;

    private Button mSubmit;
    private TextView mOrderTitle;
    private TextView mOrderTotal;

    private TextView mPayMoney;
    private TextView mPayIntro;
    /**
     * Created once in setPayOrder from the first non-empty channel list. It stays null until then,
     * and the submit button uses that null to report a failure.
     */
    private PayAdapter mAdapter;
    private PayChannelListview mListView;
    /**
     * Full detail panel, the amount-only panel and the loading panel share one FrameLayout, and
     * setPayOrder shows exactly one of them once the order loads.
     */
    private LinearLayout mListLayout;
    private LinearLayout mEasyLayout;
    /**
     * Inline spinner that initView shows at start. Only setPayOrder hides it, so it stays visible
     * on every fetch path that ends in an error.
     */
    private FrameLayout mProgressLayout;
    /**
     * Set on submit and read again by the pay-info retry in the handler.
     */
    private String mChannelId;
    /**
     * Read from the launching Intent in initView and inserted into both request URLs.
     */
    private String mChargeNo;
    RelativeLayout mTopbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, because getLayout is what creates every view field that
        // initView wires up.
        setContentView(getLayout());

        // Registers this instance under a fixed key with ActivityManager, and initialises SPHelper
        // with this context before anything stores the order.
        ActivityManager.addActivity("YlzpayActivity", this);
        SPHelper.init(this);
        initView();
        PayMan.setYlzPayActivity(YlzpayActivity.this);
        mPayMan = PayMan.getInstance();
        // The listener acts only when PayWomen.useMyResult is set, and the debug toast
        // additionally requires PayWomen.isDebug.
        mPayMan.setPayResuleListener1(new PayMan.PayResuleListener() {
            @Override
            public void payResp(RespBean respBean) {
                if (PayWomen.useMyResult) {
                    if (respBean != null && PayWomen.isDebug) {
                        Toast.makeText(YlzpayActivity.this, "error code:" + respBean.getErrCode() + " " + respBean.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    // Code 9000 opens SuccessActivity with the saved order and the payment method,
                    // then closes the cashier. Code 9999 closes it without a message. Any other
                    // code, or a null bean, leaves the screen open and shows the bean's message or
                    // "支付失败" (payment failed).
                    if (respBean != null && respBean.getErrCode() == 9000) {
                        //支付成功
                        Intent intent = new Intent(YlzpayActivity.this, SuccessActivity.class);
                        intent.putExtra("order", SPHelper.getOrder());
                        intent.putExtra("method", respBean.getMethod());
                        startActivity(intent);
                        finish();
                    } else if (respBean != null && respBean.getErrCode() == 9999) {
                        finish();
                    } else {
                        // 支付失败
                        ToastUtils.showMessage(YlzpayActivity.this, respBean == null || StringUtils.isEmpty(respBean.getMessage()) ? "支付失败" : respBean.getMessage());
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so the charge status is read again whenever
        // the user comes back to this screen. A changed status such as "0" then takes the matching
        // handler branch.
        getOrderInfo();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Toggles the detail list between its collapsed and full states and swaps the arrow bitmap
        // to match.
        mOrderMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrderList.isShowAll()) {
                    mOrderList.setShowAll(false);
                    mOrderMoreImg.setImageBitmap(new ResourceUtil().getBitmap(YlzpayActivity.this, "onepay_sdk_arrow_gray_small_down.png"));
                } else {
                    mOrderList.setShowAll(true);
                    mOrderMoreImg.setImageBitmap(new ResourceUtil().getBitmap(YlzpayActivity.this, "onepay_sdk_arrow_gray_small_up.png"));
                }
            }
        });

        /* 提交支付订单 */
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null adapter means no channel list has been loaded, so there is nothing to pay
                // with.
                if (mAdapter != null) {
                    OrderChannel checkedItem = mAdapter.getCheckedItem();
                    // A channel is accepted only if it has a non-empty id, because that id is sent
                    // as channelId in the payConfirm request.
                    if (checkedItem != null && !TextUtils.isEmpty(checkedItem.getChannelId())) {
                        mChannelId = checkedItem.getChannelId();
                        getPayInfo(mChannelId);

                    } else {
                        ToastUtils.showMessage(YlzpayActivity.this, "请选择支付方式");
                    }
                } else {
                    showError("提交失败");
                }
            }
        });

        // When the extra is absent the default is true, so the WaitDialog is used. With false,
        // mProgress stays null and every progress call in this class is skipped.
        mUseDialog = this.getIntent().getBooleanExtra("useDialog", true);
        // The inline loading panel is shown in both modes until setPayOrder replaces it with a
        // content panel.
        mProgressLayout.setVisibility(View.VISIBLE);

        if (mUseDialog) {
            mProgress = new WaitDialog(this);
        } else {
            mProgress = null;
        }

        // 获得 chargeNo
        mChargeNo = this.getIntent().getStringExtra("chargeNo");
        // A missing chargeNo only shows a dialog. onResume still runs the order fetch afterwards.
        if (TextUtils.isEmpty(mChargeNo)) {
            showError("请检查是否正确设置chargeNo!");
        }
        // With PayWomen.isDefine set, the top bar, the submit button and both amount texts take
        // PayWomen.paymentColor instead of the built-in blue.
        if (PayWomen.isDefine) {
            mTopbar.setBackgroundColor(PayWomen.paymentColor);
            mSubmit.setBackgroundColor(PayWomen.paymentColor);
            mOrderTotal.setTextColor(PayWomen.paymentColor);
            mPayMoney.setTextColor(PayWomen.paymentColor);
        }
    }

    /**
     * Reuses one OneBtnDialog for all errors and only replaces its message, so a later error
     * overwrites the text of one still on screen.
     */
    private void showError(String errorMsg) {
        if (oneBtnDialog == null) {
            oneBtnDialog = new OneBtnDialog(this);
        }
        oneBtnDialog.setMsg(errorMsg);
        oneBtnDialog.showProgressDialog();
        oneBtnDialog.setCancelable(false);
        oneBtnDialog.setOnDialogClickListener(new OneBtnDialog.OnDialogClickListener() {
            @Override
            public void onEnterClick() {
                if (oneBtnDialog != null) {
                    oneBtnDialog.dismiss();
                }
            }
        });
        // Every error shown here is also reported to PayMan's second listener, if one is set, as a
        // failed RespBean with code 6008 and the same message.
        PayMan payMan = PayMan.getInstance();
        PayMan.PayResuleListener payResuleListener2 = payMan.getPayResuleListener2();
        if (payResuleListener2 != null) {
            RespBean respBean = new RespBean();
            respBean.setSuccess(false);
            respBean.setMessage(errorMsg);
            respBean.setErrCode(6008);
            payResuleListener2.payResp(respBean);
        }
    }

    /**
     * 获取交易订单信息
     */
    public void getOrderInfo() {
        // Runs the network call on a new thread and reports only through mHandler messages, so the
        // UI is never touched from this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgress != null) {
                        mProgress.showProgressDialog("获取订单信息");
                    }
                    // The charge number goes into the query string as-is, and platType is fixed to
                    // "app".
                    String url = Url.BASE_URL + "/cashier/info?chargeNo=" + mChargeNo + "&platType=app";
                    PayLogs.d("YlzpayActivity获取订单信息 请求:" + url);
                    String response = NetUtils.get(url);
                    PayLogs.d("YlzpayActivity获取订单信息 结果:" + response);
                    // An empty or null body is reported as a failure with a fixed message and goes
                    // through the handler's retry counter.
                    if (TextUtils.isEmpty(response)) {
                        Message msg = mHandler.obtainMessage();
                        msg.obj = "没有获取到订单信息";
                        msg.what = YlzpayActivity.HANDLER_GET_ORDER_FAILURE;
                        mHandler.sendMessage(msg);
                    } else {
                        Order order = new Order();
                        order.parse(response);
                        // parse fills a fresh Order, which the handler then stores in mOrder on
                        // the main thread.
                        // The "ERROR" branch parses the raw response again only to take the
                        // "result" text.
                        if ("SUCCESS".equals(order.getStatus())) {
                            // Only status "SUCCESS" carries the parsed Order to the handler. Any
                            // other status is sent as a failure.
                            Message okMsg = mHandler.obtainMessage();
                            okMsg.obj = order;
                            okMsg.what = YlzpayActivity.HANDLER_GET_ORDER_SUCCESS;
                            mHandler.sendMessage(okMsg);
                        } else if ("ERROR".equals(order.getStatus())) {
                            JSONObject jsonObject = new JSONObject(response);
                            Message msg = mHandler.obtainMessage();
                            msg.obj = jsonObject.optString("result");
                            msg.what = YlzpayActivity.HANDLER_GET_ORDER_FAILURE;
                            mHandler.sendMessage(msg);
                        } else {
                            // Here the payload is the parsed OrderResult, not a String, so the
                            // handler shows its generic "获取订单失败。" (failed to get order) text when
                            // it gives up.
                            Message msg = mHandler.obtainMessage();
                            msg.obj = order.getResult();
                            msg.what = YlzpayActivity.HANDLER_GET_ORDER_FAILURE;
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including JSON parse errors thrown by parse or the JSONObject
                    // constructor, becomes a generic failure message so the retry logic still
                    // runs.
                    e.printStackTrace();
                    Message msg = mHandler.obtainMessage();
                    msg.obj = "获取订单信息失败";
                    msg.what = YlzpayActivity.HANDLER_GET_ORDER_FAILURE;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 获取支付信息
     */
    public void getPayInfo(final String channelId) {
        // Asks the server to confirm the chosen channel for this charge. It succeeds only when
        // status is "SUCCESS" and "result" is a JSON object.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgress != null) {
                        mProgress.showProgressDialog("获取支付信息");
                    }
                    // /cashier/payConfirm?chargeNo=""&channelType=app&channelId=*/
                    String payConfirmUrl = Url.BASE_URL + "/cashier/payConfirm";
                    // channelType is fixed to "app", and chargeNo and channelId are appended
                    // without encoding.
                    String params = "chargeNo=" + mChargeNo + "&channelType=" + "app" + "&channelId=" + channelId;
                    String url = payConfirmUrl + "?" + params;
                    PayLogs.d("YlzpayActivity获取渠道信息 请求:" + url);
                    String response = NetUtils.get(url);
                    PayLogs.d("YlzpayActivity获取渠道信息 结果:" + response);
                    // Same empty-response handling as getOrderInfo, but sent under the pay-info
                    // failure code so it uses mPayInfoErrTime.
                    if (TextUtils.isEmpty(response)) {
                        Message msg = mHandler.obtainMessage();
                        msg.obj = "没有获取到支付信息";
                        msg.what = YlzpayActivity.HANDLER_GET_PAY_INFO_FAILURE;
                        mHandler.sendMessage(msg);
                    } else {
                        JSONObject jsonObject = new JSONObject(response);
                        if ("SUCCESS".equals(jsonObject.optString("status"))) {
                            JSONObject info = jsonObject.optJSONObject("result");
                            // When "result" is not an object, optJSONObject returns null and the
                            // same field is read again as text for the error message.
                            if (info != null) {
                                // The returned PayMan replaces mPayMan, and the success message
                                // then calls callPay on this refreshed instance.
                                mPayMan = PayMan.refreshData(info.toString());//刷新支付数据
                                mHandler.sendEmptyMessage(YlzpayActivity.HANDLER_GET_PAY_INFO_SUCCESS);
                            } else {
                                Message msg = mHandler.obtainMessage();
                                msg.obj = jsonObject.optString("result");
                                msg.what = YlzpayActivity.HANDLER_GET_PAY_INFO_FAILURE;
                                mHandler.sendMessage(msg);
                            }

                        } else {
                            // A non-SUCCESS status passes the server's "result" text through as
                            // the error message. If that text is empty, the handler falls back to
                            // its default message.
                            Message msg = mHandler.obtainMessage();
                            msg.obj = jsonObject.optString("result");
                            msg.what = YlzpayActivity.HANDLER_GET_PAY_INFO_FAILURE;
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught here, so parse errors become a failure message
                    // like the other error paths.
                    e.printStackTrace();
                    Message msg = mHandler.obtainMessage();
                    msg.obj = "没有获取到支付信息";
                    msg.what = YlzpayActivity.HANDLER_GET_PAY_INFO_FAILURE;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Fills the screen from mOrder. It is called only from the handler for charge status "1", so
     * it always runs on the main thread.
     */
    private void setPayOrder() {
        try {
            if (mOrder != null) {
                OrderResult result = mOrder.getResult();
                if (result != null) {
                    OrderCharge charge = result.getCharge();
                    if (charge != null) {
                        // Empty name or amount values leave whatever text the views already had.
                        if (!TextUtils.isEmpty(charge.getChargeName())) {
                            mOrderTitle.setText(charge.getChargeName());
                        }
                        if (!TextUtils.isEmpty(charge.getChargeAmt())) {
                            mOrderTotal.setText("¥ " + charge.getChargeAmt());
                        }
                    }
                    List<OrderChargeDetail> chargeDetails = result.getChargeDetails();
                    if (chargeDetails != null && chargeDetails.size() > 0) {
                        // For example, with getShowNum() at 3, four detail rows show the toggle
                        // and three rows hide it.
                        if (chargeDetails.size() > mOrderList.getShowNum()) {
                            mOrderMoreLayout.setVisibility(View.VISIBLE);
                        } else {
                            mOrderMoreLayout.setVisibility(View.GONE);
                        }
                        mOrderList.setOrderChargeDetail(chargeDetails);
                        mListLayout.setVisibility(View.VISIBLE);
                        mEasyLayout.setVisibility(View.GONE);
                        mProgressLayout.setVisibility(View.GONE);
                    } else {
                        // Without detail rows, the simpler panel shows just the amount and the
                        // charge name.
                        mEasyLayout.setVisibility(View.VISIBLE);
                        mListLayout.setVisibility(View.GONE);
                        mProgressLayout.setVisibility(View.GONE);
                        // 设置支付金额 和订单描述说明....
                        if (mPayMoney != null && result.getCharge() != null && result.getCharge().getChargeAmt() != null) {
                            mPayMoney.setText("¥ " + result.getCharge().getChargeAmt());
                        }
                        if (mPayIntro != null && result.getCharge() != null && result.getCharge().getChargeName() != null) {
                            mPayIntro.setText(result.getCharge().getChargeName());
                        }
                    }

                    // 提交按钮....
                    if (mSubmit != null && result.getCharge() != null && result.getCharge().getChargeAmt() != null) {
                        // The submit label repeats the amount, e.g. an amount of "12.50" reads
                        // "确认支付 ¥ 12.50" (confirm payment).
                        mSubmit.setText("确认支付 ¥ " + result.getCharge().getChargeAmt());
                    }

                    List<OrderChannel> channels = result.getChannels();

                    if (channels != null && channels.size() > 0) {
                        // The adapter is built only the first time. Later resumes that refetch the
                        // order leave the first channel list on screen.
                        if (mAdapter == null) {
                            mAdapter = new PayAdapter(this, channels);
                            mListView.setAdapter(mAdapter);
                            mListView.resetData();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any runtime error while filling views is only printed, which can leave the loading
            // panel visible.
            e.printStackTrace();
        }
    }


    /**
     * 左上角
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * Opens SuccessActivity without the order or method extras that the payment listener adds.
     */
    public void success(View view) {
        Intent intent = new Intent(this, SuccessActivity.class);
        startActivity(intent);
    }

    /**
     * 关闭收银台
     */
    public void closeDesk() {
        // Closes the screen without notifying PayMan's listeners, unlike the top-left button and
        // the back key.
        finish();
    }

    public void userFaceDialog() {
        // The negative click closes the cashier and the positive click does nothing in this
        // listener.
        CommonTwoDialog commonDialog = new CommonTwoDialog(this, "温馨提示", "支付结果未知，请根据您支付的情况继续操作", "继续支付", "支付完成");
        commonDialog.setOnDialogClickListener(new CommonTwoDialog.OnDialogClickListener() {
            @Override
            public void onNegativeClick() {
                YlzpayActivity.this.finish();
            }

            @Override
            public void onPositiveClick() {

            }
        });
        commonDialog.showProgressDialog();

    }

    @Override
    protected void onDestroy() {
        // Set before the queue is cleared, so messages posted afterwards by still-running worker
        // threads are ignored by the handler's first check.
        mDestroyed = true;
        // A null token removes every pending message and callback for this handler, including
        // retries queued but not yet handled.
        mHandler.removeCallbacksAndMessages(null);
        this.mChannelId = null;
        super.onDestroy();
    }

    /**
     * Builds the screen in code: a vertical root with a 45dp top bar above a ScrollView. The
     * ScrollView holds the three-panel frame, two divider lines, the channel list and the submit
     * button. It assigns the view fields that initView and setPayOrder rely on.
     */
    public View getLayout() {
        LinearLayout rootLayout = new LinearLayout(this);
        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT constants of ViewGroup.LayoutParams.
        LinearLayout.LayoutParams rll = new LinearLayout.LayoutParams(-1, -1);
        rootLayout.setLayoutParams(rll);
        rootLayout.setBackgroundColor(Color.parseColor("#f0f1f6"));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        mTopbar = new RelativeLayout(this);
        LinearLayout.LayoutParams tll = new LinearLayout.LayoutParams(-1, DensityUtil.dip2px(this, 45));
        mTopbar.setLayoutParams(tll);
        mTopbar.setBackgroundColor(Color.parseColor("#2fa1f2"));
        ImageView topLeft = new ImageView(this);
        RelativeLayout.LayoutParams ill = new RelativeLayout.LayoutParams(DensityUtil.dip2px(this, 45), DensityUtil.dip2px(this, 20));
        ill.addRule(RelativeLayout.CENTER_VERTICAL);
        topLeft.setLayoutParams(ill);
        topLeft.setImageBitmap(new ResourceUtil().getBitmap(this, "onepay_sdk_flc.png"));
        topLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides finishing, the top-left button reports a cancellation to PayMan's second
                // listener with code 6001, the same as the back key.
                goBack(v);
                if (PayMan.mPayResuleListener2 != null) {
                    RespBean errRespBean = PayMan.getErrRespBean(6001, "用户取消", "收银台");
                    PayMan.mPayResuleListener2.payResp(errRespBean);
                }
            }
        });
        TextView topTitle = new TextView(this);
        RelativeLayout.LayoutParams r2l = new RelativeLayout.LayoutParams(-2, -2);
        r2l.addRule(RelativeLayout.CENTER_IN_PARENT);
        topTitle.setLayoutParams(r2l);
        topTitle.setText("收银台");
        topTitle.setTextColor(Color.parseColor("#ffffff"));
        topTitle.setTextSize(20);
        ScrollView scrollView = new ScrollView(this);
        LinearLayout.LayoutParams rll2 = new LinearLayout.LayoutParams(-1, -1);
        scrollView.setLayoutParams(rll2);

        LinearLayout llm = new LinearLayout(this);
        ViewGroup.LayoutParams rll3 = new ViewGroup.LayoutParams(-1, -1);
        llm.setLayoutParams(rll3);
        llm.setOrientation(LinearLayout.VERTICAL);
        // The three panels added to this FrameLayout overlap, and the visibility changes in
        // initView and setPayOrder decide which one is seen.
        FrameLayout fm = new FrameLayout(this);
        LinearLayout.LayoutParams fll = new LinearLayout.LayoutParams(-1, -2);
        fm.setLayoutParams(fll);
        mListLayout = new LinearLayout(this);
        FrameLayout.LayoutParams lll = new FrameLayout.LayoutParams(-1, -2);
        mListLayout.setLayoutParams(lll);
        mListLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        mListLayout.setGravity(Gravity.CENTER);
        mListLayout.setOrientation(LinearLayout.VERTICAL);
        mListLayout.setPadding(DensityUtil.dip2px(this, 12), DensityUtil.dip2px(this, 12), DensityUtil.dip2px(this, 12), DensityUtil.dip2px(this, 12));
        LinearLayout ll = new LinearLayout(this);
        LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(-1, -2);
        ll.setLayoutParams(ll1);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        mOrderTitle = new TextView(this);
        LinearLayout.LayoutParams lll1 = new LinearLayout.LayoutParams(0, -2);
        lll1.weight = 1;
        mOrderTitle.setLayoutParams(lll1);
        mOrderTitle.setTextColor(Color.parseColor("#1a1a1a"));
        mOrderTitle.setTextSize(20);
        mOrderMoreLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lll2 = new LinearLayout.LayoutParams(-2, -1);
        mOrderMoreLayout.setLayoutParams(lll2);
        mOrderMoreLayout.setGravity(Gravity.CENTER_VERTICAL);
        TextView orderMore = new TextView(this);
        LinearLayout.LayoutParams l2l = new LinearLayout.LayoutParams(-2, -2);
        l2l.rightMargin = DensityUtil.dip2px(this, 4);
        orderMore.setLayoutParams(l2l);
        orderMore.setTextColor(Color.parseColor("#939393"));
        orderMore.setTextSize(14);
        orderMore.setText("更多明细");
        mOrderMoreImg = new ImageView(this);
        LinearLayout.LayoutParams illa = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 5));
        mOrderMoreImg.setLayoutParams(illa);
        mOrderMoreImg.setImageBitmap(new ResourceUtil().getBitmap(this, "onepay_sdk_arrow_gray_small_down.png"));
        mOrderMoreLayout.addView(orderMore);
        mOrderMoreLayout.addView(mOrderMoreImg);
        ll.addView(mOrderTitle);
        ll.addView(mOrderMoreLayout);

        View halfView = new View(this);
        LinearLayout.LayoutParams hll = new LinearLayout.LayoutParams(-1, DensityUtil.dip2px(this, 2));
        hll.topMargin = DensityUtil.dip2px(this, 12);
        hll.bottomMargin = DensityUtil.dip2px(this, 8);
        halfView.setLayoutParams(hll);
        // setLayerType exists only from API level 11, so older devices skip the software layer for
        // the divider drawable.
        if (Build.VERSION.SDK_INT >= 11) {
            halfView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        halfView.setBackgroundDrawable(new StrokeHorizontalLineShape(this));
        // Takes the detail rows through setOrderChargeDetail, and setShowAll decides whether it
        // shows all of them or only the first getShowNum().
        mOrderList = new OrderListView(this);
        LinearLayout.LayoutParams oll = new LinearLayout.LayoutParams(-1, -2);
        mOrderList.setLayoutParams(oll);

        View halfView2 = new View(this);
        LinearLayout.LayoutParams h2ll = new LinearLayout.LayoutParams(-1, DensityUtil.dip2px(this, 2));
        h2ll.topMargin = DensityUtil.dip2px(this, 8);
        h2ll.bottomMargin = DensityUtil.dip2px(this, 10);
        halfView2.setLayoutParams(h2ll);
        if (Build.VERSION.SDK_INT >= 11) {
            halfView2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        halfView2.setBackgroundDrawable(new StrokeHorizontalLineShape(this));

        LinearLayout tll2 = new LinearLayout(this);
        LinearLayout.LayoutParams tl2 = new LinearLayout.LayoutParams(-1, -2);
        tll2.setLayoutParams(tl2);
        tll2.setOrientation(LinearLayout.HORIZONTAL);
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams l3l = new LinearLayout.LayoutParams(0, -2);
        l3l.weight = 1;
        textView.setLayoutParams(l3l);
        textView.setText("总金额");
        textView.setTextColor(Color.parseColor("#1a1a1a"));
        textView.setTextSize(16);
        mOrderTotal = new TextView(this);
        LinearLayout.LayoutParams tl3 = new LinearLayout.LayoutParams(-2, -2);
        mOrderTotal.setLayoutParams(tl3);
        mOrderTotal.setTextColor(Color.parseColor("#2fa1f2"));
        mOrderTotal.setTextSize(18);
        tll2.addView(textView);
        tll2.addView(mOrderTotal);

        mListLayout.addView(ll);
        mListLayout.addView(halfView);
        mListLayout.addView(mOrderList);
        mListLayout.addView(halfView2);
        mListLayout.addView(tll2);
        // Starts hidden, and setPayOrder makes it visible only when there are no detail rows.
        mEasyLayout = new LinearLayout(this);
        FrameLayout.LayoutParams ell = new FrameLayout.LayoutParams(-1, -2);
        mEasyLayout.setLayoutParams(ell);
        mEasyLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        mEasyLayout.setGravity(Gravity.CENTER);
        mEasyLayout.setVisibility(View.GONE);
        mEasyLayout.setOrientation(LinearLayout.VERTICAL);
        mEasyLayout.setPadding(0, DensityUtil.dip2px(this, 25), 0, DensityUtil.dip2px(this, 25));
        TextView text = new TextView(this);
        LinearLayout.LayoutParams text1 = new LinearLayout.LayoutParams(-2, -2);
        text.setLayoutParams(text1);
        text.setText("支付金额");
        text.setTextSize(16);
        text.setTextColor(Color.parseColor("#5a5a5a"));
        mPayMoney = new TextView(this);
        LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(-2, -2);
        plp.topMargin = DensityUtil.dip2px(this, 8);
        plp.bottomMargin = DensityUtil.dip2px(this, 8);
        mPayMoney.setLayoutParams(plp);
        mPayMoney.setTextSize(31);
        mPayMoney.setTextColor(Color.parseColor("#2fa1f2"));
        mPayIntro = new TextView(this);
        LinearLayout.LayoutParams plp1 = new LinearLayout.LayoutParams(-2, -2);
        mPayIntro.setLayoutParams(plp1);
        mPayIntro.setTextSize(18);
        mPayIntro.setTextColor(Color.parseColor("#939393"));
        mPayIntro.setText("支付明细说明...");
        mEasyLayout.addView(text);
        mEasyLayout.addView(mPayMoney);
        mEasyLayout.addView(mPayIntro);
        // Starts hidden here, but initView makes it visible right after this layout is set as the
        // content view.
        mProgressLayout = new FrameLayout(this);
        FrameLayout.LayoutParams f1p = new FrameLayout.LayoutParams(-1, -1);
        mProgressLayout.setLayoutParams(f1p);
        mProgressLayout.setVisibility(View.GONE);
        mProgressLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        ProgressBar progressBar = new ProgressBar(this);
        FrameLayout.LayoutParams f1 = new FrameLayout.LayoutParams(DensityUtil.dip2px(this, 25), DensityUtil.dip2px(this, 25));
        f1.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(f1);
        mProgressLayout.addView(progressBar);
        fm.addView(mListLayout);
        fm.addView(mEasyLayout);
        fm.addView(mProgressLayout);

        View view = new View(this);
        LinearLayout.LayoutParams lll4 = new LinearLayout.LayoutParams(-1, 1);
        lll4.bottomMargin = DensityUtil.dip2px(this, 15);
        view.setLayoutParams(lll4);
        view.setBackgroundColor(Color.parseColor("#cccccc"));
        View view1 = new View(this);
        LinearLayout.LayoutParams vll2 = new LinearLayout.LayoutParams(-1, 1);
        view1.setLayoutParams(vll2);
        view1.setBackgroundColor(Color.parseColor("#cccccc"));
        // The channel list gets its PayAdapter and resetData() call only once, from setPayOrder.
        mListView = new PayChannelListview(this);
        LinearLayout.LayoutParams f2m = new LinearLayout.LayoutParams(-1, -2);
        mListView.setLayoutParams(f2m);
        mListView.setBackgroundColor(Color.parseColor("#ffffff"));
        mSubmit = new Button(this);
        LinearLayout.LayoutParams ss = new LinearLayout.LayoutParams(-1, -2);
        ss.gravity = Gravity.BOTTOM;
        ss.topMargin = DensityUtil.dip2px(this, 25);
        ss.bottomMargin = DensityUtil.dip2px(this, 10);
        ss.leftMargin = DensityUtil.dip2px(this, 12);
        ss.rightMargin = DensityUtil.dip2px(this, 12);
        mSubmit.setLayoutParams(ss);
        mSubmit.setPadding(0, DensityUtil.dip2px(this, 8), 0, DensityUtil.dip2px(this, 8));
        mSubmit.setText("确认支付");
        mSubmit.setTextColor(Color.parseColor("#ffffff"));
        mSubmit.setTextSize(18);
        // PaySubmitSelector is the button's default background, and initView replaces it with a
        // solid colour when PayWomen.isDefine is set.
        mSubmit.setBackgroundDrawable(new PaySubmitSelector(this));
        llm.addView(fm);
        llm.addView(view);
        llm.addView(view1);
        llm.addView(mListView);
        llm.addView(mSubmit);
        mTopbar.addView(topLeft);
        mTopbar.addView(topTitle);
        scrollView.addView(llm);
        rootLayout.addView(mTopbar);
        rootLayout.addView(scrollView);

        return rootLayout;

    }

    /**
     * 重写返回按钮
     */
    @Override
    public void onBackPressed() {
        // The superclass call finishes the activity first, and the cancellation with code 6001 is
        // then reported to PayMan's second listener if one is set.
        super.onBackPressed();
        if (PayMan.mPayResuleListener2 != null) {
            RespBean errRespBean = PayMan.getErrRespBean(6001, "用户取消", "收银台");
            PayMan.mPayResuleListener2.payResp(errRespBean);
        }
    }
}
