/*
 * A full-screen dialog that raises a user's payment permission. It can certify a bank card through
 * an SMS code, set a payment password, or do both, and it picks the sections from the
 * rightErrorCode in payOrderMap. The view tree is built in code during construction and listeners
 * are attached afterwards; showDialog then lays out step 1. The main button's ItemOnclick
 * validates the form and starts one network method on a new thread, and each method reports
 * through sendMsg to handleMessage, which chains the next request by message code until endSdk
 * ends the flow. mainStep is shared by back(), the click handler and handleMessage, while
 * payOrderMap, returnParam and pwdTn are shared across threads; setPayOrderMap must be called
 * before showDialog.
 */
package com.fenbetor.ylzpayment.sdk.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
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
import com.fenbetor.ylzpayment.sdk.bean.BeanUtil;
import com.fenbetor.ylzpayment.sdk.bean.bank.Bank;
import com.fenbetor.ylzpayment.sdk.bean.bank.BankItem;
import com.fenbetor.ylzpayment.sdk.bean.bank.BankType;
import com.fenbetor.ylzpayment.sdk.bean.bank.BankTypeEntityItem;
import com.fenbetor.ylzpayment.sdk.cache.CacheUtil;
import com.fenbetor.ylzpayment.sdk.drawable.selector.NormalRightButtonSelector;
import com.fenbetor.ylzpayment.sdk.drawable.shape.DialogBgShape;
import com.fenbetor.ylzpayment.sdk.drawable.shape.GrayBorderShape;
import com.fenbetor.ylzpayment.sdk.exception.YlzHttpException;
import com.fenbetor.ylzpayment.sdk.pay.PayMan;
import com.fenbetor.ylzpayment.sdk.pay.PayWomen;
import com.fenbetor.ylzpayment.sdk.util.ColorString;
import com.fenbetor.ylzpayment.sdk.util.CommonUtil;
import com.fenbetor.ylzpay.utils.DensityUtil;
import com.fenbetor.ylzpayment.sdk.util.GlobalNames;
import com.fenbetor.ylzpayment.sdk.util.HttpUtil;
import com.fenbetor.ylzpayment.sdk.util.PasswordTool;
import com.fenbetor.ylzpayment.sdk.util.RandomStrUtil;
import com.fenbetor.ylzpayment.sdk.util.ResourceUtil;
import com.fenbetor.ylzpayment.sdk.util.charparser.SignUtil;
import com.fenbetor.ylzpayment.sdk.view.NormalItemTextView;
import com.fenbetor.ylzpayment.sdk.view.NormalItemView;
import com.fenbetor.ylzpayment.sdk.view.NormalTitleBarView;
import com.fenbetor.ylzpayment.sdk.view.edittext.ClearEditText;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * 升级权限弹窗，包括认证  交易密码设置
 */
public class UpUsercertOrTPwdDialog extends BaseDialog implements Handler.Callback,DialogCallBack {
	NormalTitleBarView titleLL;
	private ActivityCallBack activityCallBack;
	LinearLayout payInfoLL,introLL,agreementLL;
	ImageView payInfoIV;
	TextView payInfoDesTV,payInfoAmountTV,payInfoUnitTV,codeLabel,service;
	View lineV2;
	NormalItemTextView bankType;//银行列表
	/**
	 * Form rows of the bank and password sections. name and idNo are built hidden, yet ItemOnclick
	 * still copies their text into returnParam on every click.
	 */
	NormalItemView bankCard,idNo,name,phone,tPwd,tPwdV;
	LinearLayout bankInfoLL,tPwdInfoLL,smsInfoLL,introCertContentTVLL,introTPwdContentTVLL;
	EditText code;
	Button sendCodeBt,payButton;
	ScrollView mainSV;
	/**
	 * Parent dialog handed in by showDialog. On a successful end its enterFunction() takes over
	 * and this dialog hides.
	 */
	private BaseDialog baseDialog;
	private Map sdkReturnMap=null;
	LinearLayout mainLayout;
	private BankTypeSelectDialog bankTypeSelectDialog; //银行卡 选择窗口
	private Map<String, String> bankTypeSelectReturnMap; //银行卡 返回参数
	/**
	 * Token fetched by getPreposeTn and used by setPayPwd to encrypt the new password. It is set
	 * to null when that fetch fails, and it is written and read on worker threads.
	 */
	public String pwdTn;
	/**
	 * Pixels taken off the screen width for the window width. Only the (Context, int, int)
	 * constructor sets it.
	 */
	private int marginNum = 0;
	
	
	/**
	 * Only handler code 2 sets this to 2, and only back() lowers it again.
	 */
	private int mainStep = 1;//1:填写信息 2:短信验证码
	
	/**
	 * 支付权限请求参数
	 */
	private Map<String, String> payOrderMap;
	
	private HashMap<String,String> returnParam = new HashMap<String, String>();// from i:隐藏 type:返回类型 button Y:点击下一步
	/**
	 * Built with this dialog as its callback, so every sendMsg from a worker thread is handled by
	 * handleMessage on the thread whose Looper the Handler took at construction.
	 */
	private Handler handler = new Handler(this);
	/**
	 * Countdown for the resend button. setSMSButton cancels the old timer before replacing it.
	 */
	private Timer timer;
	/**
	 * Receives returnParam from hideDialog. Only the constructors that take a DialogCallBack set
	 * it.
	 */
	private DialogCallBack callBack;




	/**
	 * What-codes for getBankType's two outcomes; every other message code in handleMessage is a
	 * bare literal.
	 */
	public static final int HANDLER_MESSAGE_GET_BANK_TYPE_ERROR = 101;
	public static final int HANDLER_MESSAGE_GET_BANK_TYPE_SUCCESS = 102;//银行卡信息获取成功
	
	/**
	 * Every other constructor ends up here. setDefaultParam builds the whole view tree before bind
	 * runs, so the null checks in bind all pass once construction finishes.
	 */
	public UpUsercertOrTPwdDialog(Context context,DialogCallBack back,int theme){
		super(context, theme);
		this.callBack = back;
		setDefaultParam();
		bind();
	}
	
	public UpUsercertOrTPwdDialog(Context context) {
		this(context, null , 0);
	}
	
	/**
	 * Only constructor that sets activityCallBack, which endSdk and the intro and agreement rows
	 * use to report results and open pages.
	 */
	public UpUsercertOrTPwdDialog(Context context,ActivityCallBack back){
		this(context, null , 0);
		this.activityCallBack = back;
	}
	
	public UpUsercertOrTPwdDialog(Context context,DialogCallBack back) {
		this(context, back , 0);
	}
	
	/**
	 * setDefaultParam already ran inside this(...) while marginNum was still 0, so it set the full
	 * screen width; the margin is subtracted here afterwards. Example: a 1080-pixel-wide screen
	 * with marginNum 40 ends at a window width of 1040.
	 */
	public UpUsercertOrTPwdDialog(Context context,int theme,int marginNum) {
		this(context, null, theme);
		this.marginNum = marginNum;
		getWindow().getAttributes().width -= marginNum;
	}
	
	/**
	 * Sets up the window before any other field is touched: no title bar, content from
	 * setDialogLayout, a transparent background, and a window as wide as the screen minus
	 * marginNum and as tall as the screen.
	 */
	private void setDefaultParam(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		setContentView(setDialogLayout());
		setCanceledOnTouchOutside(false);
		// With both cancel paths off, the key listener below is the only way the back key leaves
		// the dialog, so every back press goes through back().
		setCancelable(false);//点击返回键  不能关闭dialog
		// A fully transparent drawable replaces the default window background, so only the
		// backgrounds set in setDialogLayout show.
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(Color.parseColor("#00000000"));
		getWindow().setBackgroundDrawable(gradientDrawable);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		p.width = dm.widthPixels - this.marginNum;
		p.height = dm.heightPixels;
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				switch (keyCode) {
				// Returning true consumes the key, so the system never dismisses the dialog
				// itself; back() decides between stepping back and ending.
				case KeyEvent.KEYCODE_BACK:
					// Acting only on ACTION_UP makes one press call back() once, while the
					// ACTION_DOWN is still consumed by the return below.
					if (event.getAction() == KeyEvent.ACTION_UP)
						back();
					return true;
				default:
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * Lays out step 1 before showing, so the sections reflect payOrderMap at this moment. Without
	 * an earlier setPayOrderMap every section stays hidden and the button reads 下一步.
	 */
	public void showDialog(Map sdkReturnMap,BaseDialog baseDialog){
		intoStepView(1);
		this.sdkReturnMap=sdkReturnMap;
		this.baseDialog = baseDialog;
		show();
	}
	/**
	 * Forwards returnParam to callBack only when the main button was pressed since the last hide
	 * (button is Y, set by ItemOnclick). Removing button afterwards stops a later hide from
	 * forwarding again.
	 */
	public void hideDialog(){
		if(callBack != null){
			returnParam.put("from", "i");
			if("Y".equals(returnParam.get("button"))){
				callBack.onDialogCallBack(returnParam);
			}
			returnParam.remove("button");
		}
		hide();
	}
	
	/**
	 * 设置支付权限请求参数，并加入openId
	 * @param payOrderMap
	 */
	public void setPayOrderMap(Map<String, String> payOrderMap) {
		// Keeps the caller's map itself and adds openId to it. Later requests also write account,
		// bankType, enterType and nPwd entries into this same map.
		this.payOrderMap = payOrderMap;
		this.payOrderMap.put("openId", PayWomen.mOpenid);
	}


	public Map<String, String> getPayOrderMap() {
		return payOrderMap;
	}
	
	/**
	 * From step 2 this returns to the form. From step 1 the flow is abandoned: PayMan records code
	 * 6003, and endSdk reports result 1 to activityCallBack.
	 */
	public void back(){
		if(mainStep == 2){
			mainStep --;
			intoStepView(mainStep);
		}else{
			PayMan.setSignError(false,6003,"未实名错误");
			endSdk(null,true);
		}
	}
	
	
	/**
	 * Runs once from the constructor after the layout exists. The title back arrow shares back()
	 * with the back key, and the SMS button resends through resendSms rather than
	 * sendSmsAddBankCard. The intro and agreement rows ask activityCallBack to open a page with
	 * type 2 and a URL from GlobalNames; with no ActivityCallBack they do nothing.
	 */
	private void bind(){
		if(titleLL!=null)
			titleLL.setBackOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					back();
				}
				
			});
		if(sendCodeBt!=null){
			sendCodeBt.setOnClickListener(new View.OnClickListener(){// 短信验证码发送
				@Override
				public void onClick(View v) {
					resendSms();
				}
				
			});
		}
		//升级权限说明 
		if(introCertContentTVLL!=null)
			introCertContentTVLL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != activityCallBack) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("type", "2");
						params.put("url", GlobalNames.serviceCertIntro_url);
						activityCallBack.onActivityCallBack(params);
					}
				}
			});
		if(agreementLL!=null)
			agreementLL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != activityCallBack) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("type", "2");
						params.put("url", GlobalNames.serviceAgreement_url);
						activityCallBack.onActivityCallBack(params);
					}
				}
			});
	}
	/**
	 * Visibility helpers used by intoStepView; they need the containers that setDialogLayout
	 * created.
	 */
	public void isShowBankInfo(boolean isShow){
		if(isShow){
			bankInfoLL.setVisibility(View.VISIBLE);
		}else{
			bankInfoLL.setVisibility(View.GONE);
		}
	}
	public void isShowTPwdInfo(boolean isShow){
		if(isShow){
			tPwdInfoLL.setVisibility(View.VISIBLE);
		}else{
			tPwdInfoLL.setVisibility(View.GONE);
		}
	}
	public void isShowSmsInfo(boolean isShow){
		if(isShow){
			smsInfoLL.setVisibility(View.VISIBLE);
		}else{
			smsInfoLL.setVisibility(View.GONE);
		}
	}
	public void intoStepView(int step){
		// Step 1 hides every section first and then shows only what needShowTPwd and
		// needShowBankInfo call for; when both hold, both sections appear. Step 2 shows the SMS
		// row and leaves the intro and agreement rows as step 1 set them. Any other step value
		// changes nothing.
		if(step==1){
			isShowBankInfo(false);
			isShowTPwdInfo(false);
			isShowSmsInfo(false);
			agreementLL.setVisibility(View.GONE);
			introCertContentTVLL.setVisibility(View.GONE);
			introTPwdContentTVLL.setVisibility(View.GONE);
			if(needShowTPwd()){
				isShowTPwdInfo(true);
				introTPwdContentTVLL.setVisibility(View.VISIBLE);
			}
			if(needShowBankInfo()){
				isShowBankInfo(true);
				agreementLL.setVisibility(View.VISIBLE);
				introCertContentTVLL.setVisibility(View.VISIBLE);
			}
			if(buttonType()){
				payButton.setText("确定");
			}else{
				payButton.setText("下一步");
			}
		}else if(step==2){
			isShowBankInfo(false);
			isShowTPwdInfo(false);
			isShowSmsInfo(true);
			payButton.setText("确定");
		}
	}
	/**
	 * 根据rightErrorCode判断是否需要输入交易密码
	 * @return
	 */
	public boolean needShowTPwd(){
		// True whenever rightErrorCode differs from payRight_cert, including when the key is
		// absent, and whenever it equals payRight_pwd. A null payOrderMap gives false.
		String rightErrorCode = null;
		if(payOrderMap!=null){
			rightErrorCode = payOrderMap.get("rightErrorCode");
			return (!GlobalNames.payRight_cert.equals(rightErrorCode)|| GlobalNames.payRight_pwd.equals(rightErrorCode));
		}else{
			return false;
		}
	}
	public boolean needShowBankInfo(){
		// Bank card entry is needed for either certification code, payRight_cert or
		// payRight_cert_ol. A null map or any other code gives false.
		if(payOrderMap!=null){
			return (GlobalNames.payRight_cert.equals(payOrderMap.get("rightErrorCode")) || GlobalNames.payRight_cert_ol.equals(payOrderMap.get("rightErrorCode")));
		}
		return false;
	}
	public boolean buttonType(){
		// Picks the step-1 button label in intoStepView: 确定 for payRight_pwd, 下一步 otherwise.
		if(payOrderMap!=null){
			return GlobalNames.payRight_pwd.equals(payOrderMap.get("rightErrorCode"));
		}
		return false;
	}
	private boolean isRequestText(){
		// Checks the phone before the card number and shows a toast for the first empty field
		// only. A false result stops ItemOnclick before any request is sent.
		boolean check = false;
		if("".equals(phone.getItemText().toString()) || null == phone.getItemText()){
			showToast("手机号不能为空");
		}else if("".equals(bankCard.getItemText().toString()) || null == bankCard.getItemText()) {
			showToast("银行卡号不能为空");
		}else
			check = true;
		return check;
	}
	private boolean validateData(){
		// Format checks are delegated to CommonUtil, phone first. This runs only after
		// isRequestText passed, so both fields are non-empty here.
		boolean check = true;
		if(!CommonUtil.validatePhone(phone.getItemText().toString())){
			showToast("请输入正确手机号");
			check = false;
		}else if(!CommonUtil.checkBankCard(bankCard.getItemText().toString())){
			showToast("请输入正确银行卡号");
			check = false;
		}
		return check;
	}
	private boolean validateCode(){
		// Only emptiness is checked here; the server judges the code itself. The field's filter
		// caps input at 7 characters.
		boolean check = true;
		if(null == code.getText() || "".equals(code.getText().toString())){
			showToast("短信验证码不能为空");
			check = false;
		}
		return check;
	}
	private boolean validateTPwd(){
		// The format rule comes from CommonUtil.validateTranPwd, then the confirm field must match
		// exactly. Example: if both fields pass the format test but read 123456 and 123465, the
		// second test shows 两次输入的密码不正确.
		boolean check = true;
		if(!CommonUtil.validateTranPwd(tPwd.getItemText())){
			showToast("请输入6位纯数字支付密码");
			check = false;
		}else if(!(tPwd.getItemText()).equals(tPwdV.getItemText())){
			showToast("两次输入的密码不正确");
			check = false;
		}
		return check;
	}

	/**
	 * 银行卡类型列表回调函数
	 */
	@Override
	public void onDialogCallBack(Map<String, String> bankTypeSelectReturnMap) {
		// Called by BankTypeSelectDialog with the chosen bank. The whole map is kept, and its id
		// is later sent as bankType by resendSms. The icon path is relative and gets
		// GlobalNames.serverBase in front; an empty path hides the icon.
		this.bankTypeSelectReturnMap = bankTypeSelectReturnMap;
		this.bankType.setItemText(bankTypeSelectReturnMap.get("name"));
		String imageUrl = bankTypeSelectReturnMap.get("imageUrl");
		if(!TextUtils.isEmpty(imageUrl)){
			this.bankType.getItemImage().setVisibility(View.VISIBLE);
			imageLoad.display(this.bankType.getItemImage(), (GlobalNames.serverBase + imageUrl));
		} else{
			this.bankType.getItemImage().setVisibility(View.GONE);
		}
	}
	
	/*******
	 * 释放数据
	 */
	public void onDismiss(){
		// Dismisses the bank picker, if one was ever created, and the progress dialog.
		if(null != bankTypeSelectDialog) {
			bankTypeSelectDialog.onDismiss();
			bankTypeSelectDialog.dismiss();
		}
		if(null != waitDialog) {
			waitDialog.dismiss();
		}
	}

	public void endSdk(String message,boolean isBack){
		
		// Every call in this class passes a null message (from back() and from handler code 99),
		// so rightErrorCode is removed from payOrderMap on each of those endings.
		if(message == null){
			payOrderMap.remove("rightErrorCode");
			Gson gson = new Gson();
			gson.toJson(sdkReturnMap);
		}
		// On success with a parent dialog, control returns to that dialog and this one hides. A
		// back-out reports result "1" and any other ending reports "3" through activityCallBack, which
		// only the ActivityCallBack constructor sets.
		if(baseDialog !=null && !isBack){
			baseDialog.enterFunction();
			hideDialog();
		}else if (isBack){
			activityCallBack.onActivityCallBack(CommonUtil.callBackMap("1", ""));
		}else{
			activityCallBack.onActivityCallBack(CommonUtil.callBackMap("3", ""));
		}
	}
	public void sendMsg(int what,Object msg){
		// Worker threads call this to hand a code and payload to handleMessage. The Handler queues
		// messages in order, so a 98 toast sent just before a 99 is handled first.
		Message m = new Message();
		m.what = what;
		m.obj = msg;
		handler.sendMessage(m);
	}
	public void setSMSButton(){
		// Disables resending while the countdown runs. The task fires at once and then every 1000
		// ms, posting the count before decrementing it; after 0 it posts 97, which re-enables the
		// button. Example: with verificationCodeDelay 60 the label runs from 60秒后重发 down to 0秒后重发
		// over 61 ticks, and the button is freed on the 62nd tick, about 61 s after the start.
		sendCodeBt.setClickable(false);
		sendMsg(96, "发送验证码");
		if (timer != null) timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			private int count = GlobalNames.verificationCodeDelay;
			@Override
			public void run() {
				if(count>=0)
					sendMsg(96, count--+"秒后重发");
				else{
					sendMsg(97, "发送验证码");
					timer.cancel();
				}
			}
		}, 0,1000);
	}
	

	/*****
	 * 重新发送短信验证码
	 */
	private void resendSms(){
		// Asks the server to resend the SMS through the upUcSMS service. The account number and
		// phone come from returnParam, filled by the last ItemOnclick, not from the views. The
		// same random nonce of GlobalNames.keyLen characters goes into both the request body and
		// sendHttpPost.
		waitDialog.showProgressDialog("请稍后");
		new Thread(){
			@Override
			public void run() {
				try {
					Gson gson = new Gson();
					payOrderMap.put(GlobalNames.bc_accountNo, returnParam.get(GlobalNames.bc_accountNo));
					payOrderMap.put(GlobalNames.bc_accountPhone, returnParam.get(GlobalNames.bc_accountPhone));
					// bankType is sent only after a bank was picked by hand or detected; handler
					// code 102 fills the id from the detected bank code.
					if(null!=bankTypeSelectReturnMap)
						payOrderMap.put("bankType", bankTypeSelectReturnMap.get("id"));

					String nonstr = RandomStrUtil.getRandomString(GlobalNames.keyLen);
					Map requestMap = CommonUtil.getRequestPayRightMap(payOrderMap,"upUcSMS",nonstr);
					String requestStr = gson.toJson(requestMap);
					String responseStr = HttpUtil.sendHttpPost(requestStr,GlobalNames.serverRoot,nonstr);
					
					Map responseMap = gson.fromJson(responseStr,Map.class);
					Object errorCode = responseMap.get("errorcode");
					Object errorMessage = responseMap.get("message");
					// On success the order number is stored as bankOrderFormNo and code 2 moves to
					// the SMS step. Other exceptions, such as a missing entity, show a generic
					// message, and the progress dialog is hidden after the try in every case.
					if(GlobalNames.successCode.equals(errorCode)){
						Map entity = (Map) responseMap.get("entity");
						returnParam.put("bankOrderFormNo", (String) entity.get("orderFormNo"));
						sendMsg(2, "");
					}else if(GlobalNames.rechargeGetBankTypeError.equals(errorCode)){
						sendMsg(3, responseMap.get("message"));
					}else{
						sendMsg(98, errorMessage);
					}
				}catch(YlzHttpException e){
					sendMsg(98, e.getMessage());
				}catch (Exception e) {
					sendMsg(98, "请求失败，请稍后重试");
				}
				waitDialog.hideProgressDialog();
			}
		}.start();
	}
	/**
	 * 获取短信验证码
	 */
	private void sendSmsAddBankCard(){
		// First request of the bank path: sends the phone and card number, read from the views, to
		// the addBankCardSms service. The returned orderFormNo is kept in returnParam.
		// payHASPayRight means the user already holds the right, so code 99 ends the flow at once.
		waitDialog.showProgressDialog("请稍后");
		new Thread(){
			@Override
			public void run() {
				try {
					Gson gson = new Gson();
					payOrderMap.put(GlobalNames.bc_accountNo, returnParam.get(GlobalNames.bc_accountNo));
					payOrderMap.put(GlobalNames.bc_accountPhone, returnParam.get(GlobalNames.bc_accountPhone));
					// The TreeMap hands the parameters to SignUtil.getRequest in sorted key order.
					Map<String, String> params =new TreeMap<String, String>();
					params.put("bankPhoneNo", phone.getItemText());
					params.put("bankCardNo", bankCard.getItemText());
					params.put("service", "addBankCardSms");
					
					String nonstr=RandomStrUtil.getRandomString(GlobalNames.keyLen);
					String str=SignUtil.getRequest(params,nonstr);
					String responseStr = HttpUtil.sendHttpPost(str,nonstr);
					Map responseMap = gson.fromJson(responseStr,Map.class);
					Object errorCode = responseMap.get("errorcode");
					Object errorMessage = responseMap.get("message");
					if(GlobalNames.successCode.equals(errorCode)){
						Map entity = (Map) responseMap.get("entity");
						returnParam.put("bankOrderFormNo", (String) entity.get("orderFormNo"));
						sendMsg(2, "");
					}else if(GlobalNames.rechargeGetBankTypeError.equals(errorCode)){
						sendMsg(3, responseMap.get("message"));
					}else if(GlobalNames.payHASPayRight.equals(errorCode)){
						sendMsg(99, null);
					}else{
						sendMsg(98, errorMessage);
					}
				}catch(YlzHttpException e){
					sendMsg(98, e.getMessage());
				}catch (Exception e) {
					sendMsg(98, "请求失败，请稍后重试");
				}
				waitDialog.hideProgressDialog();
			}
		}.start();
	}

	/****
	 * 认证
	 */
	private void upCert(){
		// Adds the bank card using the SMS code through the addBankCard service. It is started by
		// handler code 4 once the tn is ready, or straight from ItemOnclick when no password is
		// needed.
		waitDialog.showProgressDialog("请稍后");
		new Thread(){
			@Override
			public void run() {
				try {
					Gson gson = new Gson();
					PasswordTool pt = new PasswordTool();
					
					Map<String, String> params=new TreeMap<String, String>();
					params.put("bankCardNo", bankCard.getItemText());
					// The SMS code is sent together with the card number. On success the server
					// message is shown before code 5 sends the password, when one is needed, or
					// code 99 ends the flow; an existing right also ends it.
					params.put("validCode", code.getText().toString());
					params.put("service", "addBankCard");

					String nonstr=RandomStrUtil.getRandomString(GlobalNames.keyLen);
					String str=SignUtil.getRequest(params,nonstr);
					String responseStr=HttpUtil.sendHttpPost(str,nonstr);
					Map responseMap = gson.fromJson(responseStr,Map.class);
					Object errorCode = responseMap.get("errorcode");
					if(GlobalNames.successCode.equals(errorCode)){
						sendMsg(98, responseMap.get("message"));
						sendMsg(needShowTPwd() ? 5 : 99, null);
					}else if(GlobalNames.payHASPayRight.equals(errorCode)){
						sendMsg(99, null);
					}else{
						sendMsg(98, responseMap.get("message"));
					}
				}catch(YlzHttpException e){
					sendMsg(98, e.getMessage());
				}catch (Exception e) {
					e.printStackTrace();
					sendMsg(98, "请求失败，请稍后重试");
				}
				waitDialog.hideProgressDialog();
			}
		}.start();
	}

	/****
	 * 设置交易密码
	 */
	private void setPayPwd(){
		// Final request (upUcOrPd), built through getRequestPayRightMap from the whole
		// payOrderMap, so the account fields, bankType, enterType and nPwd written there earlier
		// all travel with it. On success the server message is shown, and then code 99 ends the
		// flow.
		waitDialog.showProgressDialog("请稍后");
		new Thread(){
			@Override
			public void run() {
				try {
					Gson gson = new Gson();
					PasswordTool pt =new PasswordTool();
					String nonstr=RandomStrUtil.getRandomString(GlobalNames.keyLen);
					// nPwd is sent whenever a password is needed. It is encrypted with pwdTn, so
					// getPreposeTn must have succeeded first, and handler code 4 ensures that
					// order.
					if(needShowTPwd()){
						payOrderMap.put("nPwd", pt.encryptPassword(pwdTn,tPwd.getItemText()));
					}
					String requestStr = gson.toJson(CommonUtil.getRequestPayRightMap(payOrderMap,"upUcOrPd",nonstr));
					String responseStr=HttpUtil.sendHttpPost(requestStr,GlobalNames.serverRoot,nonstr);
					Map responseMap = gson.fromJson(responseStr,Map.class);
					Object errorCode = responseMap.get("errorcode");
					if(GlobalNames.successCode.equals(errorCode)){
						sendMsg(98, responseMap.get("message"));
						sendMsg(99, null);
					}else{
						sendMsg(98, responseMap.get("message"));
					}
				}catch(YlzHttpException e){
					sendMsg(98, e.getMessage());
				}catch (Exception e) {
					e.printStackTrace();
					sendMsg(98, "请求失败，请稍后重试");
				}
				waitDialog.hideProgressDialog();
			}
		}.start();
	}

	/**
	 * 获取加密支付密码所用的tn
	 */
	public void getPreposeTn(){
		// Fetches the tn that setPayPwd needs, using service payTnByOpenId and a 20-character
		// nonce. On success the progress dialog stays up and handler code 4 hides it before
		// starting the next request; on failure it is hidden here.
		waitDialog.showProgressDialog("请稍后");
		new Thread(){
			@Override
			public void run() {
				try {
					Gson gson = new Gson();
					String nonstr=RandomStrUtil.getRandomString(20);
					String requestStr=gson.toJson(CommonUtil.getRequestPayRightMap(payOrderMap,"payTnByOpenId",nonstr));
					String responseStr=HttpUtil.sendHttpPost(requestStr,GlobalNames.serverRoot,nonstr);
					Map responseMap = gson.fromJson(responseStr,Map.class);
					Object errorCode = responseMap.get("errorcode");
					if(GlobalNames.successCode.equals(errorCode)){
						Map entity = (Map) responseMap.get("entity");
						pwdTn = (String) entity.get("tn");
						sendMsg(4, "");
					}else{
						waitDialog.hideProgressDialog();
						pwdTn = null;
						sendMsg(98, responseMap.get("message"));
					}
				}catch(YlzHttpException e){
					waitDialog.hideProgressDialog();
					sendMsg(98, e.getMessage());
				}catch (Exception e) {
					waitDialog.hideProgressDialog();
					sendMsg(98, "请求失败，请稍后重试");
				}
			}
		}.start();
	}
	/**
	 * 根据银行卡号查询银行卡类型
	 * @param cardNo
	 */
	public void getBankType(final String cardNo) {
		// Runs when the card field loses focus. Input shorter than 16 characters is skipped
		// without any message; for example, a 15-digit entry leaves the bank row as it was.
		if(null==cardNo||cardNo.length()<16) return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				waitDialog.showProgressDialog("获取银行卡类型");
				try {
					Map<String, String> params =new TreeMap<String, String>();
					params.put("service","queryBankCardType");
					params.put("bankCardNo", cardNo);
					String nonstr=RandomStrUtil.getRandomString(20);
					String str=SignUtil.getRequest(params,nonstr);
					String responseStr=HttpUtil.sendHttpPost(str,nonstr);
					// BeanUtil parses the response into a BankType. A success code without an
					// entity or bankCardType is reported like a failure, with the default message.
					BankType bankTypeResult = BeanUtil.getBankType(responseStr);
					if(GlobalNames.successCode.equals(bankTypeResult.getErrorcode())){
						if(bankTypeResult.getEntity()!=null&&bankTypeResult.getEntity().getBankCardType()!=null)
							sendMsg(HANDLER_MESSAGE_GET_BANK_TYPE_SUCCESS,bankTypeResult.getEntity().getBankCardType());
						else
							sendMsg(HANDLER_MESSAGE_GET_BANK_TYPE_ERROR,"没有检查到银行卡类型，请检查是否输入错误");
					}else{
						if(bankTypeResult.getMessage()!=null) sendMsg(HANDLER_MESSAGE_GET_BANK_TYPE_ERROR,bankTypeResult.getMessage());
						else sendMsg(HANDLER_MESSAGE_GET_BANK_TYPE_ERROR,"没有检查到银行卡类型，请检查是否输入错误");
					}
				} catch (Exception e) {sendMsg(HANDLER_MESSAGE_GET_BANK_TYPE_ERROR,"没有检查到银行卡类型，请检查是否输入错误");
					// Any exception, parse errors included, ends in the default message above, so
					// code 101 still lets the user pick the bank by hand.
					e.printStackTrace();
				}
				waitDialog.hideProgressDialog();
			}
		}).start();
	}

	/**
	 * 接口回调 hander 事件
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Runs on the handler's thread and drives the flow. 2 opens the SMS step and its
		// countdown, 3 and 98 show toasts, 4 and 5 chain the password path, 96 and 97 update the
		// resend button, 99 ends the flow, and 101 and 102 handle bank detection. The full path
		// when both card and password are needed is: form click, sendSmsAddBankCard, 2, code
		// click, getPreposeTn, 4, upCert, 5, setPayPwd, 99.
		Object msgObj = msg.obj;
		switch (msg.what) {
		case 2:// 短信 倒计时
			mainStep = 2;
			intoStepView(mainStep);
			setSMSButton();
			break;
		case 3:
			showToast((String)msg.obj);
			break;
		case 4:
			// The tn is ready. When bank details are needed, upCert runs first and sends the
			// password through code 5 once the card is added.
			waitDialog.hideProgressDialog();
			if(needShowBankInfo()){
				upCert();
			}else{
				//设置支付密码
				setPayPwd();
			}
			break;
		case 5:
			// Sent only by upCert when a password is still needed; pwdTn is already set because
			// code 4 preceded upCert.
			setPayPwd();
			break;
		case 96: // 短信 倒计时
			// Countdown label from setSMSButton; clickability stays as setSMSButton left it.
			sendCodeBt.setText(msg.obj.toString());
			break;
		case 97: // 短信 倒计时
			sendCodeBt.setClickable(true);
			sendCodeBt.setText(msg.obj.toString());
			break;
		case 98:// 提示信息
			showToast((String) msg.obj);
			break;
		case 99:// 更新完毕
			// Every sender passes a null obj, so endSdk gets a null message and isBack false.
			endSdk((String) msg.obj,false);
			break;
		case HANDLER_MESSAGE_GET_BANK_TYPE_ERROR:
			// Detection failed: the bank row is cleared and becomes a picker. The
			// BankTypeSelectDialog is created once and reused, and the choice returns through
			// onDialogCallBack.
			if (msgObj != null && msgObj instanceof String) {
				showToast((String)msgObj);
			}
			bankType.getItemImage().setVisibility(View.GONE);
			bankType.setVisibility(View.VISIBLE);
			bankType.getiEditTextView().setText("");
			bankType.getiEditTextView().setHint("请选择银行卡");
			bankType.getiEditTextView().setOnClickListener(new View.OnClickListener() {//银行卡列表列表事件
				@Override
				public void onClick(View v) {
					if (bankTypeSelectDialog == null) {
						bankTypeSelectDialog = new BankTypeSelectDialog(getContext(),UpUsercertOrTPwdDialog.this); 
					}
					// enterType bind is written into the shared payOrderMap before the picker
					// opens, so it also goes out with later requests built from that map.
					payOrderMap.put("enterType", "bind");
					bankTypeSelectDialog.showDialog(null);
				}
				
			});
		    break;
		case HANDLER_MESSAGE_GET_BANK_TYPE_SUCCESS:
			// Detection succeeded: the row shows the bank name and icon, and the picker click is
			// removed, so the detected bank is not replaced by hand. The bank code is stored as id
			// for resendSms.
			if (msgObj != null && msgObj instanceof BankTypeEntityItem) {
				BankTypeEntityItem bankTypeItem = (BankTypeEntityItem) msgObj;
				
				String imageUrl = getBankIcon(bankTypeItem.getBankCode());
				if(!TextUtils.isEmpty(imageUrl)){
					imageLoad.display(bankType.getItemImage(), GlobalNames.serverBase+imageUrl);
					bankType.getItemImage().setVisibility(View.VISIBLE);
				}else{
					bankType.getItemImage().setVisibility(View.GONE);
				}
				
				bankType.setVisibility(View.VISIBLE);
				bankType.getiEditTextView().setOnClickListener(null);
				bankType.setItemText(bankTypeItem.getBankName());
				
				if(null == bankTypeSelectReturnMap)bankTypeSelectReturnMap = new HashMap<String, String>();
				bankTypeSelectReturnMap.put("id", bankTypeItem.getBankCode());
			}
			break;
		default:
			break;
		}
		// Returning false lets the Handler run its own handleMessage as well; that method is not
		// overridden here.
		return false;
	}
	public String getBankIcon(String bankCode){
		// Linear search of the cached bank list for the first item with a matching bank code. It
		// returns null when the cache or its list is missing or no code matches, and code 102 then
		// hides the icon.
		Bank bank = CacheUtil.bankTypeCache;
		if(null != bank && null != bank.getEntity() && null != bank.getEntity().getBank()){
			for(BankItem item : bank.getEntity().getBank()){
				if(item.getBankCode().equals(bankCode)){
					return item.getBankImageUrl();
				}
			}
		}
		return null;
	}
	private static void closeStream(InputStream in){
		// A null stream is ignored and a close failure is swallowed, so closing never interrupts
		// building the layout.
		if(in == null) return;
		try {
			in.close();
		} catch (IOException e) {
		}
	}
	private View setDialogLayout() {
		// Builds the whole view tree in code and assigns the widget fields that the other methods
		// use, so it must run before bind and intoStepView. contentLL holds a ScrollView that
		// holds mainLayout. From the top down, mainLayout holds the title bar, payment info, a
		// spacer, the bank, password and SMS sections, the intro, the agreement and the main
		// button.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
		LinearLayout contentLL = new LinearLayout(getContext());

		params = new LinearLayout.LayoutParams(0, 0);
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = LinearLayout.LayoutParams.MATCH_PARENT;
		
		contentLL.setLayoutParams(params);
		
		mainSV = new ScrollView(getContext());
		params = new LinearLayout.LayoutParams(0, 0);
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = LinearLayout.LayoutParams.MATCH_PARENT;
		mainSV.setBackgroundDrawable(new DialogBgShape(getContext()));
		mainSV.setLayoutParams(params);
		
		mainLayout = new LinearLayout(getContext());
		 params = new LinearLayout.LayoutParams(0, 0);
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = LinearLayout.LayoutParams.MATCH_PARENT;
		mainLayout.setLayoutParams(params);
		mainLayout.setBackgroundDrawable(new DialogBgShape(getContext()));
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		// One listener instance serves the main button; what it does depends on mainStep and on
		// the section checks at click time.
		ItemOnclick onClickListener = new ItemOnclick();
		// 标题栏 ------------------
		HashMap<String, Object> initParamMap = new HashMap<String, Object>();
		initParamMap.put("title", "支付权限升级");
		titleLL = new NormalTitleBarView(getContext(),initParamMap);
		mainLayout.addView(titleLL);

		//支付信息-------------------
		payInfoLL = new LinearLayout(getContext());
		params = new LinearLayout.LayoutParams(0,0);
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = DensityUtil.dip2px(getContext(), 50);
		payInfoLL.setLayoutParams(params);
		payInfoLL.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		payInfoLL.setBackgroundColor(Color.parseColor("#ffffff"));
		payInfoLL.setOrientation(LinearLayout.HORIZONTAL);
		payInfoLL.setVisibility(View.GONE);
		payInfoIV = new ImageView(getContext());
		
		params = new LinearLayout.LayoutParams(0, 0);
		params.width = DensityUtil.dip2px(getContext(), 20);
		params.height = DensityUtil.dip2px(getContext(), 20);
		params.leftMargin = DensityUtil.dip2px(getContext(), 28);
		payInfoIV.setLayoutParams(params);
		
		// 从SDK资源加载图标
		InputStream payInfoIn = new ResourceUtil().getResource(GlobalNames.packageURL + "/res/sdk_app_recharge.png");
		payInfoIV.setImageBitmap(BitmapFactory.decodeStream(payInfoIn));
		closeStream(payInfoIn);
	

		payInfoDesTV = new TextView(getContext());
		params = new LinearLayout.LayoutParams(0, 0);
		params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		params.height = LinearLayout.LayoutParams.MATCH_PARENT;
		params.leftMargin = DensityUtil.dip2px(getContext(), 10);
		payInfoDesTV.setLayoutParams(params);
		payInfoDesTV.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		payInfoDesTV.setTextColor(Color.parseColor("#000000"));
		payInfoDesTV.setText("支付金额");
		
		
		payInfoAmountTV = new TextView(getContext());
		params = new LinearLayout.LayoutParams(0, 0);
		params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		params.height = LinearLayout.LayoutParams.MATCH_PARENT;
		payInfoAmountTV.setLayoutParams(params);
		payInfoAmountTV.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		payInfoAmountTV.setTextColor(Color.parseColor("#ff9c00"));
		payInfoAmountTV.setTextSize(17);
		payInfoAmountTV.setText("19.90");
		
		payInfoUnitTV = new TextView(getContext());
		params = new LinearLayout.LayoutParams(0, 0);
		params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		params.height = LinearLayout.LayoutParams.MATCH_PARENT;
		payInfoUnitTV.setLayoutParams(params);
		payInfoUnitTV.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		payInfoUnitTV.setTextColor(Color.parseColor("#000000"));
		payInfoUnitTV.setText("元");

		payInfoLL.addView(payInfoIV);
		payInfoLL.addView(payInfoDesTV);
		payInfoLL.addView(payInfoAmountTV);
		payInfoLL.addView(payInfoUnitTV);

		//------------------ 间隔线
		View spaceView1 = new View(getContext());
		params = new LinearLayout.LayoutParams(0, 0);
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = DensityUtil.dip2px(getContext(), 10);
		spaceView1.setLayoutParams(params);
		spaceView1.setBackgroundColor(Color.parseColor("#00bfbfbf"));
		//银行卡信息-------------------
		bankInfoLL = new LinearLayout(getContext());
		params = new LinearLayout.LayoutParams(0,0);
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		bankInfoLL.setLayoutParams(params);
		bankInfoLL.setOrientation(LinearLayout.VERTICAL);
		
		
		//银行卡信息 
		HashMap<String, Object> initParamMap_bankCard = new HashMap<String, Object>();
		initParamMap_bankCard.put("label", "银行卡号");
		initParamMap_bankCard.put("hint", "请输入银行卡号");
		bankCard = new NormalItemView(getContext(),initParamMap_bankCard,null,true);
		
		bankCard.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);//数字类型
		// Leaving the card field starts bank detection; getBankType ignores numbers shorter than
		// 16 characters.
		bankCard.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {//离开输入框时触发银行卡类型查询
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(!hasFocus)
					getBankType(bankCard.getItemText());
			}
		});
		
		//银行列表选择 
		HashMap<String, Object> initParamMap_bankType = new HashMap<String, Object>();
		initParamMap_bankType.put("label", "银        行");
		initParamMap_bankType.put("hint", "请选择银行");
		bankType = new NormalItemTextView(getContext(),initParamMap_bankType,null);
		bankType.getiEditTextView().setClickable(true);
		// Stays GONE until handler code 101 or 102 shows it.
		bankType.setVisibility(View.GONE);//默认不显示
		
		lineV2 = new View(getContext());
		params = new LinearLayout.LayoutParams(0, 0);
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = 1;
		lineV2.setLayoutParams(params);
		lineV2.setBackgroundColor(Color.parseColor("#bfbfbf"));
		
		
		
		
		//姓名
		HashMap<String, Object> initParamMap_name = new HashMap<String, Object>();
		initParamMap_name.put("label", "姓        名");
		initParamMap_name.put("hint", "请输入姓名");
		name = new NormalItemView(getContext(),initParamMap_name,null);
		name.setVisibility(View.GONE);//默认不显示
		
		View lineView4 = new View(getContext());
		params = new LinearLayout.LayoutParams(0, 0);
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = 1;
		lineView4.setLayoutParams(params);
		lineView4.setBackgroundColor(Color.parseColor("#bfbfbf"));
		lineView4.setVisibility(View.GONE);//默认不显示
		//身份证
		HashMap<String, Object> initParamMap_idNo = new HashMap<String, Object>();
		initParamMap_idNo.put("label", "身份证号");
		initParamMap_idNo.put("hint", "请输入身份证号");
		idNo = new NormalItemView(getContext(),initParamMap_idNo,null);
		idNo.setVisibility(View.GONE);//默认不显示
		View lineView5 = new View(getContext());
		params = new LinearLayout.LayoutParams(0, 0);
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = 1;
		lineView5.setLayoutParams(params);
		lineView5.setBackgroundColor(Color.parseColor("#bfbfbf"));
		lineView5.setVisibility(View.GONE);//默认不显示
		
	
		//手机号
		HashMap<String, Object> initParamMap_phone = new HashMap<String, Object>();
		initParamMap_phone.put("label", "手  机  号");
		initParamMap_phone.put("hint", "请输入手机号");
		phone = new NormalItemView(getContext(),initParamMap_phone,null,true);
		phone.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);//数字类型
		// Phone input is capped at 11 digits; validateData checks the format afterwards.
		phone.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		
		View lineView6 = new View(getContext());
		params = new LinearLayout.LayoutParams(0, 0);
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = 1;
		lineView6.setLayoutParams(params);
		lineView6.setBackgroundColor(Color.parseColor("#bfbfbf"));
		
		
		
		bankInfoLL.addView(bankCard);
		bankInfoLL.addView(lineV2);
		bankInfoLL.addView(bankType);//当被选择的时候显示
		
		
		bankInfoLL.addView(lineView4);
		bankInfoLL.addView(name);
		bankInfoLL.addView(lineView5);
		bankInfoLL.addView(idNo);
		
		bankInfoLL.addView(lineView6);
		bankInfoLL.addView(phone);
		
		
		//密码信息 
		tPwdInfoLL = new LinearLayout(getContext());
		params = new LinearLayout.LayoutParams(0,0);
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		tPwdInfoLL.setLayoutParams(params);
		tPwdInfoLL.setOrientation(LinearLayout.VERTICAL);
		//------支付密码
		HashMap<String, Object> initParamMap_tPwd = new HashMap<String, Object>();
		initParamMap_tPwd.put("label", "支付密码");
		initParamMap_tPwd.put("hint", "请输入支付密码");
		initParamMap_tPwd.put("pwd", "true");
		tPwd = new NormalItemView(getContext(), initParamMap_tPwd,null,true);
		// Both password fields take at most 6 characters with numeric password input, in line with
		// the 6-digit rule named in validateTPwd's toast.
		tPwd.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		tPwd.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD|InputType.TYPE_CLASS_NUMBER);
		
		View tPwdViewLine = new View(getContext());
		params = new LinearLayout.LayoutParams(0, 0);
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = 1;
		tPwdViewLine.setLayoutParams(params);
		tPwdViewLine.setBackgroundColor(Color.parseColor("#bfbfbf"));
		
		//-------确认支付密码
		HashMap<String, Object> initParamMap_tPwdV = new HashMap<String, Object>();
		initParamMap_tPwdV.put("label", "确认密码");
		initParamMap_tPwdV.put("hint", "请输入重新输入支付密码");
		initParamMap_tPwdV.put("pwd", "true");
		tPwdV = new NormalItemView(getContext(), initParamMap_tPwdV,null,true);
		tPwdV.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		tPwdV.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD|InputType.TYPE_CLASS_NUMBER);
		
		View tPwdVViewLine = new View(getContext());
		params = new LinearLayout.LayoutParams(0, 0);
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = 1;
		tPwdVViewLine.setLayoutParams(params);
		tPwdVViewLine.setBackgroundColor(Color.parseColor("#bfbfbf"));
		
		tPwdInfoLL.addView(tPwdViewLine);
		tPwdInfoLL.addView(tPwd);
		tPwdInfoLL.addView(tPwdVViewLine);
		tPwdInfoLL.addView(tPwdV);
		
		
		
		//验证码 信息 
		smsInfoLL = new LinearLayout(getContext());
		params = new LinearLayout.LayoutParams(0,0);
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		params.topMargin = DensityUtil.dip2px(getContext(), 15);
		params.leftMargin = DensityUtil.dip2px(getContext(), 10);
		params.rightMargin = DensityUtil.dip2px(getContext(), 10);
		smsInfoLL.setLayoutParams(params);
		smsInfoLL.setOrientation(LinearLayout.HORIZONTAL);
			
		LinearLayout contentLL2 = new LinearLayout(getContext());
		params = new LinearLayout.LayoutParams(0, 0);
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		params.weight = 1;
		contentLL2.setLayoutParams(params);
		contentLL2.setBackgroundDrawable(new GrayBorderShape(getContext()));
		contentLL2.setOrientation(LinearLayout.VERTICAL);

			LinearLayout valiLL = new LinearLayout(getContext());
			params = new LinearLayout.LayoutParams(0, 0);
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			valiLL.setLayoutParams(params);
			valiLL.setOrientation(LinearLayout.HORIZONTAL);
			
			codeLabel = new TextView(getContext());
			params = new LinearLayout.LayoutParams(0, 0);
			params.width = DensityUtil.dip2px(getContext(), 70);
			params.height = LinearLayout.LayoutParams.MATCH_PARENT;
			codeLabel.setLayoutParams(params);
			codeLabel.setGravity(Gravity.CENTER_VERTICAL  | Gravity.RIGHT);
			codeLabel.setTextColor(Color.parseColor("#595959"));
			codeLabel.setTextSize(15);
			codeLabel.setText("验证码");
			
			
			code = new ClearEditText(getContext());
			params = new LinearLayout.LayoutParams(0, 0);
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			params.height = DensityUtil.dip2px(getContext(), 50);
			params.rightMargin = DensityUtil.dip2px(getContext(), 10);
			code.setLayoutParams(params);
			code.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			code.setTextColor(Color.parseColor("#595959"));
			code.setPadding(DensityUtil.dip2px(getContext(), 5), 0, 0, 0);
			code.setBackgroundDrawable(null);
			code.setTextSize(15);
			code.setInputType(InputType.TYPE_CLASS_NUMBER);
			code.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
			code.setHint("请输入验证码");
			code.setHintTextColor(Color.parseColor("#9f9f9f"));
		valiLL.addView(codeLabel);
		valiLL.addView(code);
		
		contentLL2.addView(valiLL);
		
		
		sendCodeBt = new Button(getContext());
		params = new LinearLayout.LayoutParams(0, 0);
		params.width = DensityUtil.dip2px(getContext(),100);
		params.height = DensityUtil.dip2px(getContext(), 50);
		params.leftMargin = DensityUtil.dip2px(getContext(), 10);
		sendCodeBt.setLayoutParams(params);
		sendCodeBt.setBackgroundDrawable(new NormalRightButtonSelector(getContext()));
		sendCodeBt.setText("发送验证码");
		sendCodeBt.setTextColor(Color.parseColor("#ffffff"));
		
		smsInfoLL.addView(contentLL2);
		smsInfoLL.addView(sendCodeBt);

		// 服务协议
		agreementLL = new LinearLayout(getContext());
		params = new LinearLayout.LayoutParams(0, 0);
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		params.topMargin = DensityUtil.dip2px(getContext(), 10);
		agreementLL.setLayoutParams(params);
		agreementLL.setOrientation(LinearLayout.HORIZONTAL);

			ImageView fwIV = new ImageView(getContext());
			params = new LinearLayout.LayoutParams(0, 0);
			params.width = DensityUtil.dip2px(getContext(), 20);
			params.height = DensityUtil.dip2px(getContext(), 20);
			params.leftMargin = DensityUtil.dip2px(getContext(), 27);
			fwIV.setLayoutParams(params);
			// 从SDK资源加载图标
			InputStream fwIn = new ResourceUtil().getResource(GlobalNames.packageURL + "/res/sdk_right.png");
			fwIV.setImageBitmap(BitmapFactory.decodeStream(fwIn));
			closeStream(fwIn);

			TextView fwV = new TextView(getContext());
			params = new LinearLayout.LayoutParams(0, 0);
			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			params.height = DensityUtil.dip2px(getContext(), 20);
			params.leftMargin = DensityUtil.dip2px(getContext(), 5);
			fwV.setLayoutParams(params);
			fwV.setGravity(Gravity.LEFT);
			fwV.setTextColor(Color.parseColor("#000000"));
			fwV.setTextSize(15);
			fwV.setText("同意");

			service = new TextView(getContext());
			params = new LinearLayout.LayoutParams(0, 0);
			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			params.height = DensityUtil.dip2px(getContext(), 20);
			service.setLayoutParams(params);
			service.setGravity(Gravity.LEFT);
			service.setTextColor(Color.parseColor("#17b4eb"));
			service.setTextSize(15);
			service.setText("《服务协议》");

		agreementLL.addView(fwIV);
		agreementLL.addView(fwV);
		agreementLL.addView(service);
		

		// Help block: a heading row, then the certification note and the password note, whose
		// visibility intoStepView sets.
		introLL = new LinearLayout(getContext());
		params = new LinearLayout.LayoutParams(0, 0);
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		params.topMargin = DensityUtil.dip2px(getContext(), 10);
		params.leftMargin = DensityUtil.dip2px(getContext(), 27);
		params.rightMargin = DensityUtil.dip2px(getContext(), 27);
		introLL.setLayoutParams(params);
		introLL.setOrientation(LinearLayout.VERTICAL);
		
			LinearLayout introIconLL = new LinearLayout(getContext());
			params = new LinearLayout.LayoutParams(0, 0);
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			introIconLL.setLayoutParams(params);
			introIconLL.setGravity(Gravity.CENTER_VERTICAL);
			introIconLL.setOrientation(LinearLayout.HORIZONTAL);
			
				ImageView introIV = new ImageView(getContext());
				params = new LinearLayout.LayoutParams(0, 0);
				params.width = DensityUtil.dip2px(getContext(), 15);
				params.height = DensityUtil.dip2px(getContext(), 15);
				introIV.setLayoutParams(params);
				// 从SDK资源加载图标
				InputStream introIn = new ResourceUtil().getResource(GlobalNames.packageURL + "/res/sdk_help.png");
				introIV.setImageBitmap(BitmapFactory.decodeStream(introIn));
				closeStream(introIn);
		
				TextView introTV = new TextView(getContext());
				params = new LinearLayout.LayoutParams(0, 0);
				params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				params.leftMargin = DensityUtil.dip2px(getContext(), 5);
				introTV.setLayoutParams(params);
				introTV.setTextColor(Color.parseColor(ColorString.theme));
				introTV.setTextSize(16);
				introTV.setText("说明:");
			
				TextView introTV2 = new TextView(getContext());
				params = new LinearLayout.LayoutParams(0, 0);
				params.width = LinearLayout.LayoutParams.MATCH_PARENT;
				params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				introTV2.setLayoutParams(params);
				introTV2.setGravity(Gravity.BOTTOM);
				introTV2.setTextColor(Color.parseColor(ColorString.theme));
				introTV2.setTextSize(12);
				introTV2.setText("(点击进入示例平台官网)");

			introIconLL.addView(introIV);
			introIconLL.addView(introTV);
			
			// Tapping this row opens the certification intro page through activityCallBack; the row is
			// shown only when bank details are needed.
			introCertContentTVLL = new LinearLayout(getContext());
			params = new LinearLayout.LayoutParams(0, 0);
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			introCertContentTVLL.setLayoutParams(params);
			introCertContentTVLL.setGravity(Gravity.CENTER_VERTICAL);
			introCertContentTVLL.setOrientation(LinearLayout.HORIZONTAL);
			
				TextView introCertContentTV1 = new TextView(getContext());
				params = new LinearLayout.LayoutParams(0, 0);
				params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				introCertContentTV1.setLayoutParams(params);
				introCertContentTV1.setTextColor(Color.parseColor(ColorString.black));
				introCertContentTV1.setText("● 用户需要使用本人(帐户名和身份证号都是本人的)的银行卡支付"
						+ GlobalNames.upCertMoney + "元,提升自己的身份认证等级!(点击查看认证等级说明)");
				
				TextView introCertContentTV2 = new TextView(getContext());
				params = new LinearLayout.LayoutParams(0, 0);
				params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				introCertContentTV2.setLayoutParams(params);
				introCertContentTV2.setTextColor(Color.parseColor(ColorString.red));
				introCertContentTV2.setText(GlobalNames.upCertMoney + "元");
				
				TextView introCertContentTV3 = new TextView(getContext());
				params = new LinearLayout.LayoutParams(0, 0);
				params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				introCertContentTV3.setLayoutParams(params);
				introCertContentTV3.setTextColor(Color.parseColor(ColorString.black));
				introCertContentTV3.setText(",提升自己的身份认证等级!(点击查看认证等级说明)");
				
				introCertContentTVLL.addView(introCertContentTV1);
			//交易密码
			introTPwdContentTVLL = new LinearLayout(getContext());
			params = new LinearLayout.LayoutParams(0, 0);
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			introTPwdContentTVLL.setLayoutParams(params);
			introTPwdContentTVLL.setGravity(Gravity.CENTER_VERTICAL);
			introTPwdContentTVLL.setOrientation(LinearLayout.HORIZONTAL);
			
				TextView introTPwdContentTV = new TextView(getContext());
				params = new LinearLayout.LayoutParams(0, 0);
				params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				introTPwdContentTV.setLayoutParams(params);
				introTPwdContentTV.setTextColor(Color.parseColor(ColorString.black));
				introTPwdContentTV.setText("● 设置支付密码,用于消费");
				
				introTPwdContentTVLL.addView(introTPwdContentTV);
			
			
			
		introLL.addView(introIconLL);
		introLL.addView(introCertContentTVLL);
		introLL.addView(introTPwdContentTVLL);
		
		// The label set here is replaced by intoStepView each time showDialog runs.
		payButton = new Button(getContext());
		params = new LinearLayout.LayoutParams(0, 0);
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = DensityUtil.dip2px(getContext(), 50);
		params.leftMargin = DensityUtil.dip2px(getContext(), 10);
		params.rightMargin = DensityUtil.dip2px(getContext(), 10);
		params.topMargin = DensityUtil.dip2px(getContext(), 10);
		payButton.setLayoutParams(params);
		payButton.setBackgroundDrawable(new NormalRightButtonSelector(
				getContext()));
		payButton.setText("下一步");
		payButton.setTextColor(Color.parseColor("#ffffff"));
		payButton.setTextSize(18);
		payButton.setPadding(0, 0, 0, 0);
		payButton.setOnClickListener(onClickListener);

		mainLayout.addView(payInfoLL);
		mainLayout.addView(spaceView1);
		
		mainLayout.addView(bankInfoLL);
		mainLayout.addView(tPwdInfoLL);
		mainLayout.addView(smsInfoLL);
		
		mainLayout.addView(introLL);
		
		mainLayout.addView(agreementLL);
		
		mainLayout.addView(payButton);
		
		mainSV.addView(mainLayout);
		contentLL.addView(mainSV);
		return contentLL;

	}
	
	/**
	 * Main button handler. Each click first copies the form into returnParam with type 3 and
	 * button Y, so a later hideDialog forwards it to callBack even if validation then fails.
	 */
	class ItemOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			returnParam.put("type", "3");
			////////////请求参数
			returnParam.put(GlobalNames.bc_accountIdno, idNo.getItemText());
			returnParam.put(GlobalNames.bc_accountName, name.getItemText());
			returnParam.put(GlobalNames.bc_accountNo, bankCard.getItemText());
			returnParam.put(GlobalNames.bc_accountPhone, phone.getItemText());
			returnParam.put("button", "Y");
			// Bank path on step 1: the checks short-circuit from left to right, and the password
			// is validated only when one is needed. Passing sends the card SMS, and handler code 2
			// then moves to step 2.
			if(mainStep == 1 && needShowBankInfo()){//第一步需要填写银行卡信息
				if(isRequestText() 
					&& validateData() 
					&&( !needShowTPwd() || validateTPwd())
				   ){
					//发送短信
					sendSmsAddBankCard();
				}
			}else if(mainStep == 1 && needShowTPwd()){
				// Password-only path with no SMS step: getPreposeTn leads to code 4, which calls
				// setPayPwd because no bank details are needed.
				if(validateTPwd()){
					getPreposeTn();
				}
			}else{
				// Reached on the SMS step, and on step 1 when neither section applies. If a
				// password is also needed, the tn is fetched first and code 4 goes on from
				// there; otherwise upCert runs at once.
				if(validateCode()){
					if(needShowTPwd()){
						getPreposeTn();
					}else{
						upCert();
					}
				}
			}
		}
	}

}
