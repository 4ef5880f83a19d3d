/*
 * Runs a phone-account registration screen as a full-screen dialog that the user cannot dismiss by
 * touching outside it, builds every view in code, and reports the outcome to an ActivityCallBack.
 * Before showDialog, the caller hands over a string map with setBindMsgMap. Request threads read
 * that same map and add keys to it (type, lockSecond, verCode, userPwd, openId, rightErrorCode),
 * then post their results back through a Handler as integer message codes. Registration runs as a
 * chain: field checks, a getOpenId request, saving the raw reply, a hasUcOrPd rights query, and
 * then either a final callback or a second dialog for raising pay rights. Resending the SMS code
 * is a separate request, and on success it restarts a one-second countdown Timer on the send
 * button.
 */
package com.fenbetor.ylzpayment.sdk.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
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

/**电子账户开通(注册)的Dialog*/
public class AccountOpenDialog extends BaseDialog implements Handler.Callback{

	/**
	 * Receives the user-cancel result, the final registration result and the help-link request,
	 * each as a string map.
	 */
	private ActivityCallBack activityCallBack;
	/**
	 * Created while the field initialisers run, so it is bound to the Looper of the thread that
	 * constructs the dialog. Worker threads and the Timer thread post through sendMsg, so every
	 * view change and callback in handleMessage runs on that one thread.
	 */
	private Handler handler = new Handler(this);
	/**
	 * The view fields below are filled in by setDialogLayout during construction, and bind depends
	 * on those references already being set.
	 */
	LinearLayout mainLayout;
	NormalTitleBarView titleLL;
	/**验证码倒计时类*/
	private Timer timer;
	/**手机号*/
	TextView phone;
	/**密码*/
	EditText pwd;
	/**再次输入密码*/
	EditText pwdRe;
	/**验证码*/
	EditText code;
	ScrollView mainSV;
	LinearLayout introLL;
	Button verifyBt;
	/**发送按钮*/
	Button sendCodeBt;
	
	TextView phoneLabel;
	TextView pwdLabel;
	TextView pwdReLabel;
	TextView codeLabel;
	
	/**保存服务器返回的所有信息*/
	public String serverReturnString;
	/**存储绑定信息*/
	private Map<String,String> bindMsgMap;
	
	/**需要提升支付权限时,显示该dialog*/
	private UpUsercertOrTPwdDialog upUsercertOrTPwdDialog;
	
	
	/**
	 * The order matters: setDefaultParam builds the views through setDialogLayout, and only then
	 * can bind attach listeners. bind null-checks each view, so calling it first would leave every
	 * button without a listener and raise no error.
	 */
	public AccountOpenDialog(Context context, ActivityCallBack activityCallBack) {
		super(context);
		this.activityCallBack = activityCallBack;
		setDefaultParam();
		bind();
	}
	
	/**设置默认的参数*/
	private void setDefaultParam(){
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		setContentView(setDialogLayout());//使用代码构建布局
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		GradientDrawable myGrad = new GradientDrawable();  
        // A fully transparent window background, so only the DialogBgShape drawn by the ScrollView
        // and the main layout is visible.
        myGrad.setColor(Color.parseColor("#00000000"));  
        getWindow().setBackgroundDrawable(myGrad);
        
        //窗口尺寸设为屏幕尺寸
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The display size in pixels, for example 1080 by 1920, is written into the window
		// attributes so the dialog is sized to the whole screen.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		lp.width = metrics.widthPixels; 
		lp.height = metrics.heightPixels;
		
		// Because setCancelable(false) stops the back key from closing the dialog, this listener
		// takes over the back key.
		setOnKeyListener(new OnKeyListener(){

			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				boolean b = false;
				// Returning true consumes both the down and the up event of the back key, and
				// back() runs only on ACTION_UP, so one press cancels exactly once.
				if(keyCode==KeyEvent.KEYCODE_BACK){
					b=true;
					if (event.getAction() == KeyEvent.ACTION_UP)
						back();
				}
				return b;
			}
			
		});
	}
	/**给予控件功能*/
	private void bind(){
		if(titleLL != null){
			titleLL.setBackOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The title bar's back control takes the same cancel path as the hardware back
					// key.
					back();
				}
			});
		}
		
		if(sendCodeBt != null){
			sendCodeBt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Resending goes through a worker thread; the countdown restarts only if the
					// server answers with the success code.
					reSendSms();
				}
			});
		}
		
		if(verifyBt != null){
			verifyBt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The checks stop at the first failure and toast only that message, in this
					// order: empty password, length, allowed characters, match with the repeat
					// field, empty code. Only when all five pass does getOpenId start the
					// registration request.
					if(pwd.getText().toString() == null || "".equals(pwd.getText().toString())){
						showToast("密码不能为空");
					}else if(!CommonUtil.validateLoginPwd(pwd.getText().toString())){
						showToast("密码长度不能短于6位");
					}else if(!CommonUtil.validateLoginPwdChar(pwd.getText().toString())){
						showToast("密码只能包含字母,数字和下划线");
					}else if(!pwd.getText().toString().equals(pwdRe.getText().toString())){
						showToast("两次输入密码不同");
					}else if(code.getText().toString() == null || "".equals(code.getText().toString())){
						showToast("验证码不能为空");
					}else{
						getOpenId();
					}
				}
			});
		}

		if(introLL != null){
			introLL.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Asks the host with type "2" to open GlobalNames.mainPage; the dialog itself
					// stays open.
					if(activityCallBack != null){
						Map<String, String> amap = new HashMap<String, String>();
						amap.put("type", "2");
						amap.put("url", GlobalNames.mainPage);
						activityCallBack.onActivityCallBack(amap);
					}
				}
			});
		}
	}
	
	/**用户取消,关闭并回调取消信息*/
	public void back(){
		// Only hides the window, keeping the instance and its views for a later showDialog. It
		// then reports result "1" with the user-cancel error code and that code's message.
		hideDialog();
		//回调信息
		if(activityCallBack != null){
			activityCallBack.onActivityCallBack(CommonUtil.callBackMap("1", CommonUtil.responStr(CommonErrorCode.userCancel,CommonErrorCode.errorMsg.get(CommonErrorCode.userCancel))));
		}
	}
	
	/**获取验证码倒计时秒数,取不到时使用默认值*/
	public int getCodeDelay(){
		int delay;
		if(bindMsgMap != null){
			try {
				// The value was stored as "" plus a number parsed by Gson, so 60 arrives as
				// "60.0"; splitting on the literal dot and taking part 0 gives 60. A missing key
				// (null.split throws NullPointerException) or non-numeric text falls into the
				// catch and uses the default.
				delay = Integer.parseInt((bindMsgMap.get("lockSecond").split("[.]"))[0]);
			} catch (Exception e) {
				delay = GlobalNames.verificationCodeDelay;
			};
		}else{
			delay = GlobalNames.verificationCodeDelay;
		}
		return delay;
	}
	
	/**设置短信按钮*/
	public void setSMSButton(){
		// Made unclickable first so no new send can start during the countdown; message 97 makes
		// it clickable again.
		sendCodeBt.setClickable(false);
		sendMsg(96,"发送验证码");
		// 更改发送按钮
		if (timer != null) timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			// Worked example for a delay of 60: ticks at 0s through 60s show 60 down to 0. At 61s
			// count is -1, so message 97 restores the label and clickability and the timer cancels
			// itself. Each tick runs on the Timer thread, so all text goes through sendMsg.
			private int count = getCodeDelay();
			@Override
			public void run() {
				if (count >= 0) {
					sendMsg(96,(count--) + "秒后重发");
				} else {
					sendMsg(97,"发送验证码");
					timer.cancel();
				}

			}
		}, 0, 1000);
	}
	/**传入绑定信息*/
	public void setBindMsgMap(Map<String,String> bindMsgMap){
		// Stores the reference it is given, so keys that request threads add also appear in the
		// caller's map.
		this.bindMsgMap = bindMsgMap;
	}
	/**获得开通电子户的Map*/
	public Map<String, String> getBindMsgMap(){
		return bindMsgMap;
	}
	/**显示Dialog*/
	public void showDialog(){
		// With no map, the phone field keeps its empty text and the countdown uses the default
		// delay.
		if(bindMsgMap != null){
			// The number is shown through displayByAsterisk with 4; a missing mobilePhone key
			// shows an empty field.
			phone.setText(bindMsgMap.get("mobilePhone") == null ? "" : CommonUtil.displayByAsterisk(bindMsgMap.get("mobilePhone"),4));
		}
		// The countdown starts as soon as the dialog is shown, so the send button begins disabled.
		setSMSButton();
		this.show();
	}
	/**隐藏Dialog**/
	public void hideDialog(){
		// hide() keeps the dialog and its field contents, so showDialog can show the same instance
		// again.
		this.hide();
	}
	
	/**给Handler发生信息*/
	private void sendMsg(int code,Object obj){
		// A new Message per call; obj holds a String or a Map depending on the code, and
		// handleMessage casts it to match.
		Message msg = new Message();
		msg.what =code;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
	/**Handler处理*/
	@Override
	public boolean handleMessage(Message msg) {
		// The codes are: 93 opens the pay-rights dialog, 94 saves the registration reply and
		// starts the rights query, 95 restarts the countdown, 96 sets the button label, 97
		// re-enables the button, 98 shows a toast, and 99 sends the final callback.
		switch (msg.what) {
		case 93:
			//需要提升支付权限,进入该界面
			if(upUsercertOrTPwdDialog == null){
				this.upUsercertOrTPwdDialog = new UpUsercertOrTPwdDialog(getContext(), activityCallBack);
			}
			/**将带有缺失权限类型的map传入upUsercertOrTPwdDialog*/
			this.upUsercertOrTPwdDialog.setPayOrderMap(getBindMsgMap());
			/**显示提升权限界面,同时传入注册返回的信息*/
			Map<String,String> resultMap = (Map<String,String>)msg.obj;
			// resultMap is the parsed registration reply; the bind map passed just above by then
			// also holds openId and rightErrorCode.
			this.upUsercertOrTPwdDialog.showDialog(resultMap,null);
			showToast("操作成功!但需要提升支付权限");
			break;
		case 94:
			//保存服务器返回的注册结果
			this.serverReturnString = (String)msg.obj;
			//进入下一步,检查是否需要提升支付权限
			needJumpUpUsercertPrTPwd();
			break;
		case 95:
			// Sent only after a successful resend has stored the new lockSecond, so the restarted
			// countdown uses the server's delay.
			setSMSButton();
			break;
		case 96: 
			sendCodeBt.setText(msg.obj.toString());
			break;
		case 97 :
			sendCodeBt.setClickable(true);
			sendCodeBt.setText(msg.obj.toString());
			break;
		case 98 :
			showToast((String)msg.obj);
			break;
		case 99:
			//回调信息
			activityCallBack.onActivityCallBack(CommonUtil.callBackMap("1", (String)msg.obj));
			break;
		default:
			break;
		}
		// Returning false lets the Handler also call its own handleMessage, which does nothing for
		// a plain Handler.
		return false;
	}
	/**再次发送验证码*/	
	public void reSendSms(){
		// The progress dialog is shown on the calling thread, and the worker hides it at the end
		// of run on every path.
		waitDialog.showProgressDialog("请稍后");
		new reSendSmsTh().start();
	}
	
	/**再次发送验证码进程*/
	class reSendSmsTh extends Thread{

		@Override
		public void run() {
			try {
				Gson gson = new Gson();
				// The same random string is passed both to the request builder and to
				// sendHttpPost.
				String randomStr = RandomStrUtil.getRandomString(20);
		    	// type "005" stays in the shared map afterwards, so later requests built from the
		    	// map carry it too.
		    	bindMsgMap.put("type", "005");
				String message = gson.toJson(CommonUtil.getRequestBindMap(bindMsgMap,"sendSMS",randomStr));
				String result = HttpUtil.sendHttpPost(message, GlobalNames.serverRoot,randomStr);
				// Gson parses into an untyped Map, where JSON numbers become Double; that is why
				// lockSecond needs trimming later.
				Map<String,Object> returnMap = gson.fromJson(result, Map.class);
				if(GlobalNames.successCode.equals(returnMap.get("errorcode"))){
					Map<String,Object> returnMap2 = (Map<String,Object>)returnMap.get("entity");
					bindMsgMap.put("lockSecond", "" + returnMap2.get("lockSecond"));
					// Message 95 ignores its obj, so the server message is not shown on success.
					sendMsg(95,returnMap.get("message"));
				}else{
					sendMsg(98,returnMap.get("message"));
				}
			} catch (YlzHttpException e) {
				// Both catch branches turn the exception message into a toast, so any failure
				// leaves the countdown untouched.
				sendMsg(98,e.getMessage());
			} catch (Exception e) {
				sendMsg(98,e.getMessage());
			}
			// Reached on every path, because both catches swallow their exception.
			waitDialog.hideProgressDialog();
		}
		
	}
	
	/**注册进程*/
	class GetOpenIdThread extends Thread{

		@Override
		public void run() {
			try {
				// Copies the entered code and the prefixed password into the shared map on this
				// worker thread, before the request is built from that map.
				PasswordTool passwordTool = new PasswordTool();
				//填写验证码
				bindMsgMap.put("verCode", code.getText().toString());
				//填写密码
				bindMsgMap.put("userPwd",passwordTool.getPwdWithPrefix(pwd.getText().toString()));
				Gson gson = new Gson();
				String randomStr = RandomStrUtil.getRandomString(20);
				// The request carries whatever keys the map holds at this point, including any
				// left by earlier resends.
				String clearText = gson.toJson(CommonUtil.getRequestBindMap(bindMsgMap, "getOpenId",randomStr));
				String content = HttpUtil.sendHttpPost(clearText, GlobalNames.serverRoot,randomStr);
				Map<String,String> tempMap = gson.fromJson(content,Map.class);
				// On success the progress dialog is hidden here and the early return skips the
				// hide at the end of run. Message 94 then shows a new progress dialog for the
				// rights query.
				if(GlobalNames.successCode.equals(tempMap.get("errorcode"))){
					waitDialog.hideProgressDialog();
					sendMsg(94,content);
					return;
				}else{
					// On a server error the message is toasted and the dialog stays open, so the
					// user can try again.
					sendMsg(98,tempMap.get("message"));
				}
			} catch (YlzHttpException e) {
				sendMsg(98,e.getMessage());
			} catch (Exception e) {
				sendMsg(98,e.getMessage());
			}
			waitDialog.hideProgressDialog();
		}
		
	}
	/**注册*/	
	public void getOpenId(){
		waitDialog.showProgressDialog("请稍后");
		new GetOpenIdThread().start();
	}
	
	/**注册成功后,查询是否需要提升支付权限*/
	class NeedJumpUpUsercertPrTPwdThread extends Thread{

		@Override
		public void run() {
			try {
					PasswordTool passwordTool = new PasswordTool();
					Gson gson = new Gson();
					String randomStr = RandomStrUtil.getRandomString(20);
					// The saved registration reply is parsed again, and entity.openId is copied
					// into the map for the rights request. A missing entity throws and falls into
					// the catch branches.
					Map<String,Object> needMsgReturnMap = gson.fromJson(serverReturnString,Map.class);
					getBindMsgMap().put("openId", (String)((Map)needMsgReturnMap.get("entity")).get("openId"));
					String clearText = gson.toJson(CommonUtil.getRequestPayRightMap(getBindMsgMap(), "hasUcOrPd",randomStr));
					String result = HttpUtil.sendHttpPost(clearText, GlobalNames.serverRoot,randomStr);
					Map<String,Object> resultMap = gson.fromJson(result, Map.class);
					// Three outcomes: success, or any code other than payNoPayRight, sends the
					// registration reply through 99; payNoPayRight records the missing right and
					// sends 93.
					if(GlobalNames.successCode.equals(resultMap.get("errorcode"))){
						sendMsg(99,serverReturnString);
					}else if(GlobalNames.payNoPayRight.equals(resultMap.get("errorcode"))){
						/**将缺少的权限类型加入绑定信息*/
						Map<String,Object> resultMap_entity = (Map<String,Object>)resultMap.get("entity");
						// entity.type is saved as rightErrorCode, which case 93 passes to the
						// upgrade dialog through getBindMsgMap.
						getBindMsgMap().put("rightErrorCode",(String)(resultMap_entity.get("type")));
						sendMsg(93,needMsgReturnMap);
					}else{
						sendMsg(99,serverReturnString);
					}
			} catch (YlzHttpException e) {
				// Registration has already succeeded at this point, so a failed rights query still
				// reports the registration reply through 99.
				sendMsg(99,serverReturnString);
			} catch (Exception e) {
				sendMsg(99,serverReturnString);
			}
			// Reached on every path, including the two that send 99 from the catch branches.
			waitDialog.hideProgressDialog();
		}
		
	}
	/**查询是否需要提升支付权限*/
	public void needJumpUpUsercertPrTPwd(){
		waitDialog.showProgressDialog("请稍后");
		new NeedJumpUpUsercertPrTPwdThread().start();
	}
	/**
	 * Builds this tree: root, then ScrollView, then a vertical main layout holding the title bar,
	 * the form box (phone, line, password, line, repeat), the code row, the help block and the
	 * register button. It is returned to setContentView.
	 */
	private View setDialogLayout(){
		/**根布局*/
		LinearLayout rooLayout;
		/**根布局参数*/
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(0,0);
		//根布局建立
		rooLayout = new LinearLayout(getContext());
		//根布局参数
		rootParams.width = LinearLayout.LayoutParams.FILL_PARENT;
		rootParams.height = LinearLayout.LayoutParams.FILL_PARENT;
		//根布局参数进入根布局
		rooLayout.setLayoutParams(rootParams);
		
		
		// The ScrollView wraps the whole form so the form can scroll when it is taller than the
		// window.
		mainSV = new ScrollView(getContext());
		LinearLayout.LayoutParams mainVSParams = new LinearLayout.LayoutParams(0,0);
		mainVSParams.width = LinearLayout.LayoutParams.FILL_PARENT;
		mainVSParams.height = LinearLayout.LayoutParams.FILL_PARENT;
		mainSV.setBackgroundDrawable(new DialogBgShape(getContext()));
		mainSV.setLayoutParams(mainVSParams);
		mainLayout = new LinearLayout(getContext());
		mainVSParams.width = LinearLayout.LayoutParams.FILL_PARENT;
		mainVSParams.height = LinearLayout.LayoutParams.FILL_PARENT;
		mainLayout.setLayoutParams(mainVSParams);
		
		mainLayout.setBackgroundDrawable(new DialogBgShape(getContext()));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		
		//标题栏
		HashMap<String,Object> titleMap = new HashMap<String,Object>();
		titleMap.put("title", "健康通-手机账号注册");
		// The title text is passed through the "title" map key; bind later hooks this bar's back
		// control.
		titleLL = new NormalTitleBarView(getContext(),titleMap);
		
		//表单盒子
		LinearLayout formBox = new LinearLayout(getContext());
		LinearLayout.LayoutParams formParams = new LinearLayout.LayoutParams(0,0);
		formParams.width = LinearLayout.LayoutParams.FILL_PARENT;
		formParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		formParams.leftMargin = DensityUtil.dip2px(getContext(), 10);
		formParams.rightMargin = DensityUtil.dip2px(getContext(), 10);
		formParams.topMargin  = DensityUtil.dip2px(getContext(), 15);
		formBox.setLayoutParams(formParams);
		formBox.setBackgroundDrawable(new GrayBorderShape(getContext()));
		formBox.setOrientation(LinearLayout.VERTICAL);
		
		//手机号码部分
		LinearLayout phoneBox = new LinearLayout(getContext());
		LinearLayout.LayoutParams phoneBoxParams = new LinearLayout.LayoutParams(0,0);
		phoneBoxParams.width = LinearLayout.LayoutParams.FILL_PARENT;
		phoneBoxParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		phoneBoxParams.gravity = Gravity.CENTER;
		phoneBox.setLayoutParams(phoneBoxParams);
		phoneBox.setOrientation(LinearLayout.HORIZONTAL);
		
		phoneLabel = new TextView(getContext());
		LinearLayout.LayoutParams phoneLabelParams = new LinearLayout.LayoutParams(0,0);
		// Every field label uses this same 70 width, so the four label columns line up.
		phoneLabelParams.width = DensityUtil.dip2px(getContext(), 70);
		phoneLabelParams.height = LinearLayout.LayoutParams.FILL_PARENT;
		phoneLabel.setLayoutParams(phoneLabelParams);
		phoneLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		phoneLabel.setTextColor(Color.parseColor("#595959"));
		phoneLabel.setTextSize(15);
		phoneLabel.setText("手机号");
		
		phone = new TextView(getContext());
		LinearLayout.LayoutParams PhoneParams = new LinearLayout.LayoutParams(0,0);
		PhoneParams.width = LinearLayout.LayoutParams.FILL_PARENT;
		PhoneParams.height = DensityUtil.dip2px(getContext(), 50);
		phone.setLayoutParams(PhoneParams);
		phone.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		phone.setTextColor(Color.parseColor("#595959"));
		phone.setPadding(DensityUtil.dip2px(getContext(), 5), 0, 0, 0);
		phone.setTextSize(15);
		phone.setText("");
		
		phoneBox.addView(phoneLabel);
		phoneBox.addView(phone);
		
		//间隔线
		View lineView1 = new View(getContext());
		LinearLayout.LayoutParams line1Params = new LinearLayout.LayoutParams(0,0);
		line1Params.width = LinearLayout.LayoutParams.FILL_PARENT;
		// Set to 1 raw pixel rather than through dip2px, so the divider stays one pixel on every
		// screen density.
		line1Params.height = 1;
		line1Params.leftMargin = DensityUtil.dip2px(getContext(), 10);
		line1Params.rightMargin = DensityUtil.dip2px(getContext(), 10);
		lineView1.setLayoutParams(line1Params);
		lineView1.setBackgroundColor(Color.parseColor("#b9b9b9"));
		
		//密码
		LinearLayout pwdBox = new LinearLayout(getContext());
		LinearLayout.LayoutParams pwdBoxParams = new LinearLayout.LayoutParams(0,0);
		pwdBoxParams.width = LinearLayout.LayoutParams.FILL_PARENT;
		pwdBoxParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		pwdBoxParams.gravity = Gravity.CENTER;
		pwdBox.setLayoutParams(pwdBoxParams);
		pwdBox.setOrientation(LinearLayout.HORIZONTAL);
		
		pwdLabel = new TextView(getContext());
		LinearLayout.LayoutParams pwdLabelParams = new LinearLayout.LayoutParams(0,0);
		pwdLabelParams.width = DensityUtil.dip2px(getContext(), 70);
		pwdLabelParams.height = LinearLayout.LayoutParams.FILL_PARENT;
		pwdLabel.setLayoutParams(pwdLabelParams);
		pwdLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		pwdLabel.setTextColor(Color.parseColor("#595959"));
		pwdLabel.setTextSize(15);
		pwdLabel.setText("密码");
		
		pwd = new EditText(getContext());
		LinearLayout.LayoutParams npParams = new LinearLayout.LayoutParams(0,0);
		npParams.width = LinearLayout.LayoutParams.FILL_PARENT;
		npParams.height = DensityUtil.dip2px(getContext(), 50);
		pwd.setLayoutParams(npParams);
		pwd.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		pwd.setTextColor(Color.parseColor("#595959"));
		pwd.setPadding(DensityUtil.dip2px(getContext(), 5), 0, 0, 0);
		pwd.setTextSize(15);
		pwd.setBackgroundDrawable(null);
		// The password variation hides the typed characters; the repeat field uses the same
		// setting.
		pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwd.setHint("请输入密码");
		pwd.setHintTextColor(Color.parseColor("#9f9f9f"));
		
		pwdBox.addView(pwdLabel);
		pwdBox.addView(pwd);
		
		//间隔线
		View lineView2 = new View(getContext());
		LinearLayout.LayoutParams line2Params = new LinearLayout.LayoutParams(0,0);
		line2Params.width = LinearLayout.LayoutParams.FILL_PARENT;
		line2Params.height = 1;
		line2Params.leftMargin = DensityUtil.dip2px(getContext(), 10);
		line2Params.rightMargin = DensityUtil.dip2px(getContext(), 10);
		lineView2.setLayoutParams(line2Params);
		lineView2.setBackgroundColor(Color.parseColor("#b9b9b9"));
		
		//重复密码
		LinearLayout repPwdBox = new LinearLayout(getContext());
		LinearLayout.LayoutParams repPwdBoxParams = new LinearLayout.LayoutParams(0,0);
		repPwdBoxParams.width = LinearLayout.LayoutParams.FILL_PARENT;
		repPwdBoxParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		repPwdBoxParams.gravity = Gravity.CENTER;
		repPwdBox.setLayoutParams(repPwdBoxParams);
		repPwdBox.setOrientation(LinearLayout.HORIZONTAL);
		
		pwdReLabel = new TextView(getContext());
		LinearLayout.LayoutParams pwdReLabelParams = new LinearLayout.LayoutParams(0,0);
		pwdReLabelParams.width = DensityUtil.dip2px(getContext(), 70);
		pwdReLabelParams.height = LinearLayout.LayoutParams.FILL_PARENT;
		pwdReLabel.setLayoutParams(pwdReLabelParams);
		pwdReLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		pwdReLabel.setTextColor(Color.parseColor("#595959"));
		pwdReLabel.setTextSize(15);
		pwdReLabel.setText("重输密码");
		
		pwdRe = new EditText(getContext());
		LinearLayout.LayoutParams pwdReParams = new LinearLayout.LayoutParams(0,0);
		pwdReParams.width = LinearLayout.LayoutParams.FILL_PARENT;
		pwdReParams.height = DensityUtil.dip2px(getContext(), 50);
		pwdRe.setLayoutParams(pwdReParams);
		pwdRe.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		pwdRe.setTextColor(Color.parseColor("#595959"));
		pwdRe.setPadding(DensityUtil.dip2px(getContext(), 5), 0, 0, 0);
		pwdRe.setTextSize(15);
		pwdRe.setBackgroundDrawable(null);
		pwdRe.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwdRe.setHint("请重新输入密码");
		pwdRe.setHintTextColor(Color.parseColor("#9f9f9f"));
		
		repPwdBox.addView(pwdReLabel);
		repPwdBox.addView(pwdRe);
		
		formBox.addView(phoneBox);
		formBox.addView(lineView1);
		formBox.addView(pwdBox);
		formBox.addView(lineView2);
		formBox.addView(repPwdBox);
		
		//验证码按钮盒子
		LinearLayout codeSendBox = new LinearLayout(getContext());
		LinearLayout.LayoutParams codeSendBoxParams = new LinearLayout.LayoutParams(0,0);
		codeSendBoxParams.width = LinearLayout.LayoutParams.FILL_PARENT;
		codeSendBoxParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		codeSendBoxParams.topMargin = DensityUtil.dip2px(getContext(), 15);
		codeSendBoxParams.leftMargin = DensityUtil.dip2px(getContext(), 10);
		codeSendBoxParams.rightMargin = DensityUtil.dip2px(getContext(), 10);
		codeSendBox.setLayoutParams(codeSendBoxParams);
		codeSendBox.setOrientation(LinearLayout.HORIZONTAL);
		
		
		//验证码盒子
		LinearLayout codeInputBox = new LinearLayout(getContext());
		LinearLayout.LayoutParams codeInputParams = new LinearLayout.LayoutParams(0,0);
		codeInputParams.width = LinearLayout.LayoutParams.FILL_PARENT;
		codeInputParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		// With FILL_PARENT width and weight 1 in a horizontal row, this box takes whatever width
		// the send button leaves. For example, a 340-wide row minus a 100 button and its 10 margin
		// leaves 230.
		codeInputParams.weight = 1;
		codeInputBox.setLayoutParams(codeInputParams);
		codeInputBox.setBackgroundDrawable(new GrayBorderShape(getContext()));
		codeInputBox.setOrientation(LinearLayout.VERTICAL);

		//验证码
		LinearLayout codeBox = new LinearLayout(getContext());
		LinearLayout.LayoutParams codeBoxParams = new LinearLayout.LayoutParams(0,0);
		codeBoxParams.width = LinearLayout.LayoutParams.FILL_PARENT;
		codeBoxParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		codeBox.setLayoutParams(codeBoxParams);
		codeBox.setOrientation(LinearLayout.HORIZONTAL);
		
		codeLabel = new TextView(getContext());
		LinearLayout.LayoutParams codeLabelParams = new LinearLayout.LayoutParams(0,0);
		codeLabelParams.width = DensityUtil.dip2px(getContext(), 70);
		codeLabelParams.height = LinearLayout.LayoutParams.FILL_PARENT;
		codeLabel.setLayoutParams(codeLabelParams);
		codeLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		codeLabel.setTextColor(Color.parseColor("#595959"));
		codeLabel.setTextSize(15);
		codeLabel.setText("验证码");;
		
		
		code = new EditText(getContext());
		LinearLayout.LayoutParams codeParams = new LinearLayout.LayoutParams(0,0);
		codeParams.width = LinearLayout.LayoutParams.FILL_PARENT;
		codeParams.height = DensityUtil.dip2px(getContext(), 50);
		code.setLayoutParams(codeParams);
		code.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		code.setTextColor(Color.parseColor("#595959"));
		code.setPadding(DensityUtil.dip2px(getContext(), 5), 0, 0, 0);
		code.setBackgroundDrawable(null);
		code.setTextSize(15);
		code.setHint("请输入验证码");
		code.setHintTextColor(Color.parseColor("#9f9f9f"));
		
		codeBox.addView(codeLabel);
		codeBox.addView(code);
		
		
		codeInputBox.addView(codeBox);
		
		//发送按钮
		sendCodeBt = new Button(getContext());
		LinearLayout.LayoutParams bt0Params = new LinearLayout.LayoutParams(0,0);
		// A fixed width keeps the button the same size while its label changes during the
		// countdown.
		bt0Params.width = DensityUtil.dip2px(getContext(), 100);
		bt0Params.height = DensityUtil.dip2px(getContext(), 50);
		bt0Params.leftMargin = DensityUtil.dip2px(getContext(), 10);
		sendCodeBt.setLayoutParams(bt0Params);
		sendCodeBt.setBackgroundDrawable(new NormalRightButtonSelector(getContext()));
		sendCodeBt.setText("发送验证码");
		sendCodeBt.setTextColor(Color.parseColor("#ffffff"));
		
		codeSendBox.addView(codeInputBox);
		codeSendBox.addView(sendCodeBt);
		
		//注册帮助
		introLL = new LinearLayout(getContext());
		LinearLayout.LayoutParams introParams = new LinearLayout.LayoutParams(0,0);
		introParams.width = LinearLayout.LayoutParams.FILL_PARENT;
		introParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		introParams.topMargin = DensityUtil.dip2px(getContext(), 15);
		introParams.leftMargin = DensityUtil.dip2px(getContext(), 10);
		introParams.rightMargin = DensityUtil.dip2px(getContext(), 10);
		introLL.setLayoutParams(introParams);
		introLL.setOrientation(LinearLayout.VERTICAL);
		
		//说明标题行
		LinearLayout infoHeaderLL = new LinearLayout(getContext());
		LinearLayout.LayoutParams infoHeaderParams = new LinearLayout.LayoutParams(0,0);
		infoHeaderParams.width = LinearLayout.LayoutParams.FILL_PARENT;
		infoHeaderParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		infoHeaderLL.setLayoutParams(infoHeaderParams);
		infoHeaderLL.setGravity(Gravity.CENTER_VERTICAL);
		infoHeaderLL.setOrientation(LinearLayout.HORIZONTAL);
		
		ImageView helpIcon = new ImageView(getContext());
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(0,0);
		iconParams.width = DensityUtil.dip2px(getContext(), 15);
		iconParams.height = DensityUtil.dip2px(getContext(), 15);
		helpIcon.setLayoutParams(iconParams);
		ResourceUtil ru = new ResourceUtil();
		// The icon is read as a classpath resource under GlobalNames.packageURL. The stream is
		// closed only when it is non-null, and close errors are ignored.
		InputStream helpIconIn = ru.getResource(GlobalNames.packageURL + "/res/sdk_help.png");
		Bitmap bitBitmap = BitmapFactory.decodeStream(helpIconIn);
		if(helpIconIn != null){
			try {
				helpIconIn.close();
			} catch (IOException e) {
			}
		}
		// The bitmap is set whether or not decoding returned an image.
		helpIcon.setImageBitmap(bitBitmap);
		
		TextView leadLabel = new TextView(getContext());
		LinearLayout.LayoutParams leadParams = new LinearLayout.LayoutParams(0,0);
		leadParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		leadParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		leadParams.leftMargin = DensityUtil.dip2px(getContext(), 5);
		leadLabel.setLayoutParams(leadParams);
		// Both header texts take their colour from ColorString.theme, so they match the rest of
		// the SDK views.
		leadLabel.setTextColor(Color.parseColor(ColorString.theme));
		leadLabel.setTextSize(16);
		leadLabel.setText("说明:");
		
		TextView leadLinkLabel = new TextView(getContext());
		LinearLayout.LayoutParams leadLinkParams = new LinearLayout.LayoutParams(0,0);
		leadLinkParams.width = LinearLayout.LayoutParams.FILL_PARENT;
		leadLinkParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		leadLinkLabel.setLayoutParams(leadLinkParams);
		leadLinkLabel.setGravity(Gravity.BOTTOM);
		leadLinkLabel.setTextColor(Color.parseColor(ColorString.theme));
		leadLinkLabel.setTextSize(12);
		leadLinkLabel.setText("(点击进入健康通官网)");
		
		infoHeaderLL.addView(helpIcon);
		infoHeaderLL.addView(leadLabel);
		infoHeaderLL.addView(leadLinkLabel);
		
		TextView infoTextLabel = new TextView(getContext());
		LinearLayout.LayoutParams infoTextParams = new LinearLayout.LayoutParams(0,0);
		infoTextParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		infoTextParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		infoTextLabel.setLayoutParams(infoTextParams);
		infoTextLabel.setTextColor(Color.parseColor(ColorString.black));
		infoTextLabel.setText("注册成功后,可以使用手机号和密码登入健康通app,体验更丰富功能!");
		
		introLL.addView(infoHeaderLL);
		introLL.addView(infoTextLabel);
		
		
		//确定按钮
		verifyBt = new Button(getContext());
		LinearLayout.LayoutParams bt1Params = new LinearLayout.LayoutParams(0,0);
		bt1Params.width = LinearLayout.LayoutParams.FILL_PARENT;
		bt1Params.height = DensityUtil.dip2px(getContext(), 50);
		bt1Params.topMargin = DensityUtil.dip2px(getContext(), 30);
		bt1Params.leftMargin = DensityUtil.dip2px(getContext(), 50);
		bt1Params.rightMargin = DensityUtil.dip2px(getContext(), 50);
		verifyBt.setLayoutParams(bt1Params);
		verifyBt.setBackgroundDrawable(new NormalRightButtonSelector(getContext()));
		verifyBt.setText("注册");
		verifyBt.setTextColor(Color.parseColor("#ffffff"));
		
		
		// The order of these addView calls sets the top-to-bottom order on screen.
		mainLayout.addView(titleLL);
		mainLayout.addView(formBox);
		mainLayout.addView(codeSendBox);
		mainLayout.addView(introLL);
		mainLayout.addView(verifyBt);
		
		
		// The ScrollView holds only the main layout, because a ScrollView accepts a single direct
		// child.
		mainSV.addView(mainLayout);
		rooLayout.addView(mainSV);
		return rooLayout;
	}
}
