/*
 * Shows a bottom-sheet payment screen with a six-digit password pad, places the order with the
 * server, and then either completes a balance payment or hands off to a bank-card screen. onCreate
 * reads the order from intent extras, builds the whole UI in code, and then either treats a
 * supplied order entity as already placed or calls sendOrder. Network calls run on worker threads
 * and post their results to MyHandler, which runs on the main thread and starts the next step:
 * openId lookup, re-ordering, fetching a pay token in getPreposeTn, then balancePay. mOrderMap
 * holds the request fields and mOrderEntityMap holds the server's order entity, to which later
 * steps add service and password fields. The static closePage and sendOrder flags let other
 * screens ask this one to close or to resend the order on its next onResume.
 */
package com.fenbetor.ylzpayment.sdk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenbetor.ylzpayment.sdk.drawable.selector.NormalRectangleSelector;
import com.fenbetor.ylzpayment.sdk.exception.YlzHttpException;
import com.fenbetor.ylzpayment.sdk.pay.PayWomen;
import com.fenbetor.ylzpayment.sdk.res.color.Colors;
import com.fenbetor.ylzpayment.sdk.res.drawable.CircleTheme;
import com.fenbetor.ylzpayment.sdk.res.drawable.StrokenGrayRadius2;
import com.fenbetor.ylzpayment.sdk.res.drawable.StrokenThemeRadius2;
import com.fenbetor.ylzpayment.sdk.res.style.Styles;
import com.fenbetor.ylzpayment.sdk.ui.LoginActivity;
import com.fenbetor.ylzpayment.sdk.ui.RegisterActivity;
import com.fenbetor.ylzpay.utils.DensityUtil;
import com.fenbetor.ylzpayment.sdk.util.GlobalNames;
import com.fenbetor.ylzpayment.sdk.util.HttpUtil;
import com.fenbetor.ylzpayment.sdk.util.ImageLoad;
import com.fenbetor.ylzpayment.sdk.util.Logs;
import com.fenbetor.ylzpayment.sdk.util.PasswordTool;
import com.fenbetor.ylzpayment.sdk.util.ResourceUtil;
import com.fenbetor.ylzpayment.sdk.util.ToastUtils;
import com.fenbetor.ylzpayment.sdk.view.dialog.WaitDialog;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 输入密码界面,并且完成余额支付
 */
public class PayActivity extends YlzActivity {
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. They reuse the
	 * numbers 101–103 of the handler codes below, but the two sets never meet: one goes to
	 * onActivityResult and the other to MyHandler.
	 */
	private static final int REQUEST_FOR_CHANGE_PAY_TYPE=101;
	private static final int REQUEST_FOR_BANK_PAY=102;
	private static final int REQUEST_FOR_SET_PWD=103;

	private static final int HANDLER_NO_OPEN_ID = 101;//没取到openid
	private static final int HANDLER_SEND_ORDER_SUCCESS = 102;//下单完成
	private static final int HANDLER_SEND_ORDER_NO_RIGHT_NOT_CERT = 103;//提示：尚未实名
	private static final int HANDLER_SEND_ORDER_NO_RIGHT_NOT_PWD = 104;//提示：尚未设置支付密码

	private static final int HANDLER_GET_OPENID_SUCCESS = 201;//获取OpenId成功
	private static final int HANDLER_GET_OPENID_FAILURE = 202;//获取OpenId失败
	private static final int HANDLER_NO_USER_INFO = 203;//用户尚未注册

	private static final int HANDLER_GET_PAY_TN_SUCCESS =301;//成功获取订单号,开始使用余额支付
	private static final int HANDLER_GET_PAY_TN_FAILURE =302;//获取订单号失败
	private static final int HANDLER_PAY_SUCCESS =401;//成功支付
	private static final int HANDLER_PAY_FAILURE =402;//支付失败

	private static final int HANDLER_TOAST=901;//Toast提示

	/**
	 * Static, so code outside this instance can set them; onResume resets each flag before acting
	 * on it, and onCreate clears both so a value left from an earlier instance does not affect a
	 * fresh one.
	 */
	public static boolean closePage=false;
	public static boolean sendOrder=false;
	/**
	 * onKeyClick keeps the six dot views in step with this buffer's length and calls startPay when
	 * it reaches exactly six.
	 */
	private StringBuilder mPwdContent=new StringBuilder();//输入后的密码结果保存在这里
	/**
	 * Request fields from the payDataKey extra, sent unchanged by sendOrder; getOpenIdBySbCard
	 * adds openId before the order is resent.
	 */
	Map<String, String> mOrderMap=new TreeMap<String, String>();
	/**
	 * Order entity returned by the server or passed in the mOrderEneity extra; getPreposeTn and
	 * balancePay later write service and accountPwd into it and send the whole map as the request
	 * body.
	 */
	Map<String, String> mOrderEntityMap=new TreeMap<String, String>();
	/**
	 * Null means balance payment; otherwise holds the card chosen in ChangePayTypeActivity and
	 * sends startPay down the bank-card path.
	 */
	Map<String, String> mBank;
	Gson mGson=new Gson();
	ImageLoad imageLoad;
	/**
	 * Dot views and their boxes, indexed 0–5, filled by getInputPwd while initLayout runs.
	 */
	View[] mPwds=new View[6];
	FrameLayout[] mPwdLayout=new FrameLayout[6];
	WaitDialog waitDialog;

	/**
	 * Token from the payTn service, used by balancePay as the first argument to encryptPassword;
	 * reset to null when the token request fails.
	 */
	private String mPayTn;

	private TextView totalFeeTv;
	private TextView accountTv;
	private ImageView payTypeLogo;
	private TextView payTypeTv;

	/**
	 * Created during field initialisation on the main thread, so every posted message is handled
	 * on the main thread.
	 */
	MyHandler myHandler=new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		closePage=false;
		sendOrder=false;
		imageLoad=new ImageLoad(this);

		// Two alternative sources: raw order fields to be placed, or an entity from an order that
		// was already placed.
		String payJson=getIntent().getStringExtra(GlobalNames.payDataKey);
		String orderEntity=getIntent().getStringExtra("mOrderEneity");

		// With neither extra, the result is reported as error 4001 and the screen closes before
		// any UI is built.
		if(TextUtils.isEmpty(payJson) && TextUtils.isEmpty(orderEntity)) {
			PayWomen.setPayResult(false,4001, "订单错误");
			doFinish();
			return;
		}
		if (!TextUtils.isEmpty(payJson)) {
			// Gson fills a raw Map; the values are not converted to strings, and the String type
			// comes only from an unchecked conversion.
			Map<String,String> map=mGson.fromJson(payJson,Map.class);
			mOrderMap.putAll(map);
			map.clear();
			// Catches a JSON object with no fields: "{}" gives size 0 and ends with 4001.
			if(mOrderMap==null||mOrderMap.size()<=0){
				PayWomen.setPayResult(false,4001, "订单错误");
				doFinish();
				return;
			}
		}
	
		// The dialog must exist before sendOrder runs, because sendOrder shows it straight away.
		waitDialog=new WaitDialog(this);

		initLayout();

		// A supplied entity skips the server order. The success message is queued rather than
		// handled directly, so sendOrderSuccess runs after onCreate returns and the labels it
		// fills already exist.
		if (orderEntity!=null){
			Map<String,String> entity=new Gson().fromJson(orderEntity,Map.class);
			mOrderEntityMap.putAll(entity);
			sendMsg(HANDLER_SEND_ORDER_SUCCESS,null);
		}else {
			sendOrder();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, for example after the login or identity screen
		// sets one of these flags.
		if(closePage) {
			closePage=false;
			doFinish();
		}
		if(sendOrder){
			sendOrder=false;
			sendOrder();
		}
	}

	/**返回时记录用户取消**/
	@Override
	public void onBackPressed() {
		// super finishes the activity; the cancel result (6001) is recorded afterwards.
		super.onBackPressed();
		PayWomen.setPayResult(false,6001, "用户取消");
	}

	/**
	 * 发送给handler消息
	 * @param what
	 * @param message
	 */
	public void sendMsg(int what,Object message){
		// Callable from any thread; this is how the worker threads hand their results to the main
		// thread.
		Message msg=myHandler.obtainMessage();
		msg.what=what;
		msg.obj=message;
		myHandler.sendMessage(msg);
	}
	/**
	 * Fills the account and pay-type labels from the order entity. A balanceState of "0" shows
	 * 余额不足 and any other value shows 余额支付. For example, balanceState "1" with balance "12.50"
	 * gives "余额支付(可用余额：¥12.50)".
	 */
	public void sendOrderSuccess(){
		if(mOrderEntityMap!=null && mOrderMap!=null){
			//设置帐号
			if(accountTv!=null && mOrderEntityMap.get("cardNo")!=null){
				accountTv.setText("健康通("+mOrderEntityMap.get("cardNo")+")");
			}
			//设置支付方式
			if(payTypeTv!=null && mOrderEntityMap.get("balanceState")!=null){
				String payBalance ="";
				if(mOrderEntityMap.get("balanceState").equalsIgnoreCase("0")){
					payBalance = "余额不足";
				}else if(mOrderEntityMap.get("balanceState").equalsIgnoreCase("1")){
					payBalance = "余额支付";
				}else if(mOrderEntityMap.get("balanceState").equalsIgnoreCase("1")){
					payBalance = "余额支付";
				}else{
					payBalance = "余额支付";
				}

				if(mOrderEntityMap!=null && mOrderEntityMap.get("balance")!=null){//有余额字段
					payBalance += "(可用余额：¥"+mOrderEntityMap.get("balance")+")";
				}
				payTypeTv.setText(payBalance);
			}else{
				String payBalance ="";
				payBalance = "余额支付";
				if(mOrderEntityMap!=null && mOrderEntityMap.get("balance")!=null){//有余额字段
					payBalance += "(可用余额：¥"+mOrderEntityMap.get("balance")+")";
				}
				payTypeTv.setText(payBalance);
			}
		}
	}

	/**向服务端下单**/
	public void sendOrder(){
		// The dialog is shown on the calling thread. Most branches hide it, but the payNoOpenId
		// branch leaves it open until the handler decides between an automatic lookup and the
		// login screen.
		waitDialog.showProgressDialog("正在下单");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Logs.d("jktPay","NotmalDialog sendOrder");
				try
				{
					Map<String,Object> map;
					// Blocking POST. A YlzHttpException or any other exception ends the payment
					// with 6006 and closes the screen.
					map=HttpUtil.sendHttpPost(mOrderMap);

					if(GlobalNames.successCode.equals(map.get("errorcode"))){
						//存入下单成功后返回的值方便之后使用
						mOrderEntityMap.putAll((Map<String,String>) map.get("entity"));
						sendMsg(HANDLER_SEND_ORDER_SUCCESS,null);
						waitDialog.hideProgressDialog();
					}else if(GlobalNames.payNoOpenId.equals(map.get("errorcode"))){
						Map<String,String>	entity=(Map)map.get("entity");
						PayWomen.getSignTn=entity.get("signTn");


						// A missing field becomes the text "null". A missing phone gives
						// "null==u", and the handler drops that part because it is shorter than 11
						// characters.
						String toLoginInfo= entity.get("mobilePhone")+"=="+entity.get("userId");

						sendMsg(HANDLER_NO_OPEN_ID,toLoginInfo);

					}else if(GlobalNames.payNoPayRight.equals(map.get("errorcode"))){
						Map<String,String>	entity=(Map)map.get("entity");
						if("1".equals(entity.get("type"))){
							sendMsg(HANDLER_SEND_ORDER_NO_RIGHT_NOT_CERT,null);
						}else if("2".equals(entity.get("type"))){
							sendMsg(HANDLER_SEND_ORDER_NO_RIGHT_NOT_PWD,null);
						}
						waitDialog.hideProgressDialog();

					}else if(GlobalNames.payNoPayRightCert.equals(map.get("errorcode"))){
						sendMsg(HANDLER_SEND_ORDER_NO_RIGHT_NOT_CERT,null);
						waitDialog.hideProgressDialog();
					}else if(GlobalNames.payNoPayRightCertOl.equals(map.get("errorcode"))){
						sendMsg(HANDLER_SEND_ORDER_NO_RIGHT_NOT_CERT,null);
						waitDialog.hideProgressDialog();
					}else{
						waitDialog.hideProgressDialog();
						if (map.get("message")!=null){
							PayWomen.setPayResult(false, 6006, (String) map.get("message"));
						}else {
							PayWomen.setPayResult(false, 6006, "下单失败");
						}

						doFinish();
					}

					// Runs after whichever branch was taken: a non-empty signTn in the response
					// replaces PayWomen.getSignTn.
					Map<String,String>	entity=(Map)map.get("entity");
					if(entity!=null){
						String signTn=entity.get("signTn");
						if(!TextUtils.isEmpty(signTn)) PayWomen.getSignTn=signTn;
					}

				} catch (YlzHttpException e) {
					e.printStackTrace();
					PayWomen.setPayResult(false, 6006, "下单失败");
					doFinish();

				}catch(Exception e){
					e.printStackTrace();
					PayWomen.setPayResult(false, 6006, "下单失败");
					doFinish();
				}
			}//end run
		}).start();
	}

	/**
	 * Asks the server for an openId using the given ID number and card number, with idType and
	 * cardType fixed to "01". On success the openId is stored on PayWomen and in mOrderMap, so the
	 * sendOrder that HANDLER_GET_OPENID_SUCCESS triggers carries it.
	 */
	public void getOpenIdBySbCard(final String userName,final String idNo,final String medicalCardId){
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					Map<String, String> loginmap = new TreeMap<String, String>();
					loginmap.put("idType","01");
					loginmap.put("idNo",idNo);
					loginmap.put("cardType","01");
					loginmap.put("cardNo",medicalCardId);
					loginmap.put("userName",userName);
					loginmap.put("mId",PayWomen.mid);
					loginmap.put("service", "userOpenIdBySbCard");
					Map<String, Object> returnmap = HttpUtil.sendHttpPost(loginmap);

					// Hides the dialog that the HANDLER_NO_OPEN_ID case left open, whatever the
					// outcome.
					waitDialog.hideProgressDialog();
					if(returnmap!=null){
						String errorCode =(String) returnmap.get("errorcode");
						// Only the success code "00000" counts as success here.
						if(!TextUtils.isEmpty(errorCode) && GlobalNames.successCode.equalsIgnoreCase(errorCode)){
							Map<String, String> entityMap=(Map<String, String>) returnmap.get("entity");

							if(entityMap!=null){
								String openId=entityMap.get("openId");
								if(!TextUtils.isEmpty(openId)){
									PayWomen.mOpenid=openId;
									mOrderMap.put("openId",openId);
									sendMsg(HANDLER_GET_OPENID_SUCCESS,null);
								}else {
									sendMsg(HANDLER_GET_OPENID_FAILURE,"获取openid失败,请手动登录");
								}
							}else {
								sendMsg(HANDLER_GET_OPENID_FAILURE,"获取openid失败,请手动登录");
							}
						}else {
							// A noUserInfo code leads to registration. Every other failure,
							// including a null response or an exception, falls through to a toast
							// and the login screen.
							if(!TextUtils.isEmpty(errorCode) && GlobalNames.noUserInfo.equals(returnmap.get("errorcode"))){
								sendMsg(HANDLER_NO_USER_INFO,null);

							}else {
								sendMsg(HANDLER_GET_OPENID_FAILURE,"获取openid失败,请手动登录");
							}

						}

					}else {
						sendMsg(HANDLER_GET_OPENID_FAILURE,"获取openid失败,请手动登录");

					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMsg(HANDLER_GET_OPENID_FAILURE,"获取openid失败,请手动登录");
				}

			}
		}).start();
	}

	/**
	 * Validates the buffer before paying. onKeyClick calls this only at length six, so these
	 * checks guard other callers.
	 */
	public void startPay(){
		if(mPwdContent==null || "".equals(mPwdContent.toString())){//密码为空
			ToastUtils.showMessage(this, "支付密码不能为空");
		}else if(mPwdContent.toString().length()<6){//密码长度不足6位
			ToastUtils.showMessage(this, "支付密码长度需要6位");
		}else{
			if(mBank==null) {//余额支付
				getPreposeTn();
			}else{//银行卡快捷支付
				// Bank path: the raw password, bank, order entity and totalFee go to
				// BankPayActivity. The pad is cleared only after the password has been copied into
				// the intent; the outcome comes back as REQUEST_FOR_BANK_PAY.
				Intent intent=new Intent(this, BankPayActivity.class);
				intent.putExtra("bank",new JSONObject(mBank).toString());
				intent.putExtra("order",new JSONObject(mOrderEntityMap).toString());
				intent.putExtra("password",mPwdContent.toString());
				intent.putExtra("money",mOrderMap.get("totalFee"));
				onKeyClick(10);
				startActivityForResult(intent,REQUEST_FOR_BANK_PAY);

			}
		}
	}
	
	/**
	 * 此方法一定在server下单成功后调用
	 **/
	public void getPreposeTn(){
		// Must follow a successful order because it posts mOrderEntityMap. On success the token is
		// stored and HANDLER_GET_PAY_TN_SUCCESS calls balancePay. The progress dialog stays up
		// across both requests until balancePay or a failure case hides it.
		waitDialog.showProgressDialog("正在支付");
		new Thread(){
			@Override
			public void run() {
				Map<String, Object> map;
				try {
					// Overwritten with "pay" by balancePay, so the same map serves both requests
					// in turn.
					mOrderEntityMap.put("service", "payTn");

					map=HttpUtil.sendHttpPost(mOrderEntityMap);
					if(GlobalNames.successCode.equals(map.get("errorcode"))){
						Map<String,String> entityMap=(Map<String,String>)map.get("entity");
						mPayTn=entityMap.get("tn");
						sendMsg(HANDLER_GET_PAY_TN_SUCCESS,"");
					}else{
						mPayTn=null;
						sendMsg(HANDLER_GET_PAY_TN_FAILURE,map.get("message"));
					}
				} catch (YlzHttpException e) {
					e.printStackTrace();
					sendMsg(HANDLER_GET_PAY_TN_FAILURE, e.getMessage());
				}catch (Exception e) {
					e.printStackTrace();
					sendMsg(HANDLER_GET_PAY_TN_FAILURE, e.getMessage());
				}
			}
		}.start();
	}
	
	/** 余额支付(访问服务,查询是否支付成功) **/
	public void balancePay(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Called from the HANDLER_GET_PAY_TN_SUCCESS case after mPayTn is set; the
					// password is encrypted together with that token before being added to the
					// request.
					PasswordTool passwordTool=new PasswordTool();
					//在提交的map中写入服务名和密码
					mOrderEntityMap.put("accountPwd",passwordTool.encryptPassword(mPayTn, mPwdContent.toString()));
					mOrderEntityMap.put("service", "pay");
					Map<String, Object> map=HttpUtil.sendHttpPost(mOrderEntityMap);


					// Hidden before dispatching. In the exception paths it is hidden instead by
					// the HANDLER_PAY_FAILURE case.
					waitDialog.hideProgressDialog();
					if(GlobalNames.successCode.equals(map.get("errorcode"))){
						sendMsg(HANDLER_PAY_SUCCESS,null);
					}else if(GlobalNames.payNoPayRightCert.equals(map.get("errorcode"))){
						sendMsg(HANDLER_SEND_ORDER_NO_RIGHT_NOT_CERT,null);
						waitDialog.hideProgressDialog();
					}else {
						// An empty or missing server message falls back to "支付失败".
						if(!TextUtils.isEmpty((String)map.get("message"))){
							sendMsg(HANDLER_PAY_FAILURE,map.get("message"));
						}else{
							sendMsg(HANDLER_PAY_FAILURE,"支付失败");
						}

					}
				}catch (YlzHttpException e) {
					e.printStackTrace();
					sendMsg(HANDLER_PAY_FAILURE,"支付失败");
				}catch (Exception e) {
					e.printStackTrace();
					sendMsg(HANDLER_PAY_FAILURE,"支付失败");
				}
			}
		}).start();
	}
	

	
	/**
	 * 选择其它支付方式
	 */
	private void changePayType() {
		// Passes the current balance and bankCardId so the chooser can show them.
		Intent intent=new Intent(PayActivity.this,ChangePayTypeActivity.class);
		if(mOrderEntityMap!=null&&mOrderEntityMap.get("balance")!=null)
			intent.putExtra("balance",mOrderEntityMap.get("balance"));
		if(mBank!=null && mBank.get("bankCardId")!=null){
			intent.putExtra("bankCardId", mBank.get("bankCardId"));
		}
		PayActivity.this.startActivityForResult(intent, REQUEST_FOR_CHANGE_PAY_TYPE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A "bank" JSON in the result bundle selects that card; a missing bundle or key falls back
		// to balance payment. If parsing throws, mBank keeps its previous value. The label is
		// redrawn in every case.
		if(requestCode==REQUEST_FOR_CHANGE_PAY_TYPE && resultCode==RESULT_OK){
			if(data!=null){
				Bundle bundle=data.getBundleExtra("bundle");
				String bank=bundle!=null?bundle.getString("bank"):null;
				if(bank!=null) {
					try {
						mBank=new Gson().fromJson(bank,Map.class);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
				else
					mBank=null;
			}
			else
				mBank=null;
			showPayType();
		}else if(requestCode==REQUEST_FOR_BANK_PAY && resultCode==RESULT_OK){
			if(data!=null){
				Bundle bundle=data.getBundleExtra("bundle");
				if(bundle!=null){
					String message=bundle.getString("message");
					String state=bundle.getString("state");

					if(message==null)  message="未知错误";
					if("0".equals(state))//0,成功
					{
						PayWomen.setPayResult(true,9000,"支付成功");
						doFinish();
					}
					else if("1".equals(state))//1,只做提示
					{
						ToastUtils.showMessage(this, message);

					}
					else if("2".equals(state))//2,支付失败
					{
						PayWomen.setPayResult(false,4000, message);
						doFinish();
					}
				}
			}
		}else if(requestCode==REQUEST_FOR_SET_PWD && resultCode==RESULT_OK){
			if(data!=null){
				Bundle bundle=data.getBundleExtra("bundle");
				if(bundle!=null){
					String message=bundle.getString("message");
					String state=bundle.getString("state");

					if(message==null)  message="未知错误";
					if("0".equals(state))//0,成功
					{
						sendOrder();
					}
					else if("1".equals(state))//1,失败
					{
						ToastUtils.showMessage(this, message);
						doFinish();//关闭本级界面

					}
				}
			}
		}
	}
	
	/**
	 * Balance mode uses the same balanceState rules as sendOrderSuccess. Bank mode shows bankName
	 * plus the last four digits of accountNo: "123456789" gives "(尾号6789)", while "123" is shown
	 * whole. A logo URL starting with "http" is used as-is; any other value is prefixed with
	 * GlobalNames.serverBase.
	 */
	public void showPayType(){
		if(mBank==null) {//余额支付

			String payBalance ="";
			//设置支付方式
			if(payTypeTv!=null && mOrderEntityMap.get("balanceState")!=null){
				if(mOrderEntityMap.get("balanceState").equalsIgnoreCase("0")){
					payBalance = "余额不足";
				}else if(mOrderEntityMap.get("balanceState").equalsIgnoreCase("1")){
					payBalance = "余额支付";
				}else if(mOrderEntityMap.get("balanceState").equalsIgnoreCase("1")){
					payBalance = "余额支付";
				}else{
					payBalance = "余额支付";
				}}else{
				payBalance = "余额支付";
			}

			if(mOrderEntityMap!=null && mOrderEntityMap.get("balance")!=null){//有余额字段
				payBalance += "(可用余额：¥"+mOrderEntityMap.get("balance")+")";
			}

			payTypeTv.setText(payBalance);
		}else{//银行支付
			String type;
			if(!TextUtils.isEmpty(mBank.get("bankName"))) {

				type=mBank.get("bankName");
				String account=mBank.get("accountNo");
				if(!TextUtils.isEmpty(account)){
					if(account.length()>4)	type+="(尾号"+account.substring(account.length()-4,account.length())+")";
					else type+="(尾号"+account+")";
				}
			}
			else
				type="银行卡支付";

			payTypeTv.setText(type);
			String url=mBank.get("bankImageUrl");
			if(!TextUtils.isEmpty(url)) {
				if(url.startsWith("http")) imageLoad.display(payTypeLogo,url);
				else imageLoad.display(payTypeLogo, GlobalNames.serverBase+url);
			}
		}
	}
	
	/**
	 * Builds the view tree in code: a half-transparent root with a white body at the bottom, whose
	 * rows follow the order of the addView calls. It sets the totalFeeTv, accountTv, payTypeLogo
	 * and payTypeTv fields, so it must run before sendOrderSuccess or showPayType. In the layout
	 * params, -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
	 */
	public void initLayout() {
		ResourceUtil resUtil = new ResourceUtil();
		FrameLayout.LayoutParams	lp=new FrameLayout.LayoutParams(-1,-1);
		FrameLayout   		root=new FrameLayout(this);
							root.setLayoutParams(lp);
							root.setBackgroundColor(Colors.BACKGROUND_HALF_TRANSPARENT);

							lp=new FrameLayout.LayoutParams(-1,-2);
							lp.gravity=Gravity.BOTTOM;
		LinearLayout  		body=new LinearLayout(this);
							body.setOrientation(LinearLayout.VERTICAL);
							body.setGravity(Gravity.CENTER_HORIZONTAL);
							body.setLayoutParams(lp);
							body.setBackgroundColor(Colors.WHITE);
								
		//标题栏
		/*左侧关闭按钮*/
		FrameLayout			headFl=new FrameLayout(this);
							LinearLayout.LayoutParams headLp=new LinearLayout.LayoutParams(-1,DensityUtil.dip2px(this, 47));
							headFl.setLayoutParams(headLp);

							ImageView iv = new ImageView(this);
									lp=new FrameLayout.LayoutParams(DensityUtil.dip2px(this, 26),DensityUtil.dip2px(this, 26));
									lp.gravity=Gravity.CENTER_VERTICAL;
									lp.leftMargin=DensityUtil.dip2px(this, 24);
									iv.setLayoutParams(lp);
									iv.setPadding(DensityUtil.dip2px(this, 4), DensityUtil.dip2px(this, 4), DensityUtil.dip2px(this, 4), DensityUtil.dip2px(this, 4));
									Bitmap	resource=resUtil.getBitmap("crop_ic_cancel.png");
									iv.setImageBitmap(resource);
									// The close icon reports the same cancel result (6001) as the
									// back key.
									iv.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											PayWomen.setPayResult(false,6001,"用户取消");
											doFinish();
										}
									});
		TextView	headTitleTv=new TextView(this);
					lp=new FrameLayout.LayoutParams(-2,-2);
					lp.gravity=Gravity.CENTER;
					headTitleTv.setLayoutParams(headLp);
					headTitleTv.setTextColor(Colors.TEXT_COLOR_COMMON);
					headTitleTv.setTextSize(18);
					headTitleTv.setText("请输入支付密码");
					headTitleTv.setLayoutParams(lp);
		headFl.addView(iv);
		headFl.addView(headTitleTv);
		
		/**布局中横向分割线**/
		View		line=Styles.getHorizontalLine(this,3);
		//中间TextVIew:总金额
							totalFeeTv=new TextView(this);
					LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(-2,-2);
					llp.weight=17;
					llp.topMargin= DensityUtil.dip2px(this, 30);
					totalFeeTv.setLayoutParams(llp);
					totalFeeTv.setTextColor(Colors.THEME);
					totalFeeTv.getPaint().setFakeBoldText(true);
					totalFeeTv.setTextSize(37);

					// The amount comes from the request map. When only the mOrderEneity extra was
					// supplied, that map is empty and the label stays blank.
					if(mOrderMap!=null&&mOrderMap.get("totalFee")!=null)
						totalFeeTv.setText("¥ "+ mOrderMap.get("totalFee"));
							//订单名称
							accountTv=new TextView(this);
							llp=new LinearLayout.LayoutParams(-2,-2);
							llp.weight=17;
							llp.topMargin=DensityUtil.dip2px(this,10);
							llp.bottomMargin=DensityUtil.dip2px(this,28);
					accountTv.setLayoutParams(llp);
					accountTv.setTextColor(Colors.THEME);
					accountTv.setTextSize(16);
					// This starts as the order subject; sendOrderSuccess replaces it with the card
					// number when the entity has cardNo.
					if(mOrderMap!=null&&mOrderMap.get("subject")!=null)
						accountTv.setText(mOrderMap.get("subject"));
		//横向分割线
		View		line1=Styles.getHorizontalLine(this,1,10,10);
		//支付方式栏
		LinearLayout	payTypeLayout=new LinearLayout(this);
							llp=new LinearLayout.LayoutParams(-1, -2);
						payTypeLayout.setGravity(Gravity.CENTER_VERTICAL);
						payTypeLayout.setOrientation(LinearLayout.HORIZONTAL);
						payTypeLayout.setPadding(DensityUtil.dip2px(this, 30), DensityUtil.dip2px(this, 18), DensityUtil.dip2px(this, 30), DensityUtil.dip2px(this, 18));
						payTypeLayout.setLayoutParams(llp);
						// Tapping the row opens the chooser, whose result reaches onActivityResult
						// as REQUEST_FOR_CHANGE_PAY_TYPE.
						payTypeLayout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {changePayType();
							}
						});

						// 支付方式图标
						payTypeLogo = new ImageView(this);
						llp=new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 26), DensityUtil.dip2px(this, 26));
						llp.rightMargin = DensityUtil.dip2px(this, 12);
						payTypeLogo.setLayoutParams(llp);
						payTypeLogo.setImageBitmap(resUtil.getBitmap("sdk_icon_logo.png"));
						//支付方式
						payTypeTv=new TextView(this);
							llp=new LinearLayout.LayoutParams(-2, -2);
							llp.weight = 1;
						payTypeTv.setLayoutParams(llp);
						payTypeTv.setTextColor(Colors.TEXT_COLOR_COMMON);
						payTypeTv.setTextSize(16);
						payTypeTv.setText("余额支付");
						//右箭头
						ImageView arrow = new ImageView(this);
						LinearLayout.LayoutParams arrowLp=new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 16));
						arrow.setLayoutParams(arrowLp);
						arrow.setImageBitmap(resUtil.getBitmap("sdk_arrow_right.png"));
						payTypeLayout.addView(payTypeLogo);
						payTypeLayout.addView(payTypeTv);
						payTypeLayout.addView(arrow);

		
		View		line2=Styles.getHorizontalLine(this,1,10,10);
		//密码
		LinearLayout.LayoutParams  lp1=new LinearLayout.LayoutParams(-1, -2);
		lp1.topMargin=DensityUtil.dip2px(this, 22);
		lp1.bottomMargin=DensityUtil.dip2px(this, 25);
		LinearLayout pwdLayout=new LinearLayout(this);
		pwdLayout.setGravity(Gravity.CENTER);
		pwdLayout.setOrientation(LinearLayout.HORIZONTAL);
		pwdLayout.setLayoutParams(lp1);
		
		// This spacer and pwdView2 both have weight 1, which centres the six fixed-size boxes
		// between them.
		View pwdView1 = new View(this);
		LinearLayout.LayoutParams pwdVLp1=new LinearLayout.LayoutParams(0, -1);
		pwdVLp1.weight=1;
		pwdView1.setLayoutParams(pwdVLp1);

		pwdLayout.addView(pwdView1);
		for (int i = 0; i < 6; i++) {

			getInputPwd(pwdLayout, i);
		}

		View pwdView2 = new View(this);
		LinearLayout.LayoutParams pwdVLp2=new LinearLayout.LayoutParams(0, -1);
		pwdVLp2.weight=1;
		pwdView2.setLayoutParams(pwdVLp2);

		pwdLayout.addView(pwdView2);

        // Keypad rows of three; key 10 is 清空 (clear) and -1 is 删除 (delete), matching onKeyClick.
        LinearLayout numberLayout1 = new LinearLayout(PayActivity.this);
		numberLayout1.setOrientation(LinearLayout.HORIZONTAL);
		numberLayout1.setBackgroundColor(Colors.WHITE);
		LinearLayout.LayoutParams numLp1=new LinearLayout.LayoutParams(-1, -2);
		numberLayout1.setLayoutParams(numLp1);
		numberLayout1.addView(getInputKey(1));
		numberLayout1.addView(Styles.getVerticalLine(this));
		numberLayout1.addView(getInputKey(2));
		numberLayout1.addView(Styles.getVerticalLine(this));
		numberLayout1.addView(getInputKey(3));

		LinearLayout numberLayout2 = new LinearLayout(PayActivity.this);
		numberLayout2.setOrientation(LinearLayout.HORIZONTAL);
		numberLayout2.setBackgroundColor(Colors.WHITE);
		LinearLayout.LayoutParams numLp2=new LinearLayout.LayoutParams(-1, -2);
		numberLayout2.setLayoutParams(numLp2);
		numberLayout2.addView(getInputKey(4));
		numberLayout2.addView(Styles.getVerticalLine(this));
		numberLayout2.addView(getInputKey(5));
		numberLayout2.addView(Styles.getVerticalLine(this));
		numberLayout2.addView(getInputKey(6));


		LinearLayout numberLayout3 = new LinearLayout(PayActivity.this);
		numberLayout3.setOrientation(LinearLayout.HORIZONTAL);
		numberLayout3.setBackgroundColor(Colors.WHITE);
		LinearLayout.LayoutParams numLp3=new LinearLayout.LayoutParams(-1, -2);
		numberLayout3.setLayoutParams(numLp3);
		numberLayout3.addView(getInputKey(7));
		numberLayout3.addView(Styles.getVerticalLine(this));
		numberLayout3.addView(getInputKey(8));
		numberLayout3.addView(Styles.getVerticalLine(this));
		numberLayout3.addView(getInputKey(9));

		LinearLayout numberLayout4 = new LinearLayout(PayActivity.this);
		numberLayout4.setOrientation(LinearLayout.HORIZONTAL);
		numberLayout4.setBackgroundColor(Colors.WHITE);
		LinearLayout.LayoutParams numLp4=new LinearLayout.LayoutParams(-1, -2);
		numberLayout4.setLayoutParams(numLp4);
		numberLayout4.addView(getInputKey(10));
		numberLayout4.addView(Styles.getVerticalLine(this));
		numberLayout4.addView(getInputKey(0));
		numberLayout4.addView(Styles.getVerticalLine(this));
		numberLayout4.addView(getInputKey(-1));

		body.addView(headFl);
		body.addView(line);
		body.addView(totalFeeTv);
		body.addView(accountTv);
		body.addView(line1);
		body.addView(payTypeLayout);
		body.addView(line2);
		body.addView(pwdLayout);
		body.addView(Styles.getHorizontalLine(this));
		body.addView(numberLayout1);
		body.addView(Styles.getHorizontalLine(this));
		body.addView(numberLayout2);
		body.addView(Styles.getHorizontalLine(this));
		body.addView(numberLayout3);
		body.addView(Styles.getHorizontalLine(this));
		body.addView(numberLayout4);

		root.addView(body);
		setContentView(root);
	}

	/**
	 * Width 0 with weight 1 splits each row equally among its buttons. Keys 0–9 show the digit, -1
	 * shows 删除 and 10 shows 清空; each button forwards its key to onKeyClick.
	 */
	public View getInputKey(int key) {
		int rowHeight=DensityUtil.dip2px(this, 43);
		LinearLayout.LayoutParams editTextLp=new LinearLayout.LayoutParams(0,rowHeight);
		editTextLp.weight=1;
		final Button		button=new Button(this);

		button.setTextColor(Colors.TEXT_COLOR_IMPORTANT_BEST);
		button.setGravity(Gravity.CENTER);
		button.setBackgroundDrawable(new NormalRectangleSelector(PayActivity.this));
		if (key<10 && key>=0) {
			button.setText(""+key);
			button.setTextSize(24);
		} else if (key == -1){
			button.setText("删除");
			button.setTextSize(18);
		} else if (key == 10){
			button.setText("清空");
			button.setTextSize(18);
		}
		
		button.setLayoutParams(editTextLp);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onKeyClick(key);
			}
		});
		
		return button;
	}
	
	/**
	 * Adds a 46dp box holding a hidden 12dp dot and records both at this position. Positions 0–5
	 * must all be filled before onKeyClick runs, because it touches all six.
	 */
	public void getInputPwd(ViewGroup parent, final int position) {
		mPwdLayout[position] = new FrameLayout(PayActivity.this);
		LinearLayout.LayoutParams pwdLp=new LinearLayout.LayoutParams(DensityUtil.dip2px(PayActivity.this,46),DensityUtil.dip2px(PayActivity.this,46));
		pwdLp.setMargins(DensityUtil.dip2px(PayActivity.this, 5), 0, DensityUtil.dip2px(PayActivity.this, 5), 0);
		mPwdLayout[position].setBackgroundDrawable(new StrokenGrayRadius2(PayActivity.this));
		mPwdLayout[position].setLayoutParams(pwdLp);
		FrameLayout.LayoutParams pwdLLp=new FrameLayout.LayoutParams(DensityUtil.dip2px(PayActivity.this,12),DensityUtil.dip2px(PayActivity.this,12));
		pwdLLp.gravity=Gravity.CENTER;
		mPwds[position] = new View(PayActivity.this);
		mPwds[position].setBackgroundDrawable(new CircleTheme(PayActivity.this));
		mPwds[position].setVisibility(View.INVISIBLE);
		mPwds[position].setLayoutParams(pwdLLp);
		mPwdLayout[position].addView(mPwds[position]);
		parent.addView(mPwdLayout[position]);
	}
	
	/**
	 * Digits append, -1 removes the last character, 10 clears everything, then all six boxes are
	 * redrawn. For example, typing 1, 2, 3 and then 删除 leaves "12": dots 0–1 are shown with the
	 * theme border and 2–5 are hidden with the grey one.
	 */
	public void onKeyClick(int key){
		if (key < 10 && key >= 0) {
			mPwdContent.append(key);
		} else if (key == -1){ //删除一个
			if (mPwdContent.length()>0)
				mPwdContent.deleteCharAt(mPwdContent.length()-1);
		} else if (key == 10){ //全部删除
			if (mPwdContent.length()>0)
				mPwdContent.delete(0, mPwdContent.length());
		}
		
		for (int i = 0; i < 6; i++) {
			if (i < mPwdContent.length()){
				mPwds[i].setVisibility(View.VISIBLE);
				mPwdLayout[i].setBackgroundDrawable(new StrokenThemeRadius2(PayActivity.this));
			} else {
				mPwds[i].setVisibility(View.INVISIBLE);
				mPwdLayout[i].setBackgroundDrawable(new StrokenGrayRadius2(PayActivity.this));
			}
			
		}
		// Payment starts as soon as the sixth digit arrives; the failure cases clear the pad with
		// onKeyClick(10), so the user types all six digits again.
		if (mPwdContent.length() == 6) {

			startPay();
		}
		
	}

    /**
     * handler用来处理耗时操作完成后的事情
     *
     */
    static class MyHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while messages are still queued;
         * handleMessage then drops them.
         */
        private final WeakReference<PayActivity> mActivity;

        public MyHandler(PayActivity activity) {
            mActivity = new WeakReference<PayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PayActivity PayActivity = mActivity.get();
            Object obj=msg.obj;
            if(PayActivity!=null) {
                switch ((msg.what)) {
					case HANDLER_NO_OPEN_ID:
						// With card and ID data already on PayWomen, an automatic openId lookup is
						// tried; otherwise the dialog is closed and the login screen opens with
						// whatever can be prefilled.
						if (PayWomen.mSbCard!=null && PayWomen.mIdNo!=null && PayWomen.mSbCard!=null){
							PayActivity.getOpenIdBySbCard(PayWomen.mUsername,PayWomen.mIdNo,PayWomen.mSbCard);
						}else {
							PayActivity.waitDialog.hideProgressDialog();
							String loginInfo= (String) obj;
							Intent toLoginIntent=new Intent(PayActivity, LoginActivity.class);
							if (loginInfo!=null){
								// The phone is passed only if it has at least 11 characters, and
								// the userId only if it is non-empty.
								String[] loginInfoParts=loginInfo.split("==");
								if (loginInfoParts[0]!=null && loginInfoParts[0].length()>=11){
									toLoginIntent.putExtra("mobilePhone",loginInfoParts[0]);
								}
								if (loginInfoParts.length>1 && loginInfoParts[1]!=null && loginInfoParts[1].length()>0){
									toLoginIntent.putExtra("userId",loginInfoParts[1]);

								}
							}
							PayActivity.startActivity(toLoginIntent);
						}

						break;
					case HANDLER_GET_OPENID_SUCCESS:
						// mOrderMap now holds the openId, so the order is placed again.
						PayActivity.sendOrder();
						break;
					case HANDLER_GET_OPENID_FAILURE:
						toast((String)obj);
						PayActivity.startActivity(new Intent(PayActivity, LoginActivity.class));
						break;
					case HANDLER_SEND_ORDER_SUCCESS:
						PayActivity.sendOrderSuccess();
						break;

					case HANDLER_NO_USER_INFO:
						toast("尚未注册健康通,请注册");
						// A non-empty card number leads to registration; otherwise the user is
						// sent to login.
						if (!TextUtils.isEmpty(PayWomen.mSbCard)){
							PayActivity.startActivity(new Intent(PayActivity, RegisterActivity.class));
						}else {
							PayActivity.startActivity(new Intent(PayActivity, LoginActivity.class));

						}
						break;
					case HANDLER_SEND_ORDER_NO_RIGHT_NOT_PWD:
						toast("尚未设置支付密码，请设置");
						// Its result comes back as REQUEST_FOR_SET_PWD, which places the order
						// again on success.
						PayActivity.startActivityForResult(new Intent(PayActivity, SetPasswordActivity.class),REQUEST_FOR_SET_PWD);
						break;
					case HANDLER_SEND_ORDER_NO_RIGHT_NOT_CERT:
						toast("尚未实名，请实名认证");
						PayActivity.startActivity(new Intent(PayActivity, IdentifyActivity.class));
						break;


					case HANDLER_GET_PAY_TN_SUCCESS:
						PayActivity.balancePay();
						break;
					case HANDLER_GET_PAY_TN_FAILURE:
						PayActivity.waitDialog.hideProgressDialog();
						// Clears the pad so the user must type the password again.
						PayActivity.onKeyClick(10);
						toast((String) msg.obj);
						break;

					case HANDLER_PAY_SUCCESS:
						PayWomen.setPayResult(true,9000,"支付成功");
						PayActivity.doFinish();
						break;
					case HANDLER_PAY_FAILURE:
						PayActivity.waitDialog.hideProgressDialog();
						PayActivity.onKeyClick(10);
						toast((String) msg.obj);
						break;

					case HANDLER_TOAST:
                        toast((String)msg.obj);
						break;
					default:
						break;
				}
			}
		}
		
		/**
		 * Reads the weak reference again and skips null or empty messages.
		 */
		private void toast(String message){
            PayActivity PayActivity = mActivity.get();
            if(PayActivity!=null && !TextUtils.isEmpty(message)) ToastUtils.showMessage(PayActivity, message);
		}

	}
}
