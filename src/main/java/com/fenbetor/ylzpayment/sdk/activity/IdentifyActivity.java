/*
 * Builds a bank-card real-name verification screen entirely in code: card number, bank, reserved
 * phone number and an SMS code, with a next button that submits them. The three server calls run
 * on plain background threads and never touch views themselves; each reports its outcome by
 * posting a Message whose what code MyHandler dispatches on the main thread. Typing a card number
 * that passes CommonUtil.checkBankCard triggers getBankType. The get button validates the fields,
 * starts a 60-second countdown and calls sendSmsAddBankCard. The next button calls upCert.
 * Outcomes set static flags on PayActivity or a cancel result on PayWomen before the screen
 * finishes.
 */
package com.fenbetor.ylzpayment.sdk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetor.ylzpayment.sdk.bean.BeanUtil;
import com.fenbetor.ylzpayment.sdk.bean.bank.BankType;
import com.fenbetor.ylzpayment.sdk.bean.bank.BankTypeEntityItem;
import com.fenbetor.ylzpayment.sdk.exception.YlzHttpException;
import com.fenbetor.ylzpayment.sdk.pay.PayWomen;
import com.fenbetor.ylzpayment.sdk.res.color.Colors;
import com.fenbetor.ylzpayment.sdk.res.style.Styles;
import com.fenbetor.ylzpayment.sdk.util.CommonUtil;
import com.fenbetor.ylzpay.utils.DensityUtil;
import com.fenbetor.ylzpayment.sdk.util.GlobalNames;
import com.fenbetor.ylzpayment.sdk.util.HttpUtil;
import com.fenbetor.ylzpayment.sdk.util.RandomStrUtil;
import com.fenbetor.ylzpayment.sdk.util.ToastUtils;
import com.fenbetor.ylzpayment.sdk.util.charparser.SignUtil;
import com.fenbetor.ylzpayment.sdk.view.dialog.BankTypeSelectDialog;
import com.fenbetor.ylzpayment.sdk.view.dialog.DialogCallBack;
import com.fenbetor.ylzpayment.sdk.view.dialog.WaitDialog;
import com.fenbetor.ylzpayment.sdk.view.edittext.ClearEditText;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TreeMap;

/**
 * 实名认证
 */
public class IdentifyActivity extends YlzActivity {
    // 实名认证
    private ClearEditText phone;
    /**
     * Each keystroke here may start a bank-type lookup; its result fills bankType and
     * mBankTypeCode.
     */
    private ClearEditText bankCardNo;
    /**
     * Filled either by a successful lookup or by a choice in BankTypeSelectDialog. The get button
     * checks that its displayed text is not empty.
     */
    private TextView bankType;
    private LinearLayout validateCodeLayout;
    /**
     * Its text is sent as validCode by upCert.
     */
    private ClearEditText validateCode;
    /**
     * Disabled while the countdown driven by HANDLER_TIME_CLICK runs; its label shows the seconds
     * left.
     */
    private Button validateBtn;
    // 1元 带冲值
    private LinearLayout rechargeLayout;
    /**
     * Enabled only while phone, card number and code all hold text.
     */
    private Button submitBtn;
    /**
     * Hidden at first and shown or hidden together with rechargeLayout when the SMS request
     * returns.
     */
    private TextView hintText;

    // 操作Dialog
    WaitDialog waitDialog;
    /**
     * Created on first tap of the bank field and reused after that, so the same callback instance
     * serves every later selection.
     */
    BankTypeSelectDialog bankTypeSelectDialog;
    /**
     * Set from the dialog's "id" entry or from the lookup's bank code, and set back to null when a
     * lookup fails.
     */
    private String mBankTypeCode;
    SetPasswordActivity mSetPwdDialog;
    // Handler
    MyHandler myHandler = new MyHandler(this);

    // 获取信息全完整
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every field is checked for null because initLayout assigns the views one at a time.
            // Until all three exist, the submit button stays disabled.
            if (null != phone && null != bankCardNo && null != validateCode) {
                if (!TextUtils.isEmpty(phone.getText())
                        && !TextUtils.isEmpty(bankCardNo.getText())
                        && !TextUtils.isEmpty(validateCode.getText())) {
                    submitBtn.setEnabled(true);
                } else {
                    submitBtn.setEnabled(false);
                }
            } else {
                submitBtn.setEnabled(false);
            }
        }
    };


    /**初始化*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initLayout must run first: it creates every view that the watchers, the handler and the
        // request threads later read.
        initLayout();
        // Every path that shows the wait dialog starts from a click, so it is in place before it
        // is used even though it is created after the layout.
        waitDialog = new WaitDialog(this);
    }

    /**信息发送*/
    public void sendMsg(int what, Object obj) {
        // obtainMessage takes a pooled Message already targeted at myHandler. Delivery happens on
        // the handler's looper thread, which is why the worker threads report only through this
        // method.
        Message message = myHandler.obtainMessage();
        message.what = what;
        message.obj = obj;
        myHandler.sendMessage(message);
    }

    /**关闭*/
    @Override
    public void doFinish() {
        finish();
    }

    /**
     * 向后台发送短信的请求（添加银行卡）
     */
    private void sendSmsAddBankCard() {
        // The request parameters are read from the input views on this worker thread at the moment
        // it runs, not at click time.
        new Thread() {
            @Override
            public void run() {
                try {
                    waitDialog.showProgressDialog("发送验证码");
                    // TreeMap keeps the parameters ordered by key name.
                    Map<String, String> param = new TreeMap<String, String>();
                    param.put("bankPhoneNo", phone.getText().toString());
                    param.put("bankCardNo", bankCardNo.getText().toString());
                    param.put("service", "addBankCardSms");

                    Map<String, Object> resultMap = HttpUtil.sendHttpPost(param);
                    if (GlobalNames.successCode.equals(resultMap.get("errorcode"))) {
                        // When the server answers needOneYuan as "y" in any letter case, the
                        // handler gets true and shows the one-yuan recharge row. Any other value,
                        // including a missing key, gives false and hides it.
                        if ("y".equalsIgnoreCase((String) resultMap.get("needOneYuan"))) {
                            // 需要带冲值
                            sendMsg(HANDLER_SEND_MESSAGE_SUCCESS, true);
                        } else {
                            // 不需要充值
                            sendMsg(HANDLER_SEND_MESSAGE_SUCCESS, false);
                        }
                    } else if(GlobalNames.rechargeGetBankTypeError.equals(resultMap.get("errorcode"))) {
                        // 银行卡未支持
                        sendMsg(HANDLER_TOAST, resultMap.get("message"));
                    }else if (GlobalNames.payHASPayRight.equals(resultMap.get("errorcode"))) {
                        // 已有支付权限
                        sendMsg(HANDLER_SEND_MESSAGE_HAS_PAY_RIGHT, null);
                    } else {
                        // Any other error code shows the server's message. If that message is null
                        // or empty, the handler's toast helper shows nothing.
                        sendMsg(HANDLER_TOAST, resultMap.get("message"));
                    }
                } catch (YlzHttpException e) {
                    // Both exception branches show the same fixed failure text.
                    e.printStackTrace();
                    sendMsg(HANDLER_TOAST, "验证码发送失败");
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMsg(HANDLER_TOAST, "验证码发送失败");
                }
                // This sits outside the try, so the wait dialog is hidden after success, an error
                // code, or an exception alike.
                waitDialog.hideProgressDialog();
            }
        }.start();
    }

    /**
     * 提交实名认证
     */
    private void upCert() {
        // The wait dialog is shown here, before the worker starts, and hidden by the worker when
        // it finishes.
        waitDialog.showProgressDialog("请稍后");
        new Thread() {
            @Override
            public void run() {
                try {
                    Map<String, String> param = new TreeMap<String, String>();
                    param.put("bankCardNo", bankCardNo.getText().toString());
                    param.put("validCode", validateCode.getText().toString());
                    param.put("service", "addBankCard");

                    Map<String, Object> resultMap = HttpUtil.sendHttpPost(param);
                    // On success the entity map decides what comes next. For example, entity
                    // {"needJumpPwd":"Y"} sends true, which opens the password screen. A null
                    // entity, a missing key or "n" all send false.
                    if (GlobalNames.successCode.equals(resultMap.get("errorcode"))) {
                        Map<String, Object> entity = (Map<String, Object>) resultMap.get("entity");
                        if (null == entity
                                || !"y".equalsIgnoreCase((String) entity.get("needJumpPwd"))) {
                            // 不需要跳转设置密码
                            sendMsg(HANDLER_UPCERT_SUCCESS, false);
                        } else {
                            // 需要跳转设置密码
                            sendMsg(HANDLER_UPCERT_SUCCESS, true);
                        }
                    } else if (GlobalNames.payHASPayRight.equals(resultMap.get("errorcode"))) {
                        // 已有支付权限
                        sendMsg(HANDLER_SEND_MESSAGE_HAS_PAY_RIGHT, null);
                    } else {
                        // A failure message from the server goes to the toast path.
                        // HANDLER_UPCERT_FAILURE does nothing else.
                        sendMsg(HANDLER_UPCERT_FAILURE, resultMap.get("message"));
                    }
                } catch (YlzHttpException e) {
                    e.printStackTrace();
                    sendMsg(HANDLER_UPCERT_FAILURE, "提示实名失败");
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMsg(HANDLER_UPCERT_FAILURE, "提示实名失败");
                }
                waitDialog.hideProgressDialog();
            }
        }.start();
    }

    /**
     * 获取银行卡类型
     */
    public void getBankType(final String cardNo) {
        // 判断银行卡号
        if (CommonUtil.checkBankCard(cardNo)) {
            // 符合银行卡号的规则
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The card is checked again here, so calling this with a number that fails
                    // checkBankCard starts no thread and sends no message.
                    Map<String, String> param;
                    try {
                        param = new TreeMap<String, String>();
                        param.put("service", "queryBankCardType");
                        param.put("bankCardNo", cardNo);
                        // A fresh 20-character random key is made for each lookup, and the same
                        // key goes to both the signing step and the HTTP call.
                        String client_key = RandomStrUtil.getRandomString(20);

                        String response = HttpUtil.sendHttpPost(SignUtil.getRequest(param, client_key), client_key);
                        BankType bankType = BeanUtil.getBankType(response);

                        // A success code with no entity or no card type is still treated as a
                        // lookup failure, using the same fallback text as the other failure
                        // branches.
                        if (GlobalNames.successCode.equals(bankType.getErrorcode())) {
                            if (null != bankType.getEntity() && null != bankType.getEntity().getBankCardType()) {
                                sendMsg(HANDLER_MESSAGE_GET_BANK_TYPE_SUCCESS, bankType.getEntity().getBankCardType());
                            } else {
                                sendMsg(HANDLER_MESSAGE_GET_BANK_TYPE_ERROR, "没有检查到银行卡类型，请检查是否输入错误");
                            }
                        } else {
                            // A server error with a null message falls back to the fixed prompt,
                            // so the user always sees some reason.
                            if (null != bankType.getMessage()) {
                                sendMsg(HANDLER_MESSAGE_GET_BANK_TYPE_ERROR, bankType.getMessage());
                            } else {
                                sendMsg(HANDLER_MESSAGE_GET_BANK_TYPE_ERROR, "没有检查到银行卡类型，请检查是否输入错误");
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, including a response that BeanUtil cannot parse, takes
                        // the same error path. That path clears the bank shown on screen.
                        sendMsg(HANDLER_MESSAGE_GET_BANK_TYPE_ERROR, "没有检查到银行卡类型，请检查是否输入错误");
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * 初始化界面
     */
    public void initLayout() {
        // Both dimensions are MATCH_PARENT, so the root column fills the window. Child order below
        // sets the top-to-bottom order of the form.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // 父容器
        LinearLayout parentLayout = new LinearLayout(this);
        parentLayout.setLayoutParams(layoutParams);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        parentLayout.setBackgroundColor(Colors.BACKGROUND_GRAY_1);

        // 卡号
        LinearLayout bankCodeLayout = new LinearLayout(this);
        TextView bankCodeText = new TextView(this);
        bankCodeText.setText("卡号");
        bankCardNo = new ClearEditText(this);
        bankCardNo.setHint("请输入您本人的银行卡号");
        bankCardNo.setInputType(InputType.TYPE_CLASS_NUMBER);
        // This watcher does two jobs. Each edit that forms a valid card number starts its own
        // lookup thread, and then the submit button is enabled or disabled by the same rule as the
        // shared watcher.
        bankCardNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (CommonUtil.checkBankCard(s.toString())) {
                    // 查询银行卡
                    getBankType(s.toString());
                }
                // This repeats the shared watcher's rule, because this field uses its own listener
                // instead of that watcher.
                if (null != phone && null != bankCardNo && null != validateCode) {
                    if (!TextUtils.isEmpty(phone.getText())
                            && !TextUtils.isEmpty(bankCardNo.getText())
                            && !TextUtils.isEmpty(validateCode.getText())) {
                        submitBtn.setEnabled(true);
                    } else {
                        submitBtn.setEnabled(false);
                    }
                } else {
                    submitBtn.setEnabled(false);
                }
            }
        });
        Styles.getLinearLayout(this, bankCodeLayout, bankCodeText, bankCardNo, false, 15);

        // 分割线
        LinearLayout.LayoutParams splitLayoutParams = new LinearLayout.LayoutParams(
                DensityUtil.dip2px(this, 60),
                DensityUtil.dip2px(this, 1));
        View split = new View(this);
        split.setBackgroundColor(Colors.WHITE);
        split.setLayoutParams(splitLayoutParams);

        // 银行
        LinearLayout bankTypeLayout = new LinearLayout(this);
        TextView bankTypeText = new TextView(this);
        bankTypeText.setText("银行");
        bankType = new TextView(this);
        bankType.setHint("请选择银行");
        bankType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created once and kept. Its callback copies the chosen "name" into
                // the bank field and the "id" into mBankTypeCode, replacing any lookup result.
                if (null == bankTypeSelectDialog) {
                    bankTypeSelectDialog = new BankTypeSelectDialog(IdentifyActivity.this, new DialogCallBack() {
                        @Override
                        public void onDialogCallBack(Map<String, String> map) {
                            bankType.setText(map.get("name"));
                            mBankTypeCode = map.get("id");
                        }
                    });
                }
                bankTypeSelectDialog.showDialog(null);
            }
        });
        Styles.getLinearLayout(this, bankTypeLayout, bankTypeText, bankType, true, 0);

        // 手机号
        LinearLayout phoneLayout = new LinearLayout(this);
        TextView phoneText = new TextView(this);
        phoneText.setText("手机号");
        phone  = new ClearEditText(this);
        phone.setHint("请输入银行预留手机号");
        phone.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The phone and code fields share one watcher, so a change in either re-evaluates the
        // submit button.
        phone.addTextChangedListener(watcher);
        Styles.getLinearLayout(this, phoneLayout, phoneText, phone, false, 11);

        // 手机号分割线
        LinearLayout.LayoutParams phoneSplitLayoutParams = new LinearLayout.LayoutParams(
                DensityUtil.dip2px(this, 60),
                DensityUtil.dip2px(this, 1));
        View phoneSplit = new View(this);
        phoneSplit.setBackgroundColor(Colors.WHITE);
        phoneSplit.setLayoutParams(phoneSplitLayoutParams);

        // 验证码
        LinearLayout.LayoutParams codeLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(this, 50));
        validateCodeLayout = new LinearLayout(this);
        validateCodeLayout.setBackgroundColor(Color.WHITE);
        validateCodeLayout.setOrientation(LinearLayout.HORIZONTAL);
        validateCodeLayout.setGravity(Gravity.CENTER_VERTICAL);
        validateCodeLayout.setPadding(DensityUtil.dip2px(this, 17), 0, DensityUtil.dip2px(this, 17), 0);
        validateCodeLayout.setLayoutParams(codeLayoutParams);

        // 验证码文字
        LinearLayout.LayoutParams codeTextLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView validateText = new TextView(this);
        validateText.setTextSize(18);
        validateText.setTextColor(Colors.TEXT_COLOR_COMMON);
        validateText.setText("验证码");
        validateText.setLayoutParams(codeTextLayoutParams);

        // 验证码输入框
        LinearLayout.LayoutParams codeEditTextLayoutParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Zero width with weight 1 makes the code input take all horizontal space left between the
        // label and the get button.
        codeEditTextLayoutParams.weight = 1;
        validateCode = new ClearEditText(this);
        validateCode.setTextSize(16);
        validateCode.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        validateCode.setPadding(0, DensityUtil.dip2px(this, 6), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 6));
        validateCode.setTextColor(Colors.TEXT_COLOR_COMMON);
        validateCode.setHintTextColor(Colors.TEXT_COLOR_ASSIST);
        validateCode.setLayoutParams(codeEditTextLayoutParams);
        validateCode.setHint("请输入验证码");
        validateCode.setBackgroundColor(Colors.WHITE);
        validateCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        validateCode.addTextChangedListener(watcher);

        // 验证码按钮分割线
        LinearLayout.LayoutParams codeBtnSplitLayoutParams = new LinearLayout.LayoutParams(
                DensityUtil.dip2px(this, 1), LinearLayout.LayoutParams.MATCH_PARENT);
        // The 10dp top and bottom margins make the vertical divider shorter than the 50dp row it
        // sits in.
        codeBtnSplitLayoutParams.setMargins(0, DensityUtil.dip2px(this, 10), 0, DensityUtil.dip2px(this, 10));
        View codeBtnSplit = new View(this);
        codeBtnSplit.setBackgroundColor(Colors.DIVIDER_LINE_1);
        codeBtnSplit.setLayoutParams(codeBtnSplitLayoutParams);

        // 验证码获取按钮
        LinearLayout.LayoutParams vaildBtnLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        validateBtn = new Button(this);
        validateBtn.setLayoutParams(vaildBtnLayoutParams);
        validateBtn.setPadding(DensityUtil.dip2px(this, 17), 0, 0, 0);
        validateBtn.setGravity(Gravity.CENTER);
        validateBtn.setBackgroundColor(Colors.WHITE);
        validateBtn.setTextColor(Colors.THEME);
        validateBtn.setTextSize(16);
        validateBtn.setText("获取");
        validateBtn.setLayoutParams(vaildBtnLayoutParams);
        validateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order, and only the first failure is shown. The bank check
                // reads the displayed text, so either a lookup result or a manual choice satisfies
                // it.
                if (TextUtils.isEmpty(bankCardNo.getText())) {
                    ToastUtils.showMessage(IdentifyActivity.this, "银行卡号不能为空");
                } else if (!CommonUtil.checkBankCard(bankCardNo.getText().toString())) {
                    ToastUtils.showMessage(IdentifyActivity.this, "请输入正确的银行卡号");
                } else if (TextUtils.isEmpty(bankType.getText())) {
                    ToastUtils.showMessage(IdentifyActivity.this, "银行卡类型不能为空");
                } else if (TextUtils.isEmpty(phone.getText())) {
                    ToastUtils.showMessage(IdentifyActivity.this, "手机号不能为空");
                } else if (!CommonUtil.validatePhone(phone.getText().toString())) {
                    ToastUtils.showMessage(IdentifyActivity.this, "请输入正确的手机号");
                } else {
                    // Countdown trace: mTime starts at 60. The first tick shows "59s" and each
                    // tick after one second lowers it by one. When the tick finds mTime at 1, the
                    // button is enabled again and shows "获取", about 59 seconds after the click.
                    mTime = 60;
                    validateBtn.setEnabled(false);
                    // The countdown starts before the request thread and runs to its end whatever
                    // the server answers, so a failed send still locks the button for the full
                    // period.
                    sendMsg(HANDLER_TIME_CLICK, null);
                    sendSmsAddBankCard();
                }
            }
        });


        validateCodeLayout.addView(validateText);
        validateCodeLayout.addView(validateCode);
        validateCodeLayout.addView(codeBtnSplit);
        validateCodeLayout.addView(validateBtn);

        // 一元带冲值的界面
        rechargeLayout = new LinearLayout(this);
        // INVISIBLE rather than GONE keeps the row's space reserved, so showing it later does not
        // shift the views below.
        rechargeLayout.setVisibility(View.INVISIBLE);
        TextView rechargeTitle = new TextView(this);
        TextView rechargeValue = new TextView(this);
        rechargeTitle.setText("充值金额");
        rechargeValue.setText("1元");
        Styles.getLinearLayout(this, rechargeLayout, rechargeTitle, rechargeValue, false, 11);

        // 验证码tip
        LinearLayout.LayoutParams hintLayoutParams = new LinearLayout.LayoutParams(
                DensityUtil.dip2px(this, 50),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        hintLayoutParams.topMargin = DensityUtil.dip2px(this, 10);
        hintLayoutParams.leftMargin = DensityUtil.dip2px(this, 17);
        hintText = new TextView(this);
        hintText.setLayoutParams(hintLayoutParams);
        hintText.setTextColor(Colors.TEXT_COLOR_ASSIST);
        hintText.setTextSize(14);
        hintText.setText("获取");
        // Hidden at first. Only HANDLER_SEND_MESSAGE_SUCCESS with true makes it visible.
        hintText.setVisibility(View.INVISIBLE);
        hintText.setLayoutParams(hintLayoutParams);

        // 下一步按钮
        submitBtn = Styles.getSubmitBtn(this, "下一步", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upCert();
            }
        }, 30);
        // The button starts disabled until a watcher sees all three fields filled.
        submitBtn.setEnabled(false);

        // 标题
        View commonTitle = Styles.getCommonTitle(this, "实名认证", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title's back action records the same cancellation as the system back key:
                // closePage is set and a failed result with code 6001 and "用户取消" is stored.
                PayActivity.closePage = true;
                PayWomen.setPayResult(false, 6001, "用户取消");
                doFinish();
            }
        });

        parentLayout.addView(commonTitle);
        parentLayout.addView(bankCodeLayout);
        parentLayout.addView(split);
        parentLayout.addView(bankTypeLayout);
        parentLayout.addView(phoneLayout);
        parentLayout.addView(phoneSplit);
        parentLayout.addView(validateCodeLayout);
        parentLayout.addView(rechargeLayout);
        parentLayout.addView(hintText);
        parentLayout.addView(submitBtn);

        // Only the root holds the views. The fields keep direct references for the handler and
        // watchers to update.
        setContentView(parentLayout);
    }

    /**
     * 取消支付
     */
    @Override
    public void onBackPressed() {
        // The superclass call finishes the activity, and the cancel flags are set right after it.
        super.onBackPressed();

        PayActivity.closePage = true;
        PayWomen.setPayResult(false, 6001, "用户取消");
    }

    /**
     * The handler is static and holds the activity only through a WeakReference, so a queued
     * message, such as a delayed countdown tick, does not keep a finished activity alive.
     */
    static class MyHandler extends Handler {

        private final WeakReference<IdentifyActivity> mActivity;

        public MyHandler(IdentifyActivity activity) {
            mActivity = new WeakReference<IdentifyActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            IdentifyActivity identifyActivity = mActivity.get();
            Object object = msg.obj;
            // If the activity has already been collected, the message is dropped silently.
            if (identifyActivity != null) {
                switch (msg.what) {
                    case HANDLER_SEND_MESSAGE_HAS_PAY_RIGHT: { // 已有支付权限，重新发送订单
                        // The server reports that payment rights already exist, so the screen
                        // closes with sendOrder set instead of finishing verification.
                        PayActivity.sendOrder = true;
                        identifyActivity.doFinish();
                    } break;
                    case HANDLER_SEND_MESSAGE_SUCCESS: { // 发送验证码成功。是否要显示1元带充值
                        // Only sendSmsAddBankCard posts this code, and it always passes a Boolean,
                        // so the unboxing cast holds.
                        if ((boolean) object) {
                            identifyActivity.rechargeLayout.setVisibility(View.VISIBLE);
                            identifyActivity.hintText.setVisibility(View.VISIBLE);
                        } else {
                            identifyActivity.rechargeLayout.setVisibility(View.INVISIBLE);
                            identifyActivity.hintText.setVisibility(View.INVISIBLE);
                        }
                        toast("验证码发送成功");
                    } break;
                    case HANDLER_UPCERT_SUCCESS: { // 实名认证成功
                        // The flag comes from upCert's needJumpPwd check. True opens
                        // SetPasswordActivity, and false sets sendOrder. The screen finishes
                        // either way.
                        boolean isSetPwd = (boolean) object;
                        if (isSetPwd) {
                            // 跳转设置密码
                            identifyActivity.startActivity(new Intent(identifyActivity, SetPasswordActivity.class));
                            identifyActivity.doFinish();
                        } else {
                            // 返回银行, 重新发送订单
                            PayActivity.sendOrder = true;
                            identifyActivity.doFinish();
                        }
                    } break;
                    case HANDLER_UPCERT_FAILURE://实名认证失败
                        // The cast accepts any String, including null, which the toast helper then
                        // ignores.
                        toast((String) object);
                        break;
                    case HANDLER_TIME_CLICK:
                        if (identifyActivity.mTime <= 1) {
                            identifyActivity.validateBtn.setEnabled(true);
                            identifyActivity.validateBtn.setText("获取");
                        } else {
                            identifyActivity.mTime--;
                            identifyActivity.validateBtn.setText(identifyActivity.mTime + "s");
                            // Each tick schedules the next one a second later. The chain ends only
                            // in the branch above, when mTime reaches 1.
                            sendEmptyMessageDelayed(HANDLER_TIME_CLICK, 1000);
                        }
                        break;
                    case HANDLER_MESSAGE_GET_BANK_TYPE_ERROR:
                        // A failed lookup clears both the shown bank and its code, so the get
                        // button rejects the form until a bank is chosen or a new lookup succeeds.
                        identifyActivity.mBankTypeCode = null;
                        identifyActivity.bankType.setText("");
                        if (object != null && object instanceof String)
                        toast((String) object);
                        break;
                    case HANDLER_MESSAGE_GET_BANK_TYPE_SUCCESS:
                        // The instanceof test means a null or wrongly typed payload leaves the
                        // current bank selection untouched.
                        if (object != null && (object instanceof BankTypeEntityItem)) {
                            BankTypeEntityItem bankTypeEntityItem = ((BankTypeEntityItem) object);
                            identifyActivity.bankType.setText(bankTypeEntityItem.getBankName());
                            identifyActivity.mBankTypeCode = bankTypeEntityItem.getBankCode();
                        }
                        break;
                    case HANDLER_TOAST:
                        // This is the general channel for server messages and fixed failure texts
                        // from the SMS request.
                        toast((String) object);
                        break;
                    default:
                        break;
                }
            }
        }

        private void toast(String text) {
            // The reference is read again here, so calling toast after the activity is gone shows
            // nothing. Empty or null text is skipped as well.
            IdentifyActivity identifyActivity = mActivity.get();
            if (identifyActivity != null && !TextUtils.isEmpty(text)) {
                ToastUtils.showMessage(identifyActivity, text);
            }
        }
    }

    /**
     * Message codes shared by the worker threads and MyHandler.
     */
    private static final int HANDLER_SEND_MESSAGE_HAS_PAY_RIGHT = 101;
    /**
     * Codes are grouped by hundreds: 1xx for the SMS request, 2xx for submission, 3xx for the
     * countdown, 4xx for the bank lookup and 9xx for a plain toast.
     */
    private static final int HANDLER_SEND_MESSAGE_SUCCESS = 102;
    private static final int HANDLER_UPCERT_SUCCESS = 201;
    private static final int HANDLER_UPCERT_FAILURE = 202;
    private static final int HANDLER_TIME_CLICK = 301;
    private static final int HANDLER_TOAST = 901;

    /**
     * Unlike the other codes, these two are public, but the shown code posts them only from
     * getBankType.
     */
    public static final int HANDLER_MESSAGE_GET_BANK_TYPE_ERROR = 401;
    public static final int HANDLER_MESSAGE_GET_BANK_TYPE_SUCCESS = 402;
    /**
     * Seconds left on the countdown. It is written only by the get-button click and the handler,
     * both on the main thread.
     */
    private int mTime;
}
