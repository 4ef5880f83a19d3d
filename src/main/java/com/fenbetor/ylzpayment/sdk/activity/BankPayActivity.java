/*
 * Runs a bank-card quick payment in two server steps, each preceded by a fresh payTn request:
 * first an SMS code is requested, then the six-digit code typed on a built-in keypad is sent to
 * charge the card. onCreate reads the bank, order, amount and password extras, builds the screen
 * in code, and starts the first step. getPreposeTn fetches a tn on a worker thread, and the
 * handler then calls sendSms or bankPay depending on the getMsgTn flag. Worker threads report back
 * only through sendMsg and MyHandler, which update views, drive the 60-second resend countdown,
 * and finish with a result bundle whose state is "0" for success, "1" for a password error and "2"
 * for a failed payment.
 */
package com.fenbetor.ylzpayment.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenbetor.ylzpayment.sdk.drawable.selector.NormalRectangleSelector;
import com.fenbetor.ylzpayment.sdk.exception.YlzHttpException;
import com.fenbetor.ylzpayment.sdk.res.color.Colors;
import com.fenbetor.ylzpayment.sdk.res.drawable.StrokenGrayRadius2;
import com.fenbetor.ylzpayment.sdk.res.drawable.StrokenThemeRadius2;
import com.fenbetor.ylzpayment.sdk.res.style.Styles;
import com.fenbetor.ylzpay.utils.DensityUtil;
import com.fenbetor.ylzpayment.sdk.util.GlobalNames;
import com.fenbetor.ylzpayment.sdk.util.HttpUtil;
import com.fenbetor.ylzpayment.sdk.util.PasswordTool;
import com.fenbetor.ylzpayment.sdk.util.ResourceUtil;
import com.fenbetor.ylzpayment.sdk.util.ToastUtils;
import com.fenbetor.ylzpayment.sdk.view.dialog.WaitDialog;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TreeMap;

public class BankPayActivity extends YlzActivity {
	/**
	 * Message codes posted through sendMsg; the handler's switch dispatches on them.
	 */
	private static final int HANDLER_GET_PAY_TN_SUCCESS = 101;
	private static final int HANDLER_GET_PAY_TN_FAILURE = 102;

	private static final int HANDLER_GET_SMS_SUCCESS = 201;
	private static final int HANDLER_GET_SMS_FAILURE_PWD_ERROR = 202;
	private static final int HANDLER_GET_SMS_FAILURE = 203;
	private static final int HANDLER_TIME_CLICK = 301;

	private static final int HANDLER_PAY_SUCCESS = 401;
	private static final int HANDLER_PAY_FAILURE = 402;

	private static final int HANDLER_TOAST = 911;

	/**
	 * Shared by every request step; hidden on tn failure or at the end of the sendSms or bankPay
	 * worker thread.
	 */
	WaitDialog waitDialog;
	/**
	 * Parsed from the "bank" extra. Its entries are copied into the SMS and payment requests, and
	 * accountPhone is shown under the title.
	 */
	Map<String, String> mBank;
	Map<String, String> mOrder;
	String password;
	String money;
	/**
	 * Set by each successful payTn response and passed with the password to
	 * PasswordTool.encryptPassword in both later requests; it is set to null when the server
	 * rejects the request.
	 */
	String mPayTn;
	/**
	 * Returned by the SMS step; bankPay refuses to run while it is empty.
	 */
	String bankOrderFormNo;
	/**
	 * Digits typed on the on-screen keypad, in order; its length decides how many boxes are
	 * filled.
	 */
	private StringBuilder mSmsCode = new StringBuilder();

	/**
	 * Six digit views and their bordered frames, filled by index in getInputPwd and redrawn by
	 * onKeyClick.
	 */
	TextView[] mPwds = new TextView[6];
	FrameLayout[] mPwdLayout = new FrameLayout[6];

	/**
	 * Countdown seconds for the resend button; the handler decrements it once per second.
	 */
	int mTime = 60;
	/**
	 * Chooses what follows a successful payTn request: true sends the SMS, false submits the
	 * payment. It must be set before each getPreposeTn call.
	 */
	boolean getMsgTn;
	/**
	 * Created during construction, so its messages run on the thread that built the activity,
	 * where views may be touched.
	 */
	MyHandler myHandler = new MyHandler(this);
	private TextView validateBtn;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		waitDialog = new WaitDialog(this);

		// Both JSON extras are decoded by Gson into maps; a parse error only prints a trace and
		// leaves the field null.
		String bank = this.getIntent().getStringExtra("bank");
		try {
			mBank = new Gson().fromJson(bank, Map.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Bank info, amount and a non-empty password are required; if any is missing, the activity
		// shows a toast and closes before any layout is built.
		if (mBank == null) {
			ToastUtils.showMessage(this, "没有获取到银行信息");
			doFinish();
			return;
		}

		String order = this.getIntent().getStringExtra("order");

		try {
			mOrder = new Gson().fromJson(order, Map.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		money = this.getIntent().getStringExtra("money");
		if (money == null) {
			ToastUtils.showMessage(this, "没有获取到支付金额");
			doFinish();
			return;
		}

		password = this.getIntent().getStringExtra("password");
		if (TextUtils.isEmpty(password)) {
			ToastUtils.showMessage(this, "没有获取到密码");
			doFinish();
			return;
		}

		initLayout();

		// Opens straight into the SMS step, so a code is requested without the user tapping the
		// resend button.
		getMsgTn = true;
		getPreposeTn();

	}

	/**
	 * The dialog text depends on getMsgTn. The dialog stays up after a successful tn, because the
	 * next step's worker thread hides it when it ends.
	 */
	public void getPreposeTn() {
		if (getMsgTn) {
			waitDialog.showProgressDialog("正在发送验证码");
		} else {
			waitDialog.showProgressDialog("正在付款");
		}
		new Thread() {
			public void run() {

				// 获取交易码
				try {

					// 请求交易tn
					Map<String, String> mParameter = new TreeMap<String, String>();
					// TreeMap keeps the parameters sorted by key. The order fields are copied
					// first and "service" selects the server operation.
					mParameter.putAll(mOrder);
					mParameter.put("service", "payTn");
					Map<String, Object> mResult = HttpUtil
							.sendHttpPost(mParameter);
					// Only the success code counts. Any other code, or any thrown exception, is
					// reported as a tn failure along with the server or exception message.
					if (GlobalNames.successCode.equals(mResult.get("errorcode"))) {
						Map<String, String> entity = (Map<String, String>) mResult
								.get("entity");
						mPayTn = entity.get("tn");
						sendMsg(HANDLER_GET_PAY_TN_SUCCESS, "");
					} else {
						mPayTn = null;
						sendMsg(HANDLER_GET_PAY_TN_FAILURE,
								mResult.get("message"));
					}

				} catch (YlzHttpException e) {
					e.printStackTrace();
					sendMsg(HANDLER_GET_PAY_TN_FAILURE, e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					sendMsg(HANDLER_GET_PAY_TN_FAILURE, e.getMessage());
				}
			};
		}.start();

	}

	/**
	 * 发送验证码
	 */
	public void sendSms() {
		// Resets the countdown and disables the button before the request. The first tick runs at
		// once, so the label immediately shows 59S.
		mTime = 60;
		validateBtn.setEnabled(false);
		sendMsg(HANDLER_TIME_CLICK, null);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 发送验证码
				try {

					Map<String, String> mParameter = new TreeMap<String, String>();
					PasswordTool passwordTool = new PasswordTool();
					// Bank fields go in first and order fields second, so on a shared key the
					// order value wins; the explicit puts below override both.
					mParameter.putAll(mBank);
					mParameter.putAll(mOrder);
					// The password is sent only after encryption keyed by the tn from the
					// preceding payTn call.
					mParameter.put("accountPwd",
							passwordTool.encryptPassword(mPayTn, password));
					mParameter.put("tranAmt", money);
					mParameter.put("totalAmt", money);
					mParameter.put("bankHolderIdNo",
							mBank.get(GlobalNames.bc_accountIdno));
					mParameter.put("bankHolderName",
							mBank.get(GlobalNames.bc_accountName));
					mParameter.put("bankCardNo",
							mBank.get(GlobalNames.bc_accountNo));
					mParameter.put("bankPhoneNo",
							mBank.get(GlobalNames.bc_accountPhone));
					mParameter.put("bankType", mBank.get("bankType"));
					mParameter.put("service", "quickPayTradeSMS");

					Map<String, Object> mResult = HttpUtil
							.sendHttpPost(mParameter);
					// Three outcomes: success stores the order form number, the password-error
					// code ends the activity with state "1", and anything else re-enables the
					// resend button.
					if (GlobalNames.successCode.equals(mResult.get("errorcode"))) {

						Map<String, String> entity = (Map<String, String>) mResult
								.get("entity");
						bankOrderFormNo = entity.get("orderFormNo");
						sendMsg(HANDLER_GET_SMS_SUCCESS,
								mResult.get("message"));
					} else if (GlobalNames.payPasswordError.equals(mResult
							.get("errorcode"))) {

						sendMsg(HANDLER_GET_SMS_FAILURE_PWD_ERROR,
								mResult.get("message"));
					} else {
						sendMsg(HANDLER_GET_SMS_FAILURE,
								mResult.get("message"));
					}

				} catch (YlzHttpException e) {
					e.printStackTrace();
					sendMsg(HANDLER_GET_SMS_FAILURE, "验证码发送失败");
				} catch (Exception e) {
					e.printStackTrace();
					sendMsg(HANDLER_GET_SMS_FAILURE, "验证码发送失败");
				}
				waitDialog.hideProgressDialog();
			}
		}).start();
	}

	/**
	 * 付款
	 */
	public void bankPay() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Guards against paying before an SMS step has succeeded. The dialog is hidden
				// here because this early return skips the hide at the end.
				if (TextUtils.isEmpty(bankOrderFormNo)) {
					sendMsg(HANDLER_TOAST, "请完善银行卡信息");
					waitDialog.hideProgressDialog();
					return;
				}

				try {

					Map<String, String> mParameter = new TreeMap<String, String>();
					// Here order fields are copied before bank fields, so on a shared key the bank
					// value wins, the reverse of sendSms.
					mParameter.putAll(mOrder);
					mParameter.putAll(mBank);
					// The typed code is read on this worker thread when the request is built.
					mParameter.put("validCode", mSmsCode.toString());
					PasswordTool passwordTool = new PasswordTool();
					mParameter.put("accountPwd",
							passwordTool.encryptPassword(mPayTn, password));
					// The same SMS-step number is sent under both key names.
					mParameter.put("orderFormNo", bankOrderFormNo);
					mParameter.put("bankOrderFormNo", bankOrderFormNo);
					mParameter.put("service", "quickPayTradeRecharge");
					Map<String, Object> mResult = HttpUtil
							.sendHttpPost(mParameter);
					// The not-paid recharge code gets its own fixed message. For other failures
					// the server message is used, or a generic one when it is empty.
					if (GlobalNames.successCode.equals(mResult.get("errorcode"))) {
						sendMsg(HANDLER_PAY_SUCCESS, "支付成功");
					} else if (GlobalNames.payRechargeNotPay.equals(mResult
							.get("errorcode"))) {
						sendMsg(HANDLER_PAY_FAILURE, "支付失败,资金已经转移入健康通");
					} else {
						if (TextUtils.isEmpty((String) mResult.get("message"))) {
							sendMsg(HANDLER_PAY_FAILURE, "支付失败");
						} else {
							sendMsg(HANDLER_PAY_FAILURE, mResult.get("message"));
						}
					}

				} catch (YlzHttpException e) {
					sendMsg(HANDLER_PAY_FAILURE, "支付失败");
					e.printStackTrace();
				} catch (Exception e) {
					sendMsg(HANDLER_PAY_FAILURE, "支付失败");
					e.printStackTrace();
				}
				waitDialog.hideProgressDialog();
			}
		}).start();
	}

	/**
	 * Callable from any thread; it only queues the message, and the UI work happens later in
	 * handleMessage.
	 */
	public void sendMsg(int what, Object obj) {
		Message msg = myHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		myHandler.sendMessage(msg);
	}

	/**
	 * Static and holding only a weak reference, so pending messages, including the delayed
	 * countdown ticks, do not keep a closed activity alive. Messages that arrive after it is
	 * collected are dropped.
	 */
	static class MyHandler extends Handler {

		private final WeakReference<BankPayActivity> mActivity;

		public MyHandler(BankPayActivity activity) {
			mActivity = new WeakReference<BankPayActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final BankPayActivity ac = mActivity.get();
			Object obj = msg.obj;
			if (ac != null) {
				switch (msg.what) {
				case HANDLER_TOAST:
					toast((String) obj);
					break;
				case HANDLER_TIME_CLICK:
					// Countdown trace: starting at 60, each tick decrements and reschedules itself
					// one second later, showing 59 down to 1. The tick that finds mTime at 1 or
					// below re-enables the button and stops rescheduling.
					if (ac.mTime <= 1) {
						ac.validateBtn.setEnabled(true);
						ac.validateBtn.setText("点击发送验证码");
					} else {
						ac.mTime--;
						ac.validateBtn.setText(ac.mTime
								+ "S后重新获取");
						sendEmptyMessageDelayed(HANDLER_TIME_CLICK, 1000);
					}
					break;
				case HANDLER_GET_PAY_TN_FAILURE:
					ac.waitDialog.hideProgressDialog();
					toast((String) obj);
					break;
				// The tn request succeeded, so the step recorded in getMsgTn continues.
				case HANDLER_GET_PAY_TN_SUCCESS:
					if (ac.getMsgTn) {
						ac.sendSms();
					} else {
						ac.bankPay();
					}
					break;
				case HANDLER_GET_SMS_FAILURE:
					toast((String) obj);
					// Setting mTime to -1 makes the next pending countdown tick take the stop
					// branch, so no stale "S" label overwrites the restored button text.
					ac.mTime = -1;
					ac.validateBtn.setEnabled(true);
					ac.validateBtn.setText("点击发送验证码");
					break;
				// Password errors end the flow and return state "1" with the server message to the
				// caller.
				case HANDLER_GET_SMS_FAILURE_PWD_ERROR:
					Intent intent1 = new Intent();
					Bundle resultBundle1 = new Bundle();
					resultBundle1.putString("state", "1");
					resultBundle1.putString("message", (String) obj);
					intent1.putExtra("bundle", resultBundle1);
					// Every finishing case uses RESULT_OK, so callers must read "state" from the
					// "bundle" extra to tell the outcome apart.
					ac.setResult(Activity.RESULT_OK, intent1);
					ac.doFinish();
					break;
				case HANDLER_GET_SMS_SUCCESS:
					toast((String) obj);
					break;
				case HANDLER_PAY_SUCCESS:
					Intent intent = new Intent();
					Bundle resultBundle = new Bundle();
					resultBundle.putString("state", "0");
					resultBundle.putString("message", (String) obj);
					intent.putExtra("bundle", resultBundle);
					ac.setResult(Activity.RESULT_OK, intent);
					ac.doFinish();
					break;
				case HANDLER_PAY_FAILURE:
					Intent intent2 = new Intent();
					Bundle resultBundle2 = new Bundle();
					resultBundle2.putString("state", "2");
					resultBundle2.putString("message", (String) obj);
					intent2.putExtra("bundle", resultBundle2);
					ac.setResult(Activity.RESULT_OK, intent2);
					ac.doFinish();
					break;
				default:
					break;
				}
			}
		}

		/**
		 * Does nothing when the activity is gone or the message is null or empty.
		 */
		private void toast(String msg) {
			Activity activity = this.mActivity.get();
			if (activity!=null&&!TextUtils.isEmpty(msg)) {
				ToastUtils.showMessage(activity, msg);
			}
		}

	}

	/**
	 * Builds the whole screen in code: a half-transparent full-screen root with a white panel
	 * pinned to the bottom. From top to bottom the panel holds the title bar, the phone number,
	 * six code boxes, the resend button and a four-row keypad.
	 */
	public void initLayout() {
		ResourceUtil mRes = new ResourceUtil();
		// 根布局
		FrameLayout.LayoutParams mRootLp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout mRootFl = new FrameLayout(this);
		mRootFl.setLayoutParams(mRootLp);
		mRootFl.setBackgroundColor(Colors.BACKGROUND_HALF_TRANSPARENT);

		// 内容布局参数，贴底显示
		FrameLayout.LayoutParams mSFlLp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mSFlLp.gravity = Gravity.BOTTOM;

		// 内容布局
		LinearLayout mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mLayout.setLayoutParams(mSFlLp);
		mLayout.setBackgroundColor(Colors.WHITE);

		// 标题部分
		// 标题布局Fl
		FrameLayout mTitleFl = new FrameLayout(this);
		LinearLayout.LayoutParams mTitleFlLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 47));
		mTitleFl.setLayoutParams(mTitleFlLp);

		// 标题叉叉
		ImageView mExitIv = new ImageView(this);
		FrameLayout.LayoutParams mExitIvLp = new FrameLayout.LayoutParams(
				DensityUtil.dip2px(this, 26), DensityUtil.dip2px(this, 26));
		mExitIvLp.gravity = Gravity.CENTER_VERTICAL;
		mExitIvLp.leftMargin = DensityUtil.dip2px(this, 24);
		mExitIv.setLayoutParams(mExitIvLp);
		mExitIv.setPadding(DensityUtil.dip2px(this, 4),
				DensityUtil.dip2px(this, 4), DensityUtil.dip2px(this, 4),
				DensityUtil.dip2px(this, 4));
		mExitIv.setImageBitmap(mRes.getBitmap("crop_ic_cancel.png"));

		mExitIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doFinish();
			}
		});

		// 标题文字
		TextView mTitleTv = new TextView(this);
		FrameLayout.LayoutParams mTitleTvLp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mTitleTvLp.gravity = Gravity.CENTER;
		mTitleTv.setLayoutParams(mTitleFlLp);
		mTitleTv.setTextColor(Colors.TEXT_COLOR_COMMON);
		mTitleTv.setTextSize(18);
		mTitleTv.setText("请输入手机验证码");
		mTitleTv.setLayoutParams(mTitleTvLp);

		mTitleFl.addView(mExitIv);
		mTitleFl.addView(mTitleTv);

		View mLine = Styles.getHorizontalLine(this, 3);
		// 顶部两行字
		TextView mTopSFlTv = new TextView(this);
		LinearLayout.LayoutParams mTopSFlTvLp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mTopSFlTvLp.weight = 17;
		mTopSFlTvLp.topMargin = DensityUtil.dip2px(this, 34);
		mTopSFlTv.setLayoutParams(mTopSFlTvLp);
		mTopSFlTv.setTextColor(Colors.TEXT_COLOR_COMMON);
		mTopSFlTv.setTextSize(14);
		mTopSFlTv.setText("已发送验证码至");

		TextView mTopTFlTv = new TextView(this);
		LinearLayout.LayoutParams mTopTFlTvLp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mTopTFlTvLp.weight = 17;
		mTopTFlTvLp.topMargin = DensityUtil.dip2px(this, 10);
		mTopTFlTvLp.bottomMargin = DensityUtil.dip2px(this, 28);
		mTopTFlTv.setLayoutParams(mTopTFlTvLp);
		mTopTFlTv.getPaint().setFakeBoldText(true);
		mTopTFlTv.setTextColor(Colors.TEXT_COLOR_COMMON);
		mTopTFlTv.setTextSize(37);

		LayoutParams PwdsLinLp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		PwdsLinLp.topMargin = DensityUtil.dip2px(this, 28);
		PwdsLinLp.bottomMargin = DensityUtil.dip2px(this, 34);

		// Equal-weight empty views on both sides center the six fixed-width boxes in the row.
		LayoutParams leftWeightLp = new LayoutParams(0,
				LayoutParams.MATCH_PARENT);
		leftWeightLp.weight = 1;

		LayoutParams rightWeightLp = new LayoutParams(0,
				LayoutParams.MATCH_PARENT);
		rightWeightLp.weight = 1;

		LinearLayout mPwdsLin = new LinearLayout(this);
		mPwdsLin.setGravity(Gravity.CENTER);
		mPwdsLin.setOrientation(LinearLayout.HORIZONTAL);
		mPwdsLin.setLayoutParams(PwdsLinLp);

		View mLeft = new View(this);
		mLeft.setLayoutParams(leftWeightLp);

		View mRight = new View(this);
		mRight.setLayoutParams(rightWeightLp);

		mPwdsLin.addView(mLeft);
		for (int i = 0; i < 6; i++) {
			getInputPwd(mPwdsLin, i);
		}
		mPwdsLin.addView(mRight);

		LayoutParams sendTvLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		sendTvLp.weight = 17;
		sendTvLp.bottomMargin = DensityUtil.dip2px(this, 62);
		validateBtn = new TextView(this);
		validateBtn.setLayoutParams(sendTvLp);
		validateBtn.setTextColor(Colors.THEME);
		validateBtn.setTextSize(16);
		validateBtn.setText("点击发送验证码");
		validateBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored during the countdown; otherwise it starts a new tn request followed by
				// an SMS request.
				if (validateBtn.isEnabled()) {
					getMsgTn = true;
					getPreposeTn();
				}

			}
		});

		if (mBank.get("accountPhone") != null) {
			mTopTFlTv.setText(mBank.get("accountPhone"));
		}

		// 键盘
		// 第一行
		LinearLayout mKeyL1 = new LinearLayout(this);
		mKeyL1.setOrientation(LinearLayout.HORIZONTAL);
		mKeyL1.setBackgroundColor(Colors.WHITE);
		mKeyL1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		mKeyL1.addView(getInputKey(1));
		mKeyL1.addView(Styles.getVerticalLine(this));
		mKeyL1.addView(getInputKey(2));
		mKeyL1.addView(Styles.getVerticalLine(this));
		mKeyL1.addView(getInputKey(3));

		// 第二行
		LinearLayout mKeyL2 = new LinearLayout(this);
		mKeyL2.setOrientation(LinearLayout.HORIZONTAL);
		mKeyL2.setBackgroundColor(Colors.WHITE);
		mKeyL2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		mKeyL2.addView(getInputKey(4));
		mKeyL2.addView(Styles.getVerticalLine(this));
		mKeyL2.addView(getInputKey(5));
		mKeyL2.addView(Styles.getVerticalLine(this));
		mKeyL2.addView(getInputKey(6));

		// 第三行
		LinearLayout mKeyL3 = new LinearLayout(this);
		mKeyL3.setOrientation(LinearLayout.HORIZONTAL);
		mKeyL3.setBackgroundColor(Colors.WHITE);
		mKeyL3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		mKeyL3.addView(getInputKey(7));
		mKeyL3.addView(Styles.getVerticalLine(this));
		mKeyL3.addView(getInputKey(8));
		mKeyL3.addView(Styles.getVerticalLine(this));
		mKeyL3.addView(getInputKey(9));

		// 第四行
		LinearLayout mKeyL4 = new LinearLayout(this);
		mKeyL4.setOrientation(LinearLayout.HORIZONTAL);
		mKeyL4.setBackgroundColor(Colors.WHITE);
		mKeyL4.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		// The bottom row holds clear (10), 0 and delete (-1), matching the codes onKeyClick
		// handles.
		mKeyL4.addView(getInputKey(10));
		mKeyL4.addView(Styles.getVerticalLine(this));
		mKeyL4.addView(getInputKey(0));
		mKeyL4.addView(Styles.getVerticalLine(this));
		mKeyL4.addView(getInputKey(-1)); // 回删

		mLayout.addView(mTitleFl);
		mLayout.addView(mLine);
		mLayout.addView(mTopSFlTv);
		mLayout.addView(mTopTFlTv);
		mLayout.addView(mPwdsLin);
		mLayout.addView(validateBtn);
		mLayout.addView(Styles.getHorizontalLine(this));
		mLayout.addView(mKeyL1);
		mLayout.addView(Styles.getHorizontalLine(this));
		mLayout.addView(mKeyL2);
		mLayout.addView(Styles.getHorizontalLine(this));
		mLayout.addView(mKeyL3);
		mLayout.addView(Styles.getHorizontalLine(this));
		mLayout.addView(mKeyL4);

		mRootFl.addView(mLayout);
		setContentView(mRootFl);
	}

	/**
	 * 获取键盘的button，0-9为数字，10为清空，-1为删除
	 */
	public View getInputKey(final int i) {
		int height = DensityUtil.dip2px(this, 43);
		LayoutParams lp = new LayoutParams(0, height);
		lp.weight = 1;
		Button b = new Button(this);
		b.setTextColor(Colors.TEXT_COLOR_IMPORTANT_BEST);
		b.setGravity(Gravity.CENTER);
		b.setBackgroundDrawable(new NormalRectangleSelector(this));
		// Codes 0 to 9 show the digit in a larger font; -1 and 10 show text labels. Any other
		// value leaves a blank button.
		if (i < 10 && i >= 0) {
			b.setText("" + i);
			b.setTextSize(24);
		} else if (i == -1) {
			b.setText("删除");
			b.setTextSize(18);
		} else if (i == 10) {
			b.setText("清空");
			b.setTextSize(18);
		}
		b.setLayoutParams(lp);
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyClick(i);
			}
		});
		return b;
	}

	/**
	 * Key codes: 0 to 9 append a digit, -1 removes the last one, and 10 clears everything. After
	 * every key, the six boxes are redrawn from mSmsCode, with filled boxes getting the theme
	 * border.
	 */
	public void onKeyClick(int i) {
		// Digits are appended with no cap. Only the first six are drawn, and input past six never
		// matches the length check below.
		if (i < 10 && i >= 0) {
			mSmsCode.append(i);
		} else if (i == -1) {
			if (mSmsCode.length() > 0) {
				mSmsCode.deleteCharAt(mSmsCode.length() - 1);
			}
		} else if (i == 10) {
			if (mSmsCode.length() > 0) {
				mSmsCode.delete(0, mSmsCode.length());
			}
		}
		for (int f = 0; f < 6; f++) {
			if (f < mSmsCode.length()) {
				mPwds[f].setText("" + mSmsCode.charAt(f));
				mPwdLayout[f].setBackgroundDrawable(new StrokenThemeRadius2(
						this));
			} else {
				mPwds[f].setText("");
				mPwdLayout[f]
						.setBackgroundDrawable(new StrokenGrayRadius2(this));
			}
		}
		// Reaching exactly six digits submits the payment at once, starting with a fresh tn
		// request.
		if (mSmsCode.length() == 6) {
			getMsgTn = false;
			getPreposeTn();
		}
	}

	/**
	 * 获取输入框
	 */
	public void getInputPwd(ViewGroup parent, int i) {
		// Each box is a 46dp gray-bordered frame with 5dp side margins; the digit text is centered
		// inside it.
		mPwdLayout[i] = new FrameLayout(this);
		LayoutParams lp = new LayoutParams(DensityUtil.dip2px(this, 46),
				DensityUtil.dip2px(this, 46));
		lp.setMargins(DensityUtil.dip2px(this, 5), 0,
				DensityUtil.dip2px(this, 5), 0);

		mPwdLayout[i].setBackgroundDrawable(new StrokenGrayRadius2(this));
		mPwdLayout[i].setLayoutParams(lp);

		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp1.gravity = Gravity.CENTER;
		mPwds[i] = new TextView(this);
		mPwds[i].setTextSize(30);
		mPwds[i].setTextColor(Colors.TEXT_COLOR_COMMON);
		mPwds[i].getPaint().setFakeBoldText(true);
		mPwds[i].setLayoutParams(lp1);

		mPwdLayout[i].addView(mPwds[i]);

		parent.addView(mPwdLayout[i]);
	}

	@Override
	public void doFinish() {
		// Runs the parent's doFinish steps before closing the activity.
		super.doFinish();
		finish();
	}

}
