/*
 * Shows a payment confirmation dialog, built entirely in code, that takes a six-digit payment
 * password or an SMS code and runs the order and payment HTTP calls on background threads.
 * sendOrder places the order. On success, message 1 fills in and reveals the dialog. The enter
 * button checks the input, then getPreposeTn fetches a one-time tn, and its reply picks balance
 * payment (2), an SMS request for a card (3) or the card payment itself (5). Worker threads report
 * back only through sendMsg, and handleMessage acts on the handler's thread. State shared across
 * these steps is kept in map, payOrderMap, pwdTn and PayWomen's static fields. Outcomes go to
 * PayMan's result handler through payResult and to activityCallBack through message 99.
 */
package com.fenbetor.ylzpayment.sdk.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenbetor.ylzpayment.sdk.activity.ActivityCallBack;
import com.fenbetor.ylzpay.bean.RespBean;
import com.fenbetor.ylzpay.widget.OneBtnDialog;
import com.fenbetor.ylzpayment.sdk.drawable.selector.NormalLeftButtonSelector;
import com.fenbetor.ylzpayment.sdk.drawable.selector.NormalRightButtonSelector;
import com.fenbetor.ylzpayment.sdk.drawable.shape.DialogBgShape;
import com.fenbetor.ylzpayment.sdk.drawable.shape.GrayBorderShape;
import com.fenbetor.ylzpayment.sdk.drawable.shape.TextCenterShape;
import com.fenbetor.ylzpayment.sdk.drawable.shape.TextLeftShape;
import com.fenbetor.ylzpayment.sdk.drawable.shape.TextRightShape;
import com.fenbetor.ylzpayment.sdk.exception.YlzHttpException;
import com.fenbetor.ylzpayment.sdk.pay.PayMan;
import com.fenbetor.ylzpayment.sdk.pay.PayWomen;
import com.fenbetor.ylzpayment.sdk.util.CommonErrorCode;
import com.fenbetor.ylzpayment.sdk.util.CommonUtil;
import com.fenbetor.ylzpay.utils.DensityUtil;
import com.fenbetor.ylzpayment.sdk.util.GlobalNames;
import com.fenbetor.ylzpayment.sdk.util.HttpUtil;
import com.fenbetor.ylzpayment.sdk.util.Logs;
import com.fenbetor.ylzpayment.sdk.util.PasswordTool;
import com.fenbetor.ylzpayment.sdk.util.RandomStrUtil;
import com.fenbetor.ylzpayment.sdk.util.ResourceUtil;
import com.fenbetor.ylzpayment.sdk.util.ToastUtils;
import com.fenbetor.ylzpayment.sdk.util.charparser.SignUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 一般对话框
 */
public class NormalDialog extends BaseDialog implements Handler.Callback, DialogCallBack {

	/**
	 * Named message codes for handleMessage. They share the same switch with bare literals 1–5 and
	 * 93–99, so any new code must avoid all of these values.
	 */
	private static final int HANDLER_NO_OPEN_ID = 101;
	private static final int HANDLER_CLEAR_EDIT = 102;
	private static final int HANDLER_SEND_ORDER = 103;
	private static final int HANDLER_TOAST = 104;
	
	/**
	 * Field initializers run right after the BaseDialog super constructor returns, so getContext()
	 * is already valid here.
	 */
	protected WaitDialog waitDialog = new WaitDialog(getContext());
	
	/**
	 * Created lazily on the first tap of the payment-type row. It is reused afterwards and torn
	 * down in onDismiss.
	 */
	private BankSelectDialog bankSelect;				//选择银行卡对话框
	private UpUsercertOrTPwdDialog upUsercertOrTPwdDialog;	//提升支付权限对话框
	private DialogCallBack callBack;
	/**
	 * Receives final result strings through message 99 and is also handed to the
	 * permission-upgrade dialog.
	 */
	private ActivityCallBack activityCallBack;
	
	LinearLayout mainLayout;		//主布局
	LinearLayout buttonLL;			//按钮布局
	LinearLayout payTypeLL;			//选择支付方式布局
	ImageView helpIv;				//帮助
	ImageView logoIv;				//logo
	ImageView payTypeIv;			//右箭头
	LinearLayout pwdLL;				//密码框布局
	/**
	 * Holds the real password digits. The six pwdTv boxes only mirror how many digits it contains.
	 */
	EditText hiddenEdit;			//隐藏输入框
	/**
	 * One-time tn from the payTn request, used as the encryption input for the password. It is set
	 * to null after a failed request, and messages 2 and 3 then toast instead of going on.
	 */
	private String pwdTn;			//密码key
	private Button enterBN;			//确认按键
	private Button cancelBN;			//取消按键
	Button smsButton;				//发送短信按键
	LinearLayout smsLL;				//短信布局
	EditText smsText;				//短信输入框
	TextView totalFeeTv;			//支付金额
	TextView payTypeTv;				//支付方式
	TextView balanceNotEnoughTv;	//余额不足
	private TextView contentTV;     //内容
	private ImageView dialogImage;
	
	TextView accountTv;				//账户
	TextView pwdTv1;				//密码1-6
	TextView pwdTv2;
	TextView pwdTv3;
	TextView pwdTv4;
	TextView pwdTv5;
	TextView pwdTv6;
	View lineV1;					//分割线
	View lineV2;
	View lineV3;
	TextView phoneMsgTV;			//向手机发送短信
	
	/**
	 * The callbacks may be null. Theme 0 lets the base dialog pick its default theme.
	 */
	public NormalDialog(Context context, DialogCallBack callBack, ActivityCallBack activityCallBack) {
		this(context, callBack, activityCallBack, 0);
	}
	/**
	 * marginNum is assigned only after the chained constructor has already laid out the window
	 * with the default of 100, so the width is computed again here with the new margin.
	 */
	public NormalDialog(Context context, int theme, int marginNum) {
		this(context, null, null, theme);
		this.marginNum = marginNum;
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		getWindow().getAttributes().width = dm.widthPixels - marginNum;
	}
	/**
	 * setDefaultParam must run before bind, because bind attaches listeners to views that only
	 * setDialogLayout creates.
	 */
	public NormalDialog(Context context, DialogCallBack callBack, ActivityCallBack activityCallBack, int theme) {
		super(context, theme);
		this.callBack = callBack;
		this.activityCallBack = activityCallBack;
		setDefaultParam();
		bind();
	}
	public NormalDialog(Context context) {
		this(context,null, null);
    }
	/**
	 * Pixels taken off the screen width to size the dialog. For example, a 1080-pixel-wide display
	 * gives a 980-pixel dialog.
	 */
	private int marginNum = 100;

	/**
	 * Handler(Callback) binds to the Looper of the thread that constructs the dialog, so
	 * handleMessage runs there and not on the worker threads.
	 */
	private Handler handler = new Handler(this);
	/**
	 * The current payment selection. "type" "1" drives the balance label and the pay branch, while
	 * card selections also carry the bank-card fields and, after an SMS request, bankOrderFormNo.
	 * onDialogCallBack replaces the whole object.
	 */
	private Map<String, String> map = new HashMap<String, String>();// 接收银行卡拉取列表信息
	private String balanceStr = "账户余额付款";
	private String balanceNotEnough = "(余额不足)";
	/**
	 * Read only in onDialogCallBack, where it decides whether the balance row shows
	 * balanceNotEnough.
	 */
	private boolean isEnough = false;
	/**
	 * Drives the SMS resend countdown. A new Timer is made for each countdown after the old one is
	 * cancelled.
	 */
	private Timer timer;

	public void setDefaultParam() {
		// The no-title feature has to be requested before setContentView, because Android rejects
		// window features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFeatureDrawableAlpha(0, 0);
		// Builds and assigns every view field. The listeners below depend on those fields, so this
		// must come first.
		View layout = setDialogLayout();
		setContentView(layout);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		// A fully transparent window background, so only the rounded DialogBgShape of mainLayout
		// is drawn.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.parseColor("#00000000"));
		getWindow().setBackgroundDrawable(drawable);
		
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		attributes.width = dm.widthPixels - marginNum;

		// Starts in balance mode, so the first enter tap goes through the password check.
		map.put("type", "1");
		// Balance mode, or a visible password row, needs the six-digit password. With the SMS row
		// shown, an SMS code is needed instead, and the following getPreposeTn reply, with the
		// password row hidden, leads to message 5 and bankPay.
		enterBN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (map == null) {
					beforePay();
				} else if ("1".equals(map.get("type")) || isPwdShow()) {
					beforePay();
				} else {
					// An empty code stops here with a toast, and nothing is sent.
					if ("".equals(smsText.getText().toString())
							|| smsText.getText() == null) {
						showToast("验证码不能为空");
					} else {
						getPreposeTn();
					}
				}
			}
		});
		cancelBN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hide() keeps the dialog object, its views and its selection, so showDialog can
				// bring it back unchanged.
				hide();
			}
		});
	}
	
	/**
	 * Tapping the payment-type row opens the bank selector with this dialog as its callback, so
	 * any choice comes back through onDialogCallBack.
	 */
	public void bind() {
		payTypeLL.setClickable(true);
		payTypeLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bankSelect == null)
					bankSelect = new BankSelectDialog(getContext(),
							NormalDialog.this);
				// Passed on every tap, because setPayOrderMap may have replaced payOrderMap since
				// the selector was created.
				bankSelect.setPayOrderMap(payOrderMap);
				bankSelect.showDialog(map);
			}
		});
		smsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fetches a fresh tn. For a card selection the reply triggers message 3, which
				// resends the SMS code.
				getPreposeTnForSms();
			}
		});
	}

	/**
	 * DialogCallBack entry point that starts placing the order.
	 */
	@Override
	public void enterFunction() {
		sendOrder();
	}
	
	/**
	 * Requires a password of six digits before asking for a tn. HiddenEditWatch caps input at six,
	 * so fewer than six is the only failing length. For example, "1234" produces the length toast.
	 */
	public void beforePay(){
		if ("".equals(hiddenEdit.getText().toString())
				|| hiddenEdit.getText() == null) {
			showToast("支付密码不能为空");
		} else {
			if (hiddenEdit.getText().toString().length()<6) {
				showToast("支付密码长度需要6位");
			} else {
				getPreposeTn();
			}
		}
	}
	
	/**
	 * Runs the same checks as beforePay but returns the outcome. true means only that the tn
	 * request was started, not that any payment succeeded.
	 */
	public boolean beforeBankPay(){
		if ("".equals(hiddenEdit.getText().toString())
				|| hiddenEdit.getText() == null) {
			showToast("支付密码不能为空");
			return false;
		} else {
			if (hiddenEdit.getText().toString().length()<6) {
				showToast("支付密码长度需要6位");
				return false;
			} else {
				getPreposeTn();
				return true;
			}
		}
	}
	
	/**
	 * Runs on message 1 after a successful order. It makes mainLayout visible (it starts
	 * INVISIBLE) and fills in the card number and amount. A payOrderMap totalFee of "19.90" shows
	 * as "19.90元", and a missing key shows "null元".
	 */
	public void initDialogContent(){
		if(payOrderReturnMap !=null){
			mainLayout.setVisibility(View.VISIBLE);
			accountTv.setText((String) payOrderReturnMap.get("cardNo"));
			totalFeeTv.setText(payOrderMap.get("totalFee")+"元");
			Object balanceState = payOrderReturnMap.get("balanceState");
			// Only the value "1" hides the shortfall label. Any other value, including a missing
			// one, shows it.
			if("1".equals(balanceState)){
				balanceNotEnoughTv.setVisibility(View.INVISIBLE);
			}else{
				balanceNotEnoughTv.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setContent(String content){
		contentTV.setText(content);
	}
	public void showDialog() {
		this.show();
	}
	public void hideDialog() {
		this.hide();
	}
	private Map<String, String> payOrderMapByMerch;
	private Map<String, String> payOrderMap;
	
	/**
	 * Keeps two views of the order. A sorted TreeMap copy is signed for the order request, while
	 * the caller's own map is changed in place as signTn, orderFormNo, accountPwd and card fields
	 * are added. The caller sees those additions, but the copy does not, except for openId. A null
	 * argument throws from putAll.
	 */
	public void setPayOrderMap(Map<String, String> map) {
		payOrderMapByMerch = new TreeMap<String, String>();
		payOrderMapByMerch.putAll(map);
		payOrderMap = map;
	}

	public void setEnterOnClickListener(View.OnClickListener onClickListener) {
		getEnterBN().setOnClickListener(onClickListener);
	}

	public void setCancelOnClickListener(View.OnClickListener onClickListener) {
		getCancelBN().setOnClickListener(onClickListener);
	}

	public TextView getContentTV() {
		return contentTV;
	}

	public Button getEnterBN() {
		return enterBN;
	}

	public Button getCancelBN() {
		return cancelBN;
	}

	public ImageView getDialogImage() {
		return dialogImage;
	}

	public Map<String, String> getPayOrderMap() {
		return payOrderMap;
	}
	/**
	 * Entity of the last order response. Read by initDialogContent and by the title and account
	 * tap handlers.
	 */
	private Map payOrderReturnMap;

	/**
	 * 更改验证码按钮
	 */
	public void setSMSButton() {
		// Disables the SMS button and ticks once a second starting at once. The timer thread
		// cannot touch views, so it posts messages 96 and 97. With a delay of 60, the button shows
		// "60秒后重发" down to "0秒后重发" (61 ticks), then is re-enabled on the next tick.
		smsButton.setClickable(false);
		sendMsg(96, "发送验证码");
		// Cancels any running countdown, so two timers never write the button text at the same
		// time.
		if (timer != null) timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			private int count = GlobalNames.verificationCodeDelay;

			@Override
			public void run() {
				if (count >= 0)
					sendMsg(96, (count--) + "秒后重发");
				else {
					sendMsg(97, "发送验证码");
					timer.cancel();
				}
			}
		}, 0, 1000);
	}


	/**
	 * 弹窗回调
	 */
	@Override
	public void onDialogCallBack(Map<String, String> map) {
		// A null map keeps the current selection, and a non-null one replaces it by reference.
		if(map != null){
			this.map = map;
		}else{
			map = NormalDialog.this.map;
		}
		// Every returned selection clears the typed password and switches back to the password
		// row.
		hiddenEdit.setText("");
		isShowPwd(true);
		// Balance and card types return early, so the "from" branch below is reached only for maps
		// with another type or no type.
		if("1".equals(map.get("type"))){
			payTypeTv.setText(balanceStr);
			if (!isEnough) {
				balanceNotEnoughTv.setText(balanceNotEnough);
			} else {
				balanceNotEnoughTv.setText("");
			}
			return;
		}else if("2".equals(map.get("type"))){
			// A card selection changes the label, the phone line and bankCardId only when "change"
			// is "Y".
			if ("Y".equals(map.get("change"))) {
				payTypeTv.setText(getString(map));
				balanceNotEnoughTv.setText("");
				phoneMsgTV.setText("已向手机" + map.get(GlobalNames.bc_accountPhone) + "发送短信");
				payOrderMap.put("bankCardId", map.get(GlobalNames.bc_bankCardId));
			}
			return;
		}
		// Maps with "from" set to "i" also close the bank selector. The phone line is blanked when
		// the map has no phone number.
		if("i".equals(map.get("from"))){
			payTypeTv.setText(getString(map));
			balanceNotEnoughTv.setText("");
			if(bankSelect!=null && bankSelect.isShowing())
				bankSelect.hide();
			if(map.get(GlobalNames.bc_accountPhone)!=null)
				phoneMsgTV.setText("已向手机" + map.get(GlobalNames.bc_accountPhone) + "发送短信");
			else
				phoneMsgTV.setText("");
			return;
		}
	}

	/**
	 * true shows the password row: the button reads "付款" for balance and "下一步" for cards, since
	 * the SMS step comes next. false shows the SMS row, where the next tap pays.
	 */
	public void isShowPwd(boolean b) {
		if(b){
			pwdLL.setVisibility(View.VISIBLE);
			smsLL.setVisibility(View.GONE);
			if(map != null && "1".equals(map.get("type"))){
				enterBN.setText("付款");
			}else{
				enterBN.setText("下一步");
			}
		}else{
			pwdLL.setVisibility(View.GONE);
			smsLL.setVisibility(View.VISIBLE);
			enterBN.setText("付款");
		}
	}

	public boolean isPwdShow(){
		// isShown also requires every ancestor and the window to be visible, so this returns false
		// while the dialog is hidden.
		return pwdLL.isShown();
	}

	/**
	 * Builds the card label from the bank name (or "银行卡" when it is absent), the card type name,
	 * and the shortened account number in parentheses. Each of the last two parts is left out when
	 * its key is absent.
	 */
	public String getString(Map<String, String> card) {
		String cardText = "";
		if (card.get(GlobalNames.bc_bankName) != null) {
			cardText += card.get(GlobalNames.bc_bankName);
		}else{
			cardText += "银行卡";
		}
		if (card.get(GlobalNames.bc_bankCardTypeName) != null) {
			cardText += card.get(GlobalNames.bc_bankCardTypeName);
		}
		if (card.get(GlobalNames.bc_accountNo) != null) {
			cardText += "(" + CommonUtil.getSimpleBankCardNo(card.get(GlobalNames.bc_accountNo)) + ")";
		}
		return cardText;
	}

	/**
	 * Stops any countdown and restores the SMS button, then tells the bank selector to clean up
	 * and dismisses it.
	 */
	public void onDismiss(){
		if(timer != null){
			timer.cancel();
			sendMsg(97, "发送验证码");
		}
		if(bankSelect!=null){
			bankSelect.onDismiss();
			bankSelect.dismiss();
		}
	}
	/**
	 * 发送handler信息的快捷方式
	 * 
	 * @param i
	 * @param obj
	 */

	public void sendMsg(int i, Object obj) {
		// Messages sent from one thread reach handleMessage in the order they were sent. This
		// ordering is what makes pairs such as 102 then 98 run in sequence.
		Message msg = new Message();
		msg.what = i;
		msg.obj = obj;
		handler.sendMessage(msg);

	}

	/**
	 * Places the order with the signed merchant map. A successful reply reveals the dialog. A
	 * missing-openId reply starts an openId lookup that retries the order. Permission replies open
	 * the upgrade dialog. Every other reply ends the flow as a failure.
	 */
	class sendOrder extends Thread {
		@SuppressWarnings({ "unchecked" })
		public void run() {
			Gson gson = new Gson();
			
			Logs.d("jktPay", "NotmalDialog sendOrder");
			
			// 请求服务器功能
			
			try {
				String reqId = RandomStrUtil.getRandomString(20);
				String respon ;
				// An empty shared signTn selects RSA signing. Once a signTn is known, the other
				// signing form is used.
				if(TextUtils.isEmpty(PayWomen.getSignTn)){
					respon = HttpUtil.sendHttpPost(SignUtil.getRsaRequest(payOrderMapByMerch, reqId), GlobalNames.serverRoot, reqId);
				}else{
					respon = HttpUtil.sendHttpPost(SignUtil.getRequest(payOrderMapByMerch, reqId), GlobalNames.serverRoot, reqId);
				}
				 // 下单
				Map<String, Object> responMap = gson.fromJson(respon, Map.class);
				// Records the server's signTn and orderFormNo in the caller's map for the later
				// pay calls, then message 1 fills in and shows the dialog.
				if (GlobalNames.successCode.equals(responMap.get("errorcode"))) {
					
					payOrderReturnMap = (Map<String, Object>) responMap.get("entity");
					getPayOrderMap().put("signTn", PayWomen.getSignTn);
					getPayOrderMap().put("orderFormNo", (String) payOrderReturnMap.get("orderFormNo"));
					
					Logs.d("jktPay", "NotmalDialog sendOrder success");
					
					//下单sucess
					sendMsg(1, "");
					
				} else if (GlobalNames.payNoOpenId.equals(responMap.get("errorcode"))) {
					
					// Keeps the signTn from this reply. handleMessage ignores the "phone==userId"
					// string and starts getOpenIdBySbCard from PayWomen's stored identity fields.
					payOrderReturnMap = (Map<String, Object>) responMap.get("entity");
					PayWomen.getSignTn = (String) payOrderReturnMap.get("signTn");
				
					String loginInfo =  payOrderReturnMap.get("mobilePhone") + "==" + payOrderReturnMap.get("userId");
					sendMsg(HANDLER_NO_OPEN_ID, loginInfo);
					
					Logs.d("jktPay", "NotmalDialog sendOrder noOpenId");
					
				} else if (GlobalNames.payNoPayRight.equals(responMap.get("errorcode"))) {
					
					// This branch and the four like it store the entity's "type" as
					// rightErrorCode, together with the current signTn, for the upgrade dialog
					// opened by message 93.
					getPayOrderMap().put("rightErrorCode", (String) ((Map<String, Object>) responMap
							.get("entity")).get("type"));
					getPayOrderMap().put("signTn", PayWomen.getSignTn);
					sendMsg(93, responMap);
					Logs.d("jktPay", "NotmalDialog sendOrder noPayRight");
					
				}else if("3".equals(responMap.get("errorcode"))){
					getPayOrderMap().put("rightErrorCode", (String) ((Map<String, Object>) responMap
							.get("entity")).get("type"));
					getPayOrderMap().put("signTn", PayWomen.getSignTn);
					sendMsg(93, responMap);
					Logs.d("jktPay", "NotmalDialog sendOrder noMoney");
				}else if (GlobalNames.payNoPayRightCert.equals(responMap.get("errorcode"))) {
					getPayOrderMap().put("rightErrorCode", (String) ((Map<String, Object>) responMap
							.get("entity")).get("type"));
					getPayOrderMap().put("signTn", PayWomen.getSignTn);
					sendMsg(93, responMap);
				}
				else if (GlobalNames.payNoPayRightPwd.equals(responMap.get("errorcode"))) {
					getPayOrderMap().put("rightErrorCode", (String) ((Map<String, Object>) responMap
							.get("entity")).get("type"));
					getPayOrderMap().put("signTn", PayWomen.getSignTn);
					sendMsg(93, responMap);
				}else if (GlobalNames.payNoPayRightCertOl.equals(responMap.get("errorcode"))) {
					getPayOrderMap().put("rightErrorCode", (String) ((Map<String, Object>) responMap
							.get("entity")).get("type"));
					getPayOrderMap().put("signTn", PayWomen.getSignTn);
					sendMsg(93, responMap);
				}
				else {

					// Error code 8888 marks an order that is already paid. Other failures send
					// 4000 with the server message, or "支付失败" when there is none. The raw response
					// is then forwarded to the activity.
					if (GlobalNames.payOrderHasPay.equals(responMap.get("errorcode"))) {
						payResult(8888, false, (String) responMap.get("message"));
					} else if( !TextUtils.isEmpty((String) responMap.get("message") )){
						payResult(4000, false, (String) responMap.get("message"));
					}else {
						payResult(4000, false, "支付失败");
					}
					sendMsg(99, respon);
				}
				
				// Runs after every branch. A non-empty signTn in the entity overwrites the shared
				// one, so the next order takes the second signing branch. An entity that is not a
				// map throws and ends in the generic catch below.
				Map<String, Object> entityMap = (Map<String, Object>) responMap.get("entity");
				if(entityMap != null){
					String signTn = (String)entityMap.get("signTn");
					if(!TextUtils.isEmpty(signTn)){
						PayWomen.getSignTn = signTn;
					}
				}
				
			} catch (YlzHttpException e) {
				
				// Both catches report 6006 to the result handler and send the activity a JSON
				// error built by CommonUtil. Only the network case adds the exception message.
				e.printStackTrace();
				payResult(6006, false, "未知错误");
				sendMsg(99, gson.toJson(CommonUtil.responMap(null, CommonErrorCode.netError, CommonErrorCode.errorMsg.get(CommonErrorCode.netError)+","+e.getMessage())));
			}  catch (Exception e) {
				e.printStackTrace();
				payResult(6006, false, "未知错误");
				sendMsg(99, gson.toJson(CommonUtil.responMap(null, CommonErrorCode.unknowError, CommonErrorCode.errorMsg.get(CommonErrorCode.unknowError))));
			}
			// Reached on every path, because neither catch rethrows, so the progress dialog is
			// always closed.
			waitDialog.hideProgressDialog();
		}
	}
	
	/**
	 * handler消息接收处理
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Returning false still lets the Handler's own handleMessage run, which does nothing by
		// default.
		switch (msg.what) {
		case HANDLER_TOAST:
			Object toast = msg.obj;
			if(toast != null){
				ToastUtils.showMessage(getContext(), toast.toString());
			}
			break;
		case HANDLER_SEND_ORDER:
			sendOrder();
			break;
		case HANDLER_CLEAR_EDIT:
			hiddenEdit.setText("");
			break;
		case HANDLER_NO_OPEN_ID:
			// The message's object is ignored here. The lookup uses PayWomen's stored name, id
			// number and card.
			getOpenIdBySbCard(PayWomen.mUsername, PayWomen.mIdNo, PayWomen.mSbCard);
			break;
		case 1:
			initDialogContent();
			showDialog();
			break;
		case 2:
			// pwdTn is null after a failed payTn request, so the balance payment is refused and
			// the user is asked to retry.
			if(pwdTn!=null)
				pay();
			else{
				showToast("请重试");
			}
			break;
		case 3:
			if(pwdTn!=null)
				reSendSms();
			else{
				showToast("请重试");
			}
			break;
		case 4:
			showToast((String)msg.obj);
			break;
		case 5:
			bankPay();
			break;
		case 93:
			// Created once and reused. The order map is given again each time, because earlier
			// steps have added rightErrorCode and signTn to it.
			if (upUsercertOrTPwdDialog == null)
				upUsercertOrTPwdDialog = new UpUsercertOrTPwdDialog(
						getContext(), activityCallBack);
			upUsercertOrTPwdDialog.setPayOrderMap(getPayOrderMap());
			upUsercertOrTPwdDialog.showDialog((Map) msg.obj, null);
			showToast("支付权限不足,需要提升支付权限再进行消费");	
			break;
			
		case 95:
			// Sent only after an SMS code was issued. It starts the countdown and switches the
			// dialog to the SMS entry row.
			setSMSButton();
			isShowPwd(false);
			break;
		case 96:
			smsButton.setText(msg.obj.toString());
			break;
		case 97:
			smsButton.setClickable(true);
			smsButton.setText(msg.obj.toString());
			break;
		case 98:
			showToast((String) msg.obj);
			break;
		case 99:
			// Wraps the raw server response or error text for the host activity, with flag "1".
			activityCallBack.onActivityCallBack(CommonUtil.callBackMap("1", (String)msg.obj));
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * 下单
	 */
	public void sendOrder() {
		// The progress dialog is shown on the calling thread before the worker starts. Every
		// worker hides it again as its last step.
		waitDialog.showProgressDialog("正在下单");
		new sendOrder().start();
	}

	/**
	 * 支付
	 */
	public void pay() {
		waitDialog.showProgressDialog("支付中");
		new PayThread().start();
	}

	/**
	 * 重新发送短信验证码
	 */
	public void reSendSms() {
		waitDialog.showProgressDialog("请稍后");
		new reSendSmsTh().start();
	}

	/**
	 * 快捷支付
	 */
	public void bankPay() {
		waitDialog.showProgressDialog("支付中");
		new bankPay().start();
	}

	/**
	 * 校验支付密码
	 */
	public void matchPwd() {
		waitDialog.showProgressDialog("请稍后");
		new matchPwd().start();
	}

	/**
	 * Sends the encrypted password for a queryPayPassword check. A success sends no message at
	 * all. Other exceptions give no feedback apart from closing the progress dialog.
	 */
	class matchPwd extends Thread{
		public void run(){
			try {
				String encryPwd;
				PasswordTool tool = new PasswordTool();//加密密码
				// The password is encrypted with the current pwdTn and stored as accountPwd in the
				// caller's map, which getRequestMap then includes in the request.
				encryPwd = tool.encryptPassword(pwdTn, hiddenEdit.getText().toString());
				getPayOrderMap().put("accountPwd", encryPwd);
				Gson gson = new Gson();
				String reqId = RandomStrUtil.getRandomString(20);
				Map<String, Object> reqMap = CommonUtil.getRequestMap(getPayOrderMap(), "queryPayPassword", reqId);
				String request = gson.toJson(reqMap);
				String respon = HttpUtil.sendHttpPost(request, GlobalNames.serverRoot, reqId);
				
				Map<String,Object> resultMap=gson.fromJson(respon, Map.class);
				if(GlobalNames.successCode.equals(resultMap.get("errorcode"))){
				}else{
					sendMsg(98, resultMap.get("message"));
				}
				
			} catch (YlzHttpException e) {
				sendMsg(98, e.getMessage());
			} catch (Exception e) {
			}
			waitDialog.hideProgressDialog();
		}
	}
	
	/**
	 * Balance payment through the "pay" service, using the password encrypted with the latest
	 * pwdTn.
	 */
	class PayThread extends Thread {
		public void run() {
			try {
				String encryPwd;
				PasswordTool tool = new PasswordTool();//加密密码
				encryPwd = tool.encryptPassword(pwdTn, hiddenEdit.getText().toString());
				getPayOrderMap().put("accountPwd", encryPwd);
				Gson gson = new Gson();
				String reqId = RandomStrUtil.getRandomString(20);
				Map<String, Object> reqMap = CommonUtil.getRequestMap(getPayOrderMap(), "pay", reqId);
				String request = gson.toJson(reqMap);
				String respon = HttpUtil.sendHttpPost(request, GlobalNames.serverRoot, reqId);
				
				Map<String,Object> resultMap=gson.fromJson(respon, Map.class);
				if(GlobalNames.successCode.equals(resultMap.get("errorcode"))){
					
					// On success the response goes to the activity, and 9000 goes to the result
					// handler.
					sendMsg(99, respon);

					//支付成功
					payResult(9000, true, "支付成功");
					
				}else if( !TextUtils.isEmpty((String) resultMap
						.get("message") )){
					//清空密码输入框
					sendMsg(HANDLER_CLEAR_EDIT, "");
					sendMsg(98, resultMap.get("message"));
				}else{
					sendMsg(98, "支付失败");
					sendMsg(HANDLER_CLEAR_EDIT, "");
				}
			} catch (YlzHttpException e) {
				// Exceptions end the flow with 6006 and forward the exception text to the
				// activity.
				payResult(6006, false, "未知错误");
				sendMsg(99, e.getMessage());
			} catch (Exception e) {
				payResult(6006, false, "未知错误");
				sendMsg(99, e.getMessage());
			}
			waitDialog.hideProgressDialog();
		}
	}
	/**
	 * 获取单笔交易短信验证码Tn
	 */
	public void getPreposeTnForSms() {
		waitDialog.showProgressDialog("请稍后");
		new Thread() {
			@Override
			public void run() {
				Gson gson = new Gson();
				try {
					String reqId = RandomStrUtil.getRandomString(20);
					Map<String, Object> reqMap = CommonUtil.getRequestMap(
							payOrderMap, "payTn", reqId);
					String request = gson.toJson(reqMap);
					String respon = HttpUtil.sendHttpPost(request,
							GlobalNames.serverRoot, reqId);

					Map<String, Object> responMap = gson.fromJson(respon, Map.class);
					if (GlobalNames.successCode.equals(responMap
							.get("errorcode"))) {
						Map<String, Object> dataMap = (Map<String, Object>) responMap
								.get("entity");
						pwdTn = (String) dataMap.get("tn");

						if ("1".equals(map.get("type"))) // 余额
							sendMsg(2, "");
						else
							// 银行卡
							sendMsg(3, "");
					} else {
						// A failed request drops the old tn, so a later message 2 or 3 cannot
						// reuse it.
						pwdTn = null;
						sendMsg(98, responMap.get("message"));
					}
				} catch (YlzHttpException e) {
					sendMsg(98, e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					sendMsg(98, "请重试");
				}
				waitDialog.hideProgressDialog();
			}
		}.start();
	}


	/**
	 * 获取验证Tn
	 */
	public void getPreposeTn() {
		waitDialog.showProgressDialog("请稍后");
		new Thread() {
			@Override
			public void run() {
				Gson gson = new Gson();
				try {
					String reqId = RandomStrUtil.getRandomString(20);
					Map<String, Object> reqMap = CommonUtil.getRequestMap(
							payOrderMap, "payTn", reqId);
					String request = gson.toJson(reqMap);
					String respon = HttpUtil.sendHttpPost(request,
							GlobalNames.serverRoot, reqId);

					Map<String, Object> responMap = gson.fromJson(respon, Map.class);
					if (GlobalNames.successCode.equals(responMap
							.get("errorcode"))) {
						Map<String, Object> dataMap = (Map<String, Object>) responMap
								.get("entity");
						pwdTn = (String) dataMap.get("tn");
						if ("1".equals(map.get("type"))) {
							sendMsg(2, "");
						} else if(!isPwdShow()){
							sendMsg(5, "");
						} else {
							sendMsg(3, "");
						}
					} else {
						pwdTn = null;
						sendMsg(98, responMap.get("message"));
					}
				} catch (YlzHttpException e) {
					sendMsg(98, e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					sendMsg(98, "请重试");
				}
				waitDialog.hideProgressDialog();
			}
		}.start();
	}
	
	/**
	 * 快捷支付
	 */
	class bankPay extends Thread {
		public void run() {
			if(TextUtils.isEmpty(map.get("bankOrderFormNo"))){
				sendMsg(99, "请完善银行卡信息");
				waitDialog.hideProgressDialog();
			}else{
				try {
					Gson gson = new Gson();
					payOrderMap.put("bankOrderFormNo", map.get("bankOrderFormNo"));
					// The SMS code comes from smsText. The password digits are still in
					// hiddenEdit, because switching to the SMS row hides them but does not clear
					// them, and they are encrypted again with the new pwdTn.
					payOrderMap.put("validCode", smsText.getText().toString());
					
					//密码加密
					String encryPwd;
					PasswordTool tool = new PasswordTool();
					encryPwd = tool.encryptPassword(pwdTn, hiddenEdit.getText()
							.toString());
					getPayOrderMap().put("accountPwd", encryPwd);
					String reqId = RandomStrUtil.getRandomString(20);
					Map<String, Object> reqMap = CommonUtil.getRequestMap(
							payOrderMap, "quickPayTradeRecharge", reqId);
					String request = gson.toJson(reqMap);
					String respon = HttpUtil.sendHttpPost(request,
							GlobalNames.serverRoot, reqId);
					Map<String, Object> resultMap = gson.fromJson(respon, Map.class);
					if (GlobalNames.successCode.equals(resultMap
							.get("errorcode"))) {
						//支付成功        	    		
						payResult(9000, true, "支付成功");
						sendMsg(99, respon);
					} else if (GlobalNames.payRechargeNotPay.equals(resultMap
							.get("errorcode"))) {
						// 支付失败但资金已转入账户，不再允许重新输入
						payResult(4000, false, "支付失败,资金已经转移入健康通");
						sendMsg(99, respon);
	
					} else if (!TextUtils.isEmpty( (String)resultMap.get("message") )) {
						sendMsg(98, resultMap.get("message"));
						sendMsg(HANDLER_CLEAR_EDIT, "");
					} else {
						sendMsg(98, "支付失败");
						sendMsg(HANDLER_CLEAR_EDIT, "");
					}
				} catch (YlzHttpException e) {
					payResult(6006, false, "支付失败");
					sendMsg(99, e.getMessage());
				} catch (Exception e) {
					payResult(6006, false, "支付失败");
					sendMsg(99, e.getMessage());
				}
				waitDialog.hideProgressDialog();
			}
		}
	}
	
	/**
	 * Posts the outcome as a RespBean to PayMan's result handler. It does nothing when no handler
	 * is registered. obtainMessage leaves what at 0, so receivers tell results apart by the bean.
	 */
	private void payResult(int errcode,boolean success,String msg){
		Handler payHandler = PayMan.getPayResultHandler();
		if (payHandler != null) {
			RespBean respBean = new RespBean();
			respBean.setMessage(msg);
			respBean.setErrCode(errcode);
			respBean.setSuccess(success);
			Message m = payHandler.obtainMessage();
			m.obj = respBean;
			payHandler.sendMessage(m);
		}
	}

	/**
	 * Requests an SMS code for the selected card through "quickPayTradeSMS". First it copies the
	 * card's id number, name, account number, phone, bank type and card id from map into the
	 * caller's order map.
	 */
	class reSendSmsTh extends Thread {
		public void run() {
			try {
				Gson gson = new Gson();
				payOrderMap.put(GlobalNames.bc_accountIdno,
						map.get(GlobalNames.bc_accountIdno));
				payOrderMap.put(GlobalNames.bc_accountName,
						map.get(GlobalNames.bc_accountName));
				payOrderMap.put(GlobalNames.bc_accountNo,
						map.get(GlobalNames.bc_accountNo));
				payOrderMap.put(GlobalNames.bc_accountPhone,
						map.get(GlobalNames.bc_accountPhone));
				payOrderMap.put("bankType", map.get("bankType"));
				payOrderMap.put("bankCardId",
						map.get(GlobalNames.bc_bankCardId));
				String encryPwd;
				PasswordTool tool = new PasswordTool();
				encryPwd = tool.encryptPassword(pwdTn, hiddenEdit.getText()
						.toString());
				getPayOrderMap().put("accountPwd", encryPwd);
				String reqId = RandomStrUtil.getRandomString(20);
				Map<String, Object> reqMap = CommonUtil.getRequestMap(
						payOrderMap, "quickPayTradeSMS", reqId);
				String request = gson.toJson(reqMap);
				String respon = HttpUtil.sendHttpPost(request,
						GlobalNames.serverRoot, reqId);
				Map<String, Object> resultMap = gson.fromJson(respon, Map.class);
				if (GlobalNames.successCode.equals(resultMap.get("errorcode"))) {
					// 获得订单号
					map.put("bankOrderFormNo",
							(String) ((Map<String, Object>) resultMap
									.get("entity")).get("orderFormNo"));
					// Message 95 starts the countdown and switches rows, and message 98 then shows
					// the server's message.
					sendMsg(95, resultMap.get("message"));
					sendMsg(98, resultMap.get("message"));
				} else {
					sendMsg(98, resultMap.get("message"));
				}
			} catch (YlzHttpException e) {
				sendMsg(98, e.getMessage());
			} catch (Exception e) {
				sendMsg(98, "请重试");
			}
			waitDialog.hideProgressDialog();
		}
	}

	/**
	 * 设置密码文本框隐藏，用隐藏的输入框接收输入数据并用Afterchange来做文字替换
	 */
	class HiddenEditWatch implements TextWatcher {

		/**
		 * One box per allowed digit. Its length, six here, is the input limit.
		 */
		TextView[] textArray;
		EditText mEditText;

		public HiddenEditWatch(EditText mEditText, TextView[] textArray) {
			this.textArray = textArray;
			this.mEditText = mEditText;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		/**
		 * 用'•'代替文字
		 */
		@Override
		public void afterTextChanged(Editable s) {
			// Editing s inside afterTextChanged calls this method again, so the trimmed text is
			// redrawn by that nested call as well.
			int selectionStart = mEditText.getSelectionStart();
			int selectionEnd = mEditText.getSelectionEnd();
			int length = s.length();

			// Removes the character just typed. For example, typing a seventh digit at the end
			// puts the cursor at 7, and delete(6, 7) removes it. The length is read before the
			// delete, so this outer call still fills all six boxes.
			if (length > textArray.length) {
				s.delete(selectionStart - 1, selectionEnd);
				mEditText.setTextKeepState(s);
			}

			// The first length boxes get a dot and the rest are blanked. For example, "123" marks
			// boxes 1–3 and clears 4–6.
			for (int i = 0; i < textArray.length; i++) {
				if (i < length) {
					textArray[i].setText("•");
				} else {
					textArray[i].setText("");
				}
			}
		}
	}

	/**
	 * 点击后选中，用真正的输入框来响应点击和输入
	 */
	class PwdTextClickListener implements View.OnClickListener {

		private EditText edit;

		public PwdTextClickListener(EditText edit) {
			this.edit = edit;
		}

		@Override
		public void onClick(View v) {
			edit.setFocusable(true);
			edit.setFocusableInTouchMode(true);
			edit.requestFocus();
			InputMethodManager imm = (InputMethodManager) edit.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput switches the keyboard state, so a tap while the keyboard is up may
			// close it.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	/**
	 * Builds the whole view tree and assigns the view fields. The addView order at the end sets
	 * the vertical order. The SMS row starts GONE, and mainLayout stays INVISIBLE until an order
	 * succeeds.
	 */
	public View setDialogLayout() {
		// 主界面
		mainLayout = new LinearLayout(getContext());
		mainLayout.setBackgroundDrawable(new DialogBgShape(getContext()));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setVisibility(View.INVISIBLE);
		mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutParams mainParams = new LayoutParams(0, 0);
		mainParams.width = LayoutParams.MATCH_PARENT;
		mainParams.height = LayoutParams.WRAP_CONTENT;
		mainLayout.setLayoutParams(mainParams);

		// 上
		LinearLayout topLayout = new LinearLayout(getContext());
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams topParams = new LayoutParams(0, 0);
		topParams.width = LayoutParams.WRAP_CONTENT;
		topParams.height = LayoutParams.WRAP_CONTENT;
		topLayout.setPadding(0, DensityUtil.dip2px(getContext(), 10), 0, 0);
		topLayout.setGravity(Gravity.CENTER_VERTICAL);
		topLayout.setLayoutParams(topParams);
		{

			LinearLayout nameLayout = new LinearLayout(getContext());
			LayoutParams nameLayoutParams = new LayoutParams(0, 0);
			nameLayoutParams.height = LayoutParams.WRAP_CONTENT;
			nameLayoutParams.leftMargin = DensityUtil.dip2px(getContext(), 10);
			nameLayoutParams.weight = 1;
			nameLayout.setLayoutParams(nameLayoutParams);
			nameLayout.setOrientation(LinearLayout.VERTICAL);
			nameLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			{
				logoIv = new ImageView(getContext());
				ViewGroup.LayoutParams logoParams = new ViewGroup.LayoutParams(
						0, 0);
				logoParams.width = DensityUtil.dip2px(getContext(), 40);
				logoParams.height = DensityUtil.dip2px(getContext(), 40);
				logoIv.setLayoutParams(logoParams);
				ResourceUtil resourceUtil = new ResourceUtil();
				logoIv.setImageBitmap(resourceUtil.getBitmap("sdk_logo.png"));
			}
			TextView titleTv = new TextView(getContext());
			LayoutParams titleParams = new LayoutParams(0, 0);
			titleParams.width = LayoutParams.WRAP_CONTENT;
			titleParams.height = LayoutParams.WRAP_CONTENT;
			titleParams.leftMargin = DensityUtil.dip2px(getContext(), -2);
			titleTv.setLayoutParams(titleParams);
			titleTv.setTextColor(Color.parseColor("#222222"));
			titleTv.setTextSize(15);
			titleTv.setText("请输入支付密码");
			// Tapping the title or the account line explains, when the order reply has a cardNo,
			// that the order is already bound to that account.
			titleTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String cardStr = (String) payOrderReturnMap.get("cardNo");
					if(cardStr != null){
						new OneBtnDialog(getContext())
						.setMsg("当前订单已被健康通(" + cardStr + ")占用，如需使用其他帐号支付，请返回商户重新下单")
						.show();
					}
					
				}
			});
			{
				accountTv = new TextView(getContext());
				LayoutParams accountParams = new LayoutParams(0, 0);
				accountParams.width = LayoutParams.WRAP_CONTENT;
				accountParams.height = LayoutParams.WRAP_CONTENT;
				accountParams.topMargin = DensityUtil.dip2px(getContext(), 3);
				accountTv.setLayoutParams(accountParams);
				accountTv.setTextColor(Color.parseColor("#666666"));
				accountTv.setTextSize(14);
				// Overwritten with the order's cardNo by initDialogContent.
				accountTv.setText("K767****987");
				accountTv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String cardStr = (String) payOrderReturnMap.get("cardNo");
						if(cardStr != null){
							new OneBtnDialog(getContext())
							.setMsg("当前订单已被健康通(" + cardStr + ")占用，如需使用其他帐号支付，请返回商户重新下单")
							.show();
						}
						
					}
				});
			}
			nameLayout.addView(titleTv);
			nameLayout.addView(accountTv);

			helpIv = new ImageView(getContext());
			LayoutParams helpParams = new LayoutParams(0, 0);
			helpParams.width = DensityUtil.dip2px(getContext(), 20);
			helpParams.height = DensityUtil.dip2px(getContext(), 20);
			helpIv.setLayoutParams(helpParams);
			ResourceUtil resourceUtil = new ResourceUtil();
			helpIv.setImageBitmap(resourceUtil.getBitmap("sdk_help.png"));

			topLayout.addView(logoIv);
			topLayout.addView(nameLayout);
		}

		lineV1 = new View(getContext());
		LayoutParams line1Params = new LayoutParams(0, 0);
		line1Params.width = LayoutParams.MATCH_PARENT;
		// The divider height is one raw pixel, not a dp value.
		line1Params.height = 1;
		line1Params.topMargin = DensityUtil.dip2px(getContext(), 10);
		lineV1.setLayoutParams(line1Params);
		lineV1.setBackgroundColor(Color.parseColor("#bfbfbf"));

		totalFeeTv = new TextView(getContext());
		LayoutParams totalFeeParams = new LayoutParams(0, 0);
		totalFeeParams.width = LayoutParams.MATCH_PARENT;
		totalFeeParams.height = LayoutParams.WRAP_CONTENT;
		totalFeeParams.topMargin = DensityUtil.dip2px(getContext(), 10);
		totalFeeParams.leftMargin = DensityUtil.dip2px(getContext(), 15);
		totalFeeTv.setLayoutParams(totalFeeParams);
		totalFeeTv.setTextColor(Color.parseColor("#000000"));
		totalFeeTv.setTextSize(15);
		totalFeeTv.setGravity(Gravity.LEFT);
		// Replaced with the order's totalFee by initDialogContent.
		totalFeeTv.setText("19.90元");

		lineV2 = new View(getContext());
		LayoutParams line2Params = new LayoutParams(0, 0);
		line2Params.width = LayoutParams.MATCH_PARENT;
		line2Params.height = 1;
		line2Params.topMargin = DensityUtil.dip2px(getContext(), 10);
		line2Params.leftMargin = DensityUtil.dip2px(getContext(), 15);
		lineV2.setLayoutParams(line2Params);
		lineV2.setBackgroundColor(Color.parseColor("#bfbfbf"));

		payTypeLL = new LinearLayout(getContext());
		LayoutParams payTypeParams = new LayoutParams(0, 0);
		payTypeParams.width = LayoutParams.MATCH_PARENT;
		payTypeParams.height = LayoutParams.WRAP_CONTENT;
		payTypeParams.leftMargin = DensityUtil.dip2px(getContext(), 15);
		payTypeLL.setLayoutParams(payTypeParams);
		payTypeLL.setPadding(0, DensityUtil.dip2px(getContext(), 10), 0,
				DensityUtil.dip2px(getContext(), 10));
		payTypeLL.setGravity(Gravity.CENTER);
		payTypeLL.setOrientation(LinearLayout.HORIZONTAL);
		{
			payTypeTv = new TextView(getContext());
			LayoutParams payTypeTvParams = new LayoutParams(0, 0);
			payTypeTvParams.width = LayoutParams.WRAP_CONTENT;
			payTypeTvParams.height = LayoutParams.WRAP_CONTENT;
			payTypeTv.setLayoutParams(payTypeTvParams);
			payTypeTv.setTextColor(Color.parseColor("#000000"));
			payTypeTv.setTextSize(15);
			payTypeTv.setText(balanceStr);
		}
		{
			balanceNotEnoughTv = new TextView(getContext());
			LayoutParams balanceParams = new LayoutParams(0, 0);
			// Zero width with weight 1 makes this label take the remaining space and pushes the
			// arrow to the right edge.
			balanceParams.width = 0;
			balanceParams.height = LayoutParams.WRAP_CONTENT;
			balanceParams.weight = 1;
			balanceNotEnoughTv.setLayoutParams(balanceParams);
			balanceNotEnoughTv.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			balanceNotEnoughTv.setTextColor(Color.parseColor("#7c7c7c"));
			balanceNotEnoughTv.setTextSize(12);
			balanceNotEnoughTv.setText(balanceNotEnough);
		}
		{
			payTypeIv = new ImageView(getContext());
			LayoutParams payTypeIvParams = new LayoutParams(0, 0);
			payTypeIvParams.width = DensityUtil.dip2px(getContext(), 40);
			payTypeIvParams.height = DensityUtil.dip2px(getContext(), 10);
			payTypeIv.setLayoutParams(payTypeIvParams);
			ResourceUtil resourceUtil = new ResourceUtil();
			payTypeIv.setImageBitmap(resourceUtil.getBitmap("sdk_arrow_right.png"));

		}

		payTypeLL.addView(payTypeTv);
		payTypeLL.addView(balanceNotEnoughTv);
		payTypeLL.addView(payTypeIv);

		lineV3 = new View(getContext());
		LayoutParams line3Params = new LayoutParams(0, 0);
		line3Params.width = LayoutParams.MATCH_PARENT;
		line3Params.height = 1;
		lineV3.setLayoutParams(line3Params);
		lineV3.setBackgroundColor(Color.parseColor("#bfbfbf"));

		pwdLL = new LinearLayout(getContext());
		LayoutParams pwdParams = new LayoutParams(0, 0);
		pwdParams.width = LayoutParams.MATCH_PARENT;
		pwdParams.height = DensityUtil.dip2px(getContext(), 50);
		pwdParams.rightMargin = DensityUtil.dip2px(getContext(), 15);
		pwdParams.leftMargin = DensityUtil.dip2px(getContext(), 15);
		pwdParams.topMargin = DensityUtil.dip2px(getContext(), 10);
		pwdLL.setLayoutParams(pwdParams);
		pwdLL.setGravity(Gravity.CENTER);
		pwdLL.setOrientation(LinearLayout.HORIZONTAL);
		{
			hiddenEdit = new EditText(getContext());
			pwdTv1 = new TextView(getContext());
			pwdTv2 = new TextView(getContext());
			pwdTv3 = new TextView(getContext());
			pwdTv4 = new TextView(getContext());
			pwdTv5 = new TextView(getContext());
			pwdTv6 = new TextView(getContext());
			{
				LayoutParams hiddenEditParams = new LayoutParams(0, 0);
				// Zero width with no weight hides hiddenEdit from view while leaving it VISIBLE. A
				// GONE or INVISIBLE view cannot take focus, and focus is needed for keyboard
				// input.
				hiddenEditParams.width = 0;
				hiddenEditParams.height = LayoutParams.MATCH_PARENT;
				hiddenEdit.setLayoutParams(hiddenEditParams);
				// Numeric password input, so the keyboard offers digits only.
				hiddenEdit.setInputType(InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_VARIATION_PASSWORD);
				hiddenEdit.setVisibility(View.VISIBLE);
				// The box array given here fixes the six-digit limit enforced by HiddenEditWatch.
				hiddenEdit.addTextChangedListener(new HiddenEditWatch(
						hiddenEdit, new TextView[] { pwdTv1, pwdTv2, pwdTv3,
								pwdTv4, pwdTv5, pwdTv6 }));
			}
			{
				@SuppressWarnings("deprecation")
				PwdTextClickListener listener = new PwdTextClickListener(
						hiddenEdit);
				{
					LayoutParams pwdTv1Params = new LayoutParams(0, 0);
					pwdTv1Params.width = 0;
					pwdTv1Params.height = LayoutParams.MATCH_PARENT;
					pwdTv1Params.weight = 1;
					pwdTv1.setLayoutParams(pwdTv1Params);
					pwdTv1.setGravity(Gravity.CENTER);
					pwdTv1.setBackgroundDrawable(new TextLeftShape(
							getContext()));
					pwdTv1.setTextColor(Color.parseColor("#000000"));
					pwdTv1.setTextSize(30);
					pwdTv1.setClickable(true);
					pwdTv1.setOnClickListener(listener);
				}
				{
					LayoutParams pwdTv2Params = new LayoutParams(0, 0);
					pwdTv2Params.width = 0;
					pwdTv2Params.height = LayoutParams.MATCH_PARENT;
					pwdTv2Params.weight = 1;
					pwdTv2.setLayoutParams(pwdTv2Params);
					pwdTv2.setGravity(Gravity.CENTER);
					pwdTv2.setBackgroundDrawable(new TextCenterShape(
							getContext()));
					pwdTv2.setTextColor(Color.parseColor("#000000"));
					pwdTv2.setTextSize(30);
					pwdTv2.setClickable(true);
					pwdTv2.setOnClickListener(listener);
				}
				{
					LayoutParams pwdTv3Params = new LayoutParams(0, 0);
					pwdTv3Params.width = 0;
					pwdTv3Params.height = LayoutParams.MATCH_PARENT;
					pwdTv3Params.weight = 1;
					pwdTv3.setLayoutParams(pwdTv3Params);
					pwdTv3.setGravity(Gravity.CENTER);
					pwdTv3.setBackgroundDrawable(new TextCenterShape(
							getContext()));
					pwdTv3.setTextColor(Color.parseColor("#000000"));
					pwdTv3.setTextSize(30);
					pwdTv3.setClickable(true);
					pwdTv3.setOnClickListener(listener);
				}
				{
					LayoutParams pwdTv4Params = new LayoutParams(0, 0);
					pwdTv4Params.width = 0;
					pwdTv4Params.height = LayoutParams.MATCH_PARENT;
					pwdTv4Params.weight = 1;
					pwdTv4.setLayoutParams(pwdTv4Params);
					pwdTv4.setGravity(Gravity.CENTER);
					pwdTv4.setBackgroundDrawable(new TextCenterShape(
							getContext()));
					pwdTv4.setTextColor(Color.parseColor("#000000"));
					pwdTv4.setTextSize(30);
					pwdTv4.setClickable(true);
					pwdTv4.setOnClickListener(listener);
				}
				{
					LayoutParams pwdTv5Params = new LayoutParams(0, 0);
					pwdTv5Params.width = 0;
					pwdTv5Params.height = LayoutParams.MATCH_PARENT;
					pwdTv5Params.weight = 1;
					pwdTv5.setLayoutParams(pwdTv5Params);
					pwdTv5.setGravity(Gravity.CENTER);
					pwdTv5.setBackgroundDrawable(new TextCenterShape(
							getContext()));
					pwdTv5.setTextColor(Color.parseColor("#000000"));
					pwdTv5.setTextSize(30);
					pwdTv5.setClickable(true);
					pwdTv5.setOnClickListener(listener);
				}
				{
					LayoutParams pwdTv6Params = new LayoutParams(0, 0);
					pwdTv6Params.width = 0;
					pwdTv6Params.height = LayoutParams.MATCH_PARENT;
					pwdTv6Params.weight = 1;
					pwdTv6.setLayoutParams(pwdTv6Params);
					pwdTv6.setGravity(Gravity.CENTER);
					pwdTv6.setBackgroundDrawable(new TextRightShape(
							getContext()));
					pwdTv6.setTextColor(Color.parseColor("#000000"));
					pwdTv6.setTextSize(30);
					pwdTv6.setClickable(true);
					pwdTv6.setOnClickListener(listener);
				}
			}
			pwdLL.addView(pwdTv1);
			pwdLL.addView(pwdTv2);
			pwdLL.addView(pwdTv3);
			pwdLL.addView(pwdTv4);
			pwdLL.addView(pwdTv5);
			pwdLL.addView(pwdTv6);
			pwdLL.addView(hiddenEdit);
		}

		smsLL = new LinearLayout(getContext());
		LayoutParams smsParams = new LayoutParams(0, 0);
		smsParams.width = LayoutParams.MATCH_PARENT;
		smsParams.height = LayoutParams.WRAP_CONTENT;
		smsParams.rightMargin = DensityUtil.dip2px(getContext(), 15);
		smsParams.leftMargin = DensityUtil.dip2px(getContext(), 15);
		smsParams.topMargin = DensityUtil.dip2px(getContext(), 10);
		smsLL.setLayoutParams(smsParams);
		smsLL.setGravity(Gravity.CENTER);
		smsLL.setOrientation(LinearLayout.VERTICAL);
		smsLL.setVisibility(View.GONE);
		{
			phoneMsgTV = new TextView(getContext());
			LayoutParams phoneMsgParams = new LayoutParams(0, 0);
			phoneMsgParams.width = LayoutParams.MATCH_PARENT;
			phoneMsgParams.height = DensityUtil.dip2px(getContext(), 20);
			phoneMsgTV.setLayoutParams(phoneMsgParams);
			phoneMsgTV.setGravity(Gravity.LEFT);
			phoneMsgTV.setTextSize(12);
			phoneMsgTV.setTextColor(Color.parseColor("#7c7c7c"));
		}
		{
			LinearLayout inputLL = new LinearLayout(getContext());
			LayoutParams inputParams = new LayoutParams(0, 0);
			inputParams.width = LayoutParams.MATCH_PARENT;
			inputParams.height = DensityUtil.dip2px(getContext(), 50);
			inputParams.topMargin = DensityUtil.dip2px(getContext(), 10);
			inputLL.setLayoutParams(inputParams);
			inputLL.setGravity(Gravity.CENTER);
			inputLL.setOrientation(LinearLayout.HORIZONTAL);
			{
				{
					LinearLayout smsInputLL = new LinearLayout(getContext());
					LayoutParams smsLLParams = new LayoutParams(0, 0);
					smsLLParams.width = 0;
					smsLLParams.height = DensityUtil.dip2px(getContext(), 50);
					smsLLParams.weight = 2;
					smsInputLL.setLayoutParams(smsLLParams);
					smsInputLL.setBackgroundDrawable(new GrayBorderShape(
							getContext()));
					smsInputLL.setGravity(Gravity.CENTER);
					smsInputLL.setOrientation(LinearLayout.HORIZONTAL);
					{
						TextView smsLabelTv = new TextView(getContext());
						LayoutParams smsLabelParams = new LayoutParams(0, 0);
						smsLabelParams.width = DensityUtil.dip2px(
								getContext(), 60);
						smsLabelParams.height = LayoutParams.MATCH_PARENT;
						smsLabelTv.setLayoutParams(smsLabelParams);
						smsLabelTv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						smsLabelTv.setTextColor(Color.parseColor("#000000"));
						smsLabelTv.setTextSize(15);
						smsLabelTv.setText("验证码");
						smsLabelTv.setBackgroundDrawable(null);

						smsText = new EditText(getContext());
						LayoutParams smsTextParams = new LayoutParams(0, 0);
						smsTextParams.width = 0;
						smsTextParams.height = LayoutParams.MATCH_PARENT;
						smsTextParams.weight = 1;
						smsText.setLayoutParams(smsTextParams);
						smsText.setGravity(Gravity.LEFT | Gravity.CENTER);
						smsText.setTextColor(Color.parseColor("#000000"));
						smsText.setHint("请输入验证码");
						smsText.setInputType(InputType.TYPE_CLASS_NUMBER);
						// Holds the SMS code to at most seven characters.
						smsText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
						smsText.setHintTextColor(Color.parseColor("#9f9f9f"));
						smsText.setBackgroundDrawable(null);
						smsText.setTextSize(16);
						smsText.setPadding(DensityUtil.dip2px(getContext(), 5),
								0, 0, 0);
						smsInputLL.addView(smsLabelTv);
						smsInputLL.addView(smsText);
					}
					inputLL.addView(smsInputLL);

					smsButton = new Button(getContext());
					LayoutParams smsButtonParams = new LayoutParams(0, 0);
					smsButtonParams.width = 0;
					smsButtonParams.height = DensityUtil.dip2px(getContext(), 50);
					smsButtonParams.weight = 1;
					smsButtonParams.leftMargin = DensityUtil.dip2px(
							getContext(), 10);
					smsButton.setLayoutParams(smsButtonParams);
					smsButton.setBackgroundDrawable(new NormalRightButtonSelector(
							getContext()));
					smsButton.setText("发送验证码");
					smsButton.setTextColor(Color.parseColor("#ffffff"));
					inputLL.addView(smsButton);
				}
			}
			smsLL.addView(phoneMsgTV);
			smsLL.addView(inputLL);
		}

		// 按钮
		buttonLL = new LinearLayout(getContext());
		LayoutParams buttonRowParams = new LayoutParams(0, 0);
		buttonRowParams.width = LayoutParams.MATCH_PARENT;
		buttonRowParams.height = LayoutParams.WRAP_CONTENT;
		buttonRowParams.topMargin = DensityUtil.dip2px(getContext(), 10);
		buttonRowParams.bottomMargin = DensityUtil.dip2px(getContext(), 10);
		buttonLL.setLayoutParams(buttonRowParams);
		buttonLL.setGravity(Gravity.CENTER_HORIZONTAL);
		buttonLL.setOrientation(LinearLayout.HORIZONTAL);
		{
			cancelBN = new Button(getContext());
			LayoutParams canelParams = new LayoutParams(0, 0);
			// Both buttons use zero width with weight 1, so they split the row equally after their
			// margins.
			canelParams.width = 0;
			canelParams.height = DensityUtil.dip2px(getContext(), 50);
			canelParams.leftMargin = DensityUtil.dip2px(getContext(), 15);
			canelParams.weight = 1;
			cancelBN.setLayoutParams(canelParams);
			cancelBN.setBackgroundDrawable(new NormalLeftButtonSelector(
					getContext()));
			cancelBN.setText("取消");
			cancelBN.setTextColor(Color.parseColor("#000000"));
			cancelBN.setTextSize(18);
			cancelBN.setPadding(0, 0, 0, 0);

			enterBN = new Button(getContext());
			LayoutParams enterParams = new LayoutParams(0, 0);
			enterParams.width = 0;
			enterParams.height = DensityUtil.dip2px(getContext(), 50);
			enterParams.leftMargin = DensityUtil.dip2px(getContext(), 20);
			enterParams.rightMargin = DensityUtil.dip2px(getContext(), 15);
			enterParams.weight = 1;
			enterBN.setLayoutParams(enterParams);
			enterBN.setBackgroundDrawable(new NormalRightButtonSelector(
					getContext()));
			enterBN.setText("付款");
			enterBN.setTextColor(Color.parseColor("#ffffff"));
			enterBN.setTextSize(18);
			enterBN.setPadding(0, 0, 0, 0);

			buttonLL.addView(cancelBN);
			buttonLL.addView(enterBN);
		}

		mainLayout.addView(topLayout);
		mainLayout.addView(lineV1);
		mainLayout.addView(totalFeeTv);
		mainLayout.addView(lineV2);
		mainLayout.addView(payTypeLL);
		mainLayout.addView(lineV3);
		mainLayout.addView(pwdLL);
		mainLayout.addView(smsLL);
		mainLayout.addView(buttonLL);

		return mainLayout;
	}
	
	

	/**
	 * Looks up an openId for the user by social security card, then restarts the order. It runs
	 * after an order reply reports a missing openId.
	 */
	public void getOpenIdBySbCard(final String userName, final String idNo,final String cardNo){
		
		new Thread(new Runnable() {
			public void run() {
				try {
					String reqId = RandomStrUtil.getRandomString(20);
					// This local map shadows the field, so the user's payment selection is left
					// untouched. The TreeMap keeps the keys sorted for signing.
					Map<String, String> map = new TreeMap<String, String>();
					map.put("idType","01");
					map.put("idNo",idNo);
					map.put("cardType","01");
					map.put("cardNo",cardNo);
					map.put("userName",userName);
					map.put("mId", PayWomen.mid);
					map.put("service", "userOpenIdBySbCard");
					
					String request = SignUtil.getRequest(map, reqId);
					

					// 发送请求
					String respon = HttpUtil.sendHttpPost(request,GlobalNames.serverRoot , reqId);
					
					if(respon != null){
						JSONObject json = new JSONObject(respon);
						String code = json.optString("errorcode");
						if(!TextUtils.isEmpty(code) && code.equalsIgnoreCase(GlobalNames.successCode)){
							JSONObject dataJson = json.optJSONObject("entity");
							if( dataJson != null){
								String openid = dataJson.optString("openId");
								// optString returns "" when signTn is absent, and an empty shared
								// signTn sends the next order down the RSA-signed branch.
								PayWomen.getSignTn =  dataJson.optString("signTn");
								if(!TextUtils.isEmpty(openid)){
									PayWomen.mOpenid = openid;
									// The openId is added to the signed merchant copy, not to the
									// caller's map, and the order is then placed again through
									// HANDLER_SEND_ORDER.
									payOrderMapByMerch.put("openId", PayWomen.mOpenid);
									handler.sendEmptyMessage(HANDLER_SEND_ORDER);
								}else{
									// Only a success reply with an entity but no openId gives a
									// toast. A null response, another error code or a missing
									// entity ends silently.
									Message msg = handler.obtainMessage();
									msg.what = HANDLER_TOAST;
									msg.obj = "获取openid失败";
									handler.sendMessage(msg);
								}
							}
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including a network or JSON parse failure, ends with the same
					// toast.
					sendMsg(HANDLER_TOAST, "获取openid失败");
				}
			}
		}).start();
	}

}
