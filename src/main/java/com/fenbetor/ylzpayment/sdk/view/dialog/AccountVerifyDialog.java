/*
 * Shows a full-screen dialog in which the user enters an SMS code sent to the bound phone, and
 * then checks whether the account's payment rights need raising before the result is returned. The
 * constructor builds the view tree in code through setDialogLayout and then wires the buttons in
 * bind. showDialog fills the phone and merchant text from bindMsgMap and starts the resend
 * countdown. Network calls run on worker threads, and their results reach the UI through sendMsg
 * and handleMessage, keyed by codes 93 to 99. bindMsgMap is the shared request state: each step
 * adds keys that later requests read, and results go to the caller through ActivityCallBack.
 */
package com.fenbetor.ylzpayment.sdk.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenbetor.ylzpayment.sdk.activity.ActivityCallBack;
import com.fenbetor.ylzpayment.sdk.drawable.selector.NormalRightButtonSelector;
import com.fenbetor.ylzpayment.sdk.drawable.shape.DialogBgShape;
import com.fenbetor.ylzpayment.sdk.drawable.shape.GrayBorderShape;
import com.fenbetor.ylzpayment.sdk.exception.YlzHttpException;
import com.fenbetor.ylzpayment.sdk.util.ColorString;
import com.fenbetor.ylzpayment.sdk.util.CommonErrorCode;
import com.fenbetor.ylzpayment.sdk.util.CommonUtil;
import com.fenbetor.ylzpay.utils.DensityUtil;
import com.fenbetor.ylzpayment.sdk.util.GlobalNames;
import com.fenbetor.ylzpayment.sdk.util.HttpUtil;
import com.fenbetor.ylzpayment.sdk.util.PasswordTool;
import com.fenbetor.ylzpayment.sdk.util.RandomStrUtil;
import com.fenbetor.ylzpayment.sdk.util.ResourceUtil;
import com.fenbetor.ylzpayment.sdk.view.NormalTitleBarView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements Handler.Callback so that handler, built with this as its callback, routes every
 * message posted by sendMsg into handleMessage.
 */
public class AccountVerifyDialog extends BaseDialog implements Handler.Callback {

	@Override
	public boolean handleMessage(Message message) {
		// The type of obj depends on the code: 93 carries the parsed getOpenId response Map, 94
		// and 99 the raw JSON string, and 95 to 98 text.
		switch (message.what) {
		case 93:// 需要提升支付权限
			if (upUsercertOrTPwdDialog == null) {
				// Created lazily and then reused, so repeated rights failures show the same dialog
				// instance.
				upUsercertOrTPwdDialog = new UpUsercertOrTPwdDialog(getContext(), activityCallBack);
			}
			// It gets the same bindMsgMap, which by now holds the openId and rightErrorCode put by
			// NeedJumpUpUsercertPrTPwdThread.
			upUsercertOrTPwdDialog.setPayOrderMap(getBindMsgMap());
			upUsercertOrTPwdDialog.showDialog((Map) message.obj, null);
			showToast("操作成功!但需要提升支付权限");
			break;
		case 94:// 验证通过
			// Stored before the check thread starts, because that thread reads serverReturnString
			// to recover openId and returns it as the result.
			serverReturnString = (String) message.obj;
			needJumpUpUsercertPrTPwd();
			break;
		case 95:// 开始倒计时
			// Restarts the countdown, which re-reads the lockSecond that the resend thread has
			// just put into bindMsgMap.
			setSMSButton();
			break;
		case 96:// 更新倒计时
			sendCodeBt.setText(message.obj.toString());
			break;
		case 97:// 倒计时结束
			// The only place the send button is re-enabled; setSMSButton disables it.
			sendCodeBt.setClickable(true);
			sendCodeBt.setText(message.obj.toString());
			break;
		case 98:// 提示信息
			showToast((String) message.obj);
			break;
		case 99:// 返回结果
			// Hands the raw getOpenId response to the caller with status 1; this branch does not
			// hide the dialog.
			activityCallBack.onActivityCallBack(CommonUtil.callBackMap("1", (String) message.obj));
			break;
		default:
			break;
		}
		// Returning false lets the Handler also run its own handleMessage after this one.
		return false;
	}

	/**
	 * Carries mobilePhone and mName for display, and collects type, lockSecond, verCode, openId
	 * and rightErrorCode as the flow goes on; the worker threads put into it without null checks,
	 * so it must be set before reSendSms or getOpenId.
	 */
	private Map<String, String> bindMsgMap;
	/**
	 * Raw JSON of the accepted getOpenId response; written in case 94 and read by
	 * NeedJumpUpUsercertPrTPwdThread.
	 */
	public String serverReturnString;

	public Map<String, String> getBindMsgMap() {
		return bindMsgMap;
	}

	public void setBindMsgMap(Map<String, String> bindMsgMap) {
		this.bindMsgMap = bindMsgMap;
	}

	/**
	 * Created during construction, so it uses the constructing thread's Looper, and every posted
	 * message is handled on that thread.
	 */
	private Handler handler = new Handler(this);
	/**
	 * Countdown timer; each setSMSButton call cancels the previous one and replaces it.
	 */
	private Timer timer;

	private UpUsercertOrTPwdDialog upUsercertOrTPwdDialog;

	private ActivityCallBack activityCallBack;

	/**
	 * Order matters here: setDefaultParam creates the views through
	 * setContentView(setDialogLayout()), and bind needs those views to attach its listeners.
	 */
	public AccountVerifyDialog(Context context, ActivityCallBack activityCallBack) {
		super(context);
		this.activityCallBack = activityCallBack;
		setDefaultParam();
		bind();
	}

	private void setDefaultParam() {
		// Must come before setContentView, because Android throws when a window feature is
		// requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		setContentView(setDialogLayout());
		setCanceledOnTouchOutside(false);
		// Together with the key listener below, this keeps the dialog open until back() or a
		// result; outside taps and the default back cancel do nothing.
		setCancelable(false);

		GradientDrawable drawable = new GradientDrawable();
		// Fully transparent window background, so only the DialogBgShape drawn by the layout is
		// visible.
		drawable.setColor(Color.parseColor("#00000000"));
		getWindow().setBackgroundDrawable(drawable);

		WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		// Asks for the display's full pixel width and height, making the window cover the screen.
		layoutparams.width = displaymetrics.widthPixels;
		layoutparams.height = displaymetrics.heightPixels;

		setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean ret = false;

				// Back is consumed on both DOWN and UP so the system never acts on it, and back()
				// runs only on UP, once per press.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					ret = true;
					if (event.getAction() == KeyEvent.ACTION_UP)
						back();
				}
				return ret;
			}
		});
	}

	private void bind() {
		// setDialogLayout has created all of these views by the time bind runs, so in this flow
		// every null check passes.
		if (titleLL != null)
			titleLL.setBackOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					back();
				}
			});

		if (sendCodeBt != null)
			sendCodeBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reSendSms();
				}
			});

		if (verifyBt != null)
			verifyBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only an empty code is rejected here; any non-empty text goes to the server,
					// which does the real check.
					if (code.getText().toString() == null || "".equals(code.getText().toString())) {
						showToast("验证码不能为空");
					}else{
						getOpenId();
					}
				}
			});

		if (introLL != null)
			introLL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (activityCallBack != null) {
						Map<String, String> extras = new HashMap<String, String>();
						extras.put("type", "2");
						extras.put("url", GlobalNames.mainPage);
					}
				}
			});
	}

	/**
	 * Hides rather than dismisses, so the view tree and fields survive for a later showDialog, and
	 * then reports a user-cancel error with status 1.
	 */
	public void back() {
		hideDialog();
		activityCallBack.onActivityCallBack(CommonUtil.callBackMap("1",
				CommonUtil.responStr(CommonErrorCode.userCancel, CommonErrorCode.errorMsg.get(CommonErrorCode.userCancel))));
	}

	/**
	 * Countdown length in seconds: lockSecond from the server when it parses, otherwise
	 * GlobalNames.verificationCodeDelay. Gson reads JSON numbers as Double, so a lockSecond of 60
	 * is stored as "60.0", and splitting on the dot leaves "60". A missing key, the text "null" or
	 * any other unparseable value ends in the empty catch and keeps the default.
	 */
	public int getCodeDelay() {
		int codeTime = GlobalNames.verificationCodeDelay;
		if (null != bindMsgMap) {
			try {
				codeTime = Integer.parseInt(bindMsgMap.get("lockSecond")
						.split("[.]")[0]);
			} catch (Exception e) {
			}
		}
		return codeTime;
	}

	/**
	 * Called on the handler's thread from showDialog and case 95. Disables the send button and
	 * ticks once per second, starting at once. With a delay of 60, the label runs from 60 down to
	 * 0 over 61 ticks. The next tick, about 61 s after the start, posts 97 to re-enable the button
	 * and cancels the timer.
	 */
	public void setSMSButton() {
		sendCodeBt.setClickable(false);
		sendMsg(96, "发送验证码");

		// Cancelling the old timer first keeps two countdowns from writing to the button at the
		// same time.
		if (timer != null) timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			// Read once when the task is created, so a later change to lockSecond takes effect
			// only at the next setSMSButton call.
			private int count = getCodeDelay();

			@Override
			public void run() {
				// A TimerTask runs on the Timer's own thread, so each label change goes through
				// sendMsg instead of touching the button directly.
				if (count >= 0) {
					sendMsg(96, (count--)
							+ "秒后重发");
				} else {
					sendMsg(97, "发送验证码");
					timer.cancel();
				}
			}
		}, 0, 1000);
	}

	/**
	 * Shows the phone number masked by CommonUtil.displayByAsterisk and the merchant name, falling
	 * back to 合作商 when mName is absent. The countdown starts at once, so the send button is
	 * disabled for the whole delay right after the dialog appears.
	 */
	public void showDialog() {
		if (bindMsgMap != null) {
			phone.setText(bindMsgMap.get("mobilePhone") == null ? "" : CommonUtil.displayByAsterisk(bindMsgMap.get("mobilePhone"), 4));
			introMer.setText(bindMsgMap.get("mName") == null ? "合作商" : bindMsgMap.get("mName"));
		}

		setSMSButton();
		show();
	}

	public void hideDialog() {
		hide();
	}

	/**
	 * Bridge from the worker and timer threads to the handler's thread; handleMessage chooses the
	 * action from code.
	 */
	private void sendMsg(int code, Object msg) {
		Message message = new Message();
		message.what = code;
		message.obj = msg;
		handler.sendMessage(message);
	}

	TextView phoneLabel;
	TextView phone;
	TextView codeLabel;
	EditText code;
	TextView introMer;
	Button sendCodeBt;
	Button verifyBt;

	LinearLayout mainLayout;
	LinearLayout introLL;
	NormalTitleBarView titleLL;
	ScrollView mainSV;

	/**
	 * Shows progress, then asks for a new SMS on a worker thread; the thread hides the progress
	 * again on every path.
	 */
	public void reSendSms() {
		waitDialog.showProgressDialog("请稍后");
		new reSendSmsTh().start();
	}

	class reSendSmsTh extends Thread {

		@Override
		public void run() {
			try {
				Gson gson = new Gson();

				// 获取随机串
				String randomStr = RandomStrUtil.getRandomString(20);

				// 构建发送验证码的map
				bindMsgMap.put("type", "006");
				// type 006 is put into the shared bindMsgMap itself, and nothing here removes it,
				// so it stays in the map for the later getOpenId request. The same random string
				// is used to build the request and in the post.
				String content = gson.toJson(CommonUtil.getRequestBindMap(bindMsgMap, "sendSMS", randomStr));
				// 发送验证码
				String responseStr = HttpUtil.sendHttpPost(content, GlobalNames.serverRoot, randomStr);
				// 解析服务器返回结果
				Map<String, Object> returnMap = gson.fromJson(responseStr, Map.class);
				// Only a success errorcode is read for entity.lockSecond; any other code shows the
				// server message and does not restart the countdown.
				if (GlobalNames.successCode.equals(returnMap.get("errorcode"))) {
					Map<String, Object> rtnEntity = (Map<String, Object>) returnMap.get("entity");
					// Stored as text. A numeric value comes from Gson as a Double such as 60.0,
					// which getCodeDelay trims. A missing key stores "null", which getCodeDelay
					// turns back into the default.
					bindMsgMap.put("lockSecond", rtnEntity.get("lockSecond") + "");
					sendMsg(95,
							returnMap.get("message"));
				} else {
					sendMsg(98,
							returnMap.get("message"));
				}
			} catch (YlzHttpException e) {
				// Any failure, including a null bindMsgMap or a missing entity, ends here as a
				// toast of the exception message.
				sendMsg(98, e.getMessage());
			} catch (Exception e) {
				sendMsg(98, e.getMessage());
			}
			// Reached on every path, because none of the catches return.
			waitDialog.hideProgressDialog();
		}

	}

	/**
	 * Sends the typed code to the server on a worker thread, with progress shown until the thread
	 * finishes.
	 */
	public void getOpenId() {
		waitDialog.showProgressDialog("请稍后");
		new GetOpenIdThread().start();
	}

	class GetOpenIdThread extends Thread {

		@Override
		public void run() {
			try {
				PasswordTool addPPTool = new PasswordTool();
				Map<String, String> bindMap = getBindMsgMap();
				// The user's code goes into the shared map as verCode and is read from the
				// EditText on this worker thread.
				bindMap.put("verCode", code.getText().toString());
				Gson gson = new Gson();
				// 获取随机串
				String randomStr = RandomStrUtil.getRandomString(20);

				// 提交验证码
				String responseStr = HttpUtil.sendHttpPost(gson.toJson(CommonUtil.getRequestBindMap(bindMap, "getOpenId", randomStr)), GlobalNames.serverRoot,
						randomStr);
				// 解析服务器返回结果
				Map<String, Object> returnMap = gson.fromJson(responseStr, Map.class);
				// On success the progress is hidden and the thread returns early, so the hide at
				// the end does not run twice. The raw response, not the parsed map, goes to case
				// 94.
				if (GlobalNames.successCode.equals(returnMap.get("errorcode"))) {
					waitDialog.hideProgressDialog();
					sendMsg(94, responseStr);
					return;
				} else {
					sendMsg(98, returnMap.get("message"));
				}
			} catch (YlzHttpException e) {
				sendMsg(98, e.getMessage());
			} catch (Exception e) {
				sendMsg(98, e.getMessage());
			}
			waitDialog.hideProgressDialog();
		}
	}

	/**
	 * Started from case 94 once the code is accepted; it sends a hasUcOrPd request carrying the
	 * new openId to decide whether the upgrade dialog opens before the result is returned.
	 */
	public void needJumpUpUsercertPrTPwd() {
		waitDialog.showProgressDialog("请稍后");
		new NeedJumpUpUsercertPrTPwdThread().start();
	}

	class NeedJumpUpUsercertPrTPwdThread extends Thread {

		@Override
		public void run() {
			try {

				PasswordTool addPPTool = new PasswordTool();
				Gson gson = new Gson();

				// 获取随机串
				String randomStr = RandomStrUtil.getRandomString(20);
				// 构建是否满足操作需求的请求
				Map<String, Object> returnMap = gson.fromJson(serverReturnString, Map.class);
				Map<String, String> bindMap = getBindMsgMap();
				
				bindMap.put("openId", (String) ((Map<String, Object>) returnMap.get("entity")).get("openId"));
				String reMapString = gson.toJson(CommonUtil.getRequestPayRightMap(bindMap, "hasUcOrPd", randomStr));

				String responseStr = HttpUtil.sendHttpPost(reMapString, GlobalNames.serverRoot, randomStr);

				Map<String, Object> reMap = gson.fromJson(responseStr, Map.class);

				// Three outcomes: success and any unexpected errorcode both return the getOpenId
				// response through 99, and only payNoPayRight turns to 93. The exceptions below
				// also fall back to 99, so a failed check never withholds the result.
				if (GlobalNames.successCode.equals(reMap.get("errorcode"))) {
					sendMsg(99,
							serverReturnString);
				} else if (GlobalNames.payNoPayRight.equals(reMap.get("errorcode"))) {
					// entity.type from the rights response is kept in bindMsgMap as
					// rightErrorCode, and case 93 passes that map to the upgrade dialog as its
					// pay-order map.
					getBindMsgMap().put("rightErrorCode", (String) ((Map<String, Object>) reMap.get("entity")).get("type"));
					// Passes returnMap, the parsed getOpenId response and not reMap, as the map
					// the upgrade dialog shows.
					sendMsg(93,
							returnMap);
				} else {
					sendMsg(99,
							serverReturnString);
				}
			} catch (YlzHttpException e) {
				sendMsg(99,
						serverReturnString);
			} catch (Exception e) {
				sendMsg(99,
						serverReturnString);
			}

			waitDialog.hideProgressDialog();
		}

	}

	/**
	 * Builds the whole view tree in code: a root LinearLayout holds a ScrollView, whose vertical
	 * mainLayout stacks the title bar, the phone row, the code row with its send button, the intro
	 * block and the confirm button. Views used elsewhere are kept in fields. It runs inside the
	 * constructor, before bind.
	 */
	private View setDialogLayout() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				0, 0);

		LinearLayout mainLL = new LinearLayout(getContext());
		layoutParams.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
		layoutParams.height = android.view.ViewGroup.LayoutParams.FILL_PARENT;
		mainLL.setLayoutParams(layoutParams);

		mainSV = new ScrollView(getContext());
		LinearLayout.LayoutParams sclParam = new LinearLayout.LayoutParams(0, 0);
		sclParam.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
		sclParam.height = android.view.ViewGroup.LayoutParams.FILL_PARENT;
		mainSV.setBackgroundDrawable(new DialogBgShape(getContext()));
		mainSV.setLayoutParams(sclParam);

		mainLayout = new LinearLayout(getContext());
		// sclParam is the same object already given to mainSV, so both views share one
		// LayoutParams instance.
		sclParam.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
		sclParam.height = android.view.ViewGroup.LayoutParams.FILL_PARENT;
		mainLayout.setLayoutParams(sclParam);
		mainLayout.setBackgroundDrawable(new DialogBgShape(getContext()));
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		{// tital
			HashMap<String, Object> titleMap = new HashMap<String, Object>();
			titleMap.put("title", "健康通-授权信息验证");

			titleLL = new NormalTitleBarView(getContext(), titleMap);
		}

		LinearLayout inputBaseLL = new LinearLayout(getContext());
		{// 基本信息
			{// layoutParams
				LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
						0, 0);
				layParams.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
				layParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
				// Margins are given in dp and converted to pixels for the current screen density.
				layParams.leftMargin = DensityUtil.dip2px(getContext(), 10);
				layParams.rightMargin = DensityUtil.dip2px(getContext(), 10);
				layParams.topMargin = DensityUtil.dip2px(getContext(), 15);

				inputBaseLL.setLayoutParams(layParams);
			}
			inputBaseLL.setBackgroundDrawable(new GrayBorderShape(getContext()));
			inputBaseLL.setOrientation(LinearLayout.VERTICAL);

			{// 电话号
				{// phoneLLayoutParams
					LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
							0, 0);
					layParams.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
					layParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
					layParams.gravity = Gravity.CENTER;

					LinearLayout phoneLL = new LinearLayout(getContext());
					phoneLL.setLayoutParams(layParams);
					phoneLL.setOrientation(LinearLayout.HORIZONTAL);

					{// 电话label
						phoneLabel = new TextView(getContext());
						LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(
								0, 0);
						// Both labels are fixed at 70dp, so the phone row and the code row line
						// up.
						phoneParams.width = DensityUtil
								.dip2px(getContext(),70);
						phoneParams.height = android.view.ViewGroup.LayoutParams.FILL_PARENT;
						phoneLabel.setLayoutParams(phoneParams);
						phoneLabel.setGravity(Gravity.RIGHT
								| Gravity.CENTER_VERTICAL);
						phoneLabel.setTextColor(Color.parseColor("#595959"));
						phoneLabel.setTextSize(15);
						phoneLabel.setText("手机号");
					}
					{// 电话
						phone = new TextView(getContext());
						LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(
								0, 0);
						phoneParams.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
						phoneParams.height = DensityUtil.dip2px(getContext(),50);
						phone.setLayoutParams(phoneParams);
						phone.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						phone.setTextColor(Color.parseColor("#595959"));
						phone.setPadding(DensityUtil.dip2px(getContext(), 5), 0, 0, 0);
						phone.setTextSize(15);
						phone.setText("");
					}

					phoneLL.addView(phoneLabel);
					phoneLL.addView(phone);

					inputBaseLL.addView(phoneLL);
				}
			}
		}

		LinearLayout codeLL = new LinearLayout(getContext());
		{// 验证码
			{// layoutParams
				LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
						0, 0);
				layParams.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
				layParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
				layParams.topMargin = DensityUtil.dip2px(getContext(), 15);
				layParams.leftMargin = DensityUtil.dip2px(getContext(), 10);
				layParams.rightMargin = DensityUtil.dip2px(getContext(), 10);

				codeLL.setLayoutParams(layParams);
			}
			codeLL.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout codeInputLL = new LinearLayout(getContext());
			{// 输入验证码
				{// codeInputLLLayoutParams
					LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
							0, 0);
					layParams.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
					layParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
					// Weight 1 lets the input share the row with the send button, which is fixed
					// at 100dp plus a 10dp margin.
					layParams.weight = 1;

					codeInputLL.setLayoutParams(layParams);
				}

				codeInputLL.setBackgroundDrawable(new GrayBorderShape(getContext()));
				codeInputLL.setOrientation(LinearLayout.VERTICAL);

				{// 验证码输入
					{// codeLLayoutParams
						LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
								0, 0);
						layParams.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
						layParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

						LinearLayout codeRowLL = new LinearLayout(getContext());
						codeRowLL.setLayoutParams(layParams);
						codeRowLL.setOrientation(LinearLayout.HORIZONTAL);

						{// 验证码label
							codeLabel = new TextView(getContext());
							LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(
									0, 0);
							phoneParams.width = DensityUtil.dip2px(
									getContext(), 70);
							phoneParams.height = android.view.ViewGroup.LayoutParams.FILL_PARENT;
							codeLabel.setLayoutParams(phoneParams);
							codeLabel.setGravity(Gravity.RIGHT
									| Gravity.CENTER_VERTICAL);
							codeLabel.setTextColor(Color.parseColor("#595959"));
							codeLabel.setTextSize(15);
							codeLabel.setText("验证码");
						}
						{// 验证码输入框
							code = new EditText(getContext());
							LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(
									0, 0);
							phoneParams.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
							phoneParams.height = DensityUtil.dip2px(getContext(),50);
							code.setLayoutParams(phoneParams);
							code.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
							code.setTextColor(Color.parseColor("#595959"));
							code.setPadding(DensityUtil.dip2px(getContext(), 5), 0, 0, 0);
							// Has no background of its own, so the grey border of codeInputLL is
							// the only frame around the input.
							code.setBackgroundDrawable(null);
							code.setTextSize(15);
							code.setHint("请输入验证码");
							code.setHintTextColor(Color.parseColor("#9f9f9f"));
						}

						codeRowLL.addView(codeLabel);
						codeRowLL.addView(code);

						codeInputLL.addView(codeRowLL);
					}
				}
			}

			{// 发送验证码
				sendCodeBt = new Button(getContext());
				LinearLayout.LayoutParams btParams = new LinearLayout.LayoutParams(
						0, 0);
				btParams.width = DensityUtil.dip2px(getContext(), 100);
				btParams.height = DensityUtil.dip2px(getContext(), 50);
				btParams.leftMargin = DensityUtil.dip2px(getContext(), 10);

				sendCodeBt.setLayoutParams(btParams);
				sendCodeBt
						.setBackgroundDrawable(new NormalRightButtonSelector(
								getContext()));
				sendCodeBt.setText("发送验证码");
				sendCodeBt.setTextColor(Color.parseColor("#ffffff"));
			}

			codeLL.addView(codeInputLL);
			codeLL.addView(sendCodeBt);
		}

		{// intro
			{// layoutParams
				LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(0,
						0);
				layParams.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
				layParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
				layParams.topMargin = DensityUtil.dip2px(getContext(), 15);
				layParams.leftMargin = DensityUtil.dip2px(getContext(), 10);
				layParams.rightMargin = DensityUtil.dip2px(getContext(), 10);

				introLL = new LinearLayout(getContext());
				introLL.setLayoutParams(layParams);
			}
			introLL.setOrientation(LinearLayout.VERTICAL);

			{// 说明
				{// layoutParams
					LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
							0, 0);
					layParams.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
					layParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

					LinearLayout noticeLL = new LinearLayout(getContext());
					noticeLL.setLayoutParams(layParams);
					noticeLL.setGravity(Gravity.CENTER_VERTICAL);
					noticeLL.setOrientation(LinearLayout.HORIZONTAL);

					ImageView noticeImage = new ImageView(getContext());
					{// 帮助图标
						LinearLayout.LayoutParams image = new LinearLayout.LayoutParams(
								0, 0);
						image.width = DensityUtil.dip2px(getContext(), 15);
						image.height = DensityUtil.dip2px(getContext(), 15);
						noticeImage.setLayoutParams(image);
						// The icon is read as a stream from the SDK package path instead of
						// Android resources. The finally block closes the stream even if decoding
						// throws, and errors on close are ignored.
						InputStream helpStream = new ResourceUtil()
								.getResource(GlobalNames.packageURL
										+ "/res/sdk_help.png");
						try {
							noticeImage.setImageBitmap(BitmapFactory
									.decodeStream(helpStream));
						} finally {
							if (helpStream != null) {
								try {
									helpStream.close();
								} catch (IOException e) {
								}
							}
						}
					}

					TextView noticeText = new TextView(getContext());
					{// 说明label
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								0, 0);
						params.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
						params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
						params.leftMargin = DensityUtil.dip2px(getContext(), 5);
						noticeText.setLayoutParams(params);
						noticeText.setTextColor(Color.parseColor(ColorString.theme));
						noticeText.setTextSize(16);
						noticeText.setText("说明:");
					}

					{// (点击进入健康通官网)label
						TextView kh_label = new TextView(getContext());
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								0, 0);
						params.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
						params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
						kh_label.setLayoutParams(params);
						kh_label.setGravity(Gravity.BOTTOM);
						kh_label.setTextColor(Color.parseColor(ColorString.theme));
						kh_label.setTextSize(12);
						kh_label.setText("(点击进入健康通官网)");
					}

					// 构造说明
					noticeLL.addView(noticeImage);
					noticeLL.addView(noticeText);

					LinearLayout infoLL = new LinearLayout(getContext());
					{// intro
						{// infoLayoutParams
							LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(
									0, 0);
							infoParams.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
							infoParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

							infoLL.setLayoutParams(infoParams);
							infoLL.setGravity(Gravity.CENTER_VERTICAL);
							infoLL.setOrientation(LinearLayout.HORIZONTAL);
						}

						TextView infoView = new TextView(getContext());
						{// 通过该授权页面,
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									0, 0);
							params.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
							params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
							infoView.setLayoutParams(params);
							infoView.setTextColor(Color.parseColor(ColorString.black));
							infoView.setText("通过该授权页面,");
						}

						{// 合作商
							// Merchant-name slot between the two fixed sentences; showDialog fills
							// it from mName.
							introMer = new TextView(getContext());
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									0, 0);
							params.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
							params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
							introMer.setLayoutParams(params);
							introMer.setTextColor(Color.parseColor(ColorString.black));
							introMer.setText("");
						}

						TextView info2View = new TextView(getContext());
						{// 将获取健康通账户部分使用权限
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									0, 0);
							params.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
							params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
							info2View.setLayoutParams(params);
							info2View.setTextColor(Color.parseColor(ColorString.black));
							info2View.setText("将获取健康通账户部分使用权限");
						}

						infoLL.addView(infoView);
						infoLL.addView(introMer);
						infoLL.addView(info2View);
					}

					introLL.addView(noticeLL);
					introLL.addView(infoLL);
				}
			}
		}

		{// 确定按钮
			verifyBt = new Button(getContext());
			LinearLayout.LayoutParams btParams = new LinearLayout.LayoutParams(
					0, 0);
			btParams.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
			btParams.height = DensityUtil.dip2px(getContext(), 50);
			btParams.topMargin = DensityUtil.dip2px(getContext(), 30);
			btParams.leftMargin = DensityUtil.dip2px(getContext(), 50);
			btParams.rightMargin = DensityUtil.dip2px(getContext(), 50);

			verifyBt.setLayoutParams(btParams);
			verifyBt.setBackgroundDrawable(new NormalRightButtonSelector(
					getContext()));
			verifyBt.setText("确定");
			verifyBt.setTextColor(Color.parseColor("#ffffff"));
		}

		// The order of addView calls sets the top-to-bottom order on screen.
		mainLayout.addView(titleLL);
		mainLayout.addView(inputBaseLL);
		mainLayout.addView(codeLL);
		mainLayout.addView(introLL);
		mainLayout.addView(verifyBt);

		// A ScrollView takes only one child, so all content is grouped in mainLayout first.
		mainSV.addView(mainLayout);

		mainLL.addView(mainSV);

		return mainLL;
	}
}
