/*
 * Builds, in code, a full-screen dialog where the user enters a bank card number, name, ID number
 * and phone before paying, and reports the entries to a DialogCallBack as a string map. When the
 * card field loses focus, a worker thread looks up the card's bank and posts the result through
 * sendMsg to handleMessage. handleMessage then either shows the found bank or turns the bank row
 * into a picker backed by BankTypeSelectDialog, whose choice returns through onDialogCallBack. The
 * Next button checks and validates the fields and fills returnParam. If a bank code is already
 * known it closes the dialog; otherwise it runs a second lookup first. hideDialog fires the
 * callback only while returnParam holds "button" = "Y", so the worker threads and the handler
 * coordinate through that shared map.
 */
package com.fenbetor.ylzpayment.sdk.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenbetor.ylzpayment.sdk.bean.BeanUtil;
import com.fenbetor.ylzpayment.sdk.bean.bank.Bank;
import com.fenbetor.ylzpayment.sdk.bean.bank.BankItem;
import com.fenbetor.ylzpayment.sdk.bean.bank.BankType;
import com.fenbetor.ylzpayment.sdk.bean.bank.BankTypeEntityItem;
import com.fenbetor.ylzpayment.sdk.cache.CacheUtil;
import com.fenbetor.ylzpayment.sdk.drawable.selector.NormalRightButtonSelector;
import com.fenbetor.ylzpayment.sdk.drawable.shape.DialogBgShape;
import com.fenbetor.ylzpayment.sdk.exception.YlzHttpException;
import com.fenbetor.ylzpayment.sdk.util.CommonUtil;
import com.fenbetor.ylzpay.utils.DensityUtil;
import com.fenbetor.ylzpayment.sdk.util.GlobalNames;
import com.fenbetor.ylzpayment.sdk.util.HttpUtil;
import com.fenbetor.ylzpayment.sdk.util.IdnoUtil;
import com.fenbetor.ylzpayment.sdk.util.RandomStrUtil;
import com.fenbetor.ylzpayment.sdk.util.ResourceUtil;
import com.fenbetor.ylzpayment.sdk.util.charparser.SignUtil;
import com.fenbetor.ylzpayment.sdk.view.NormalItemTextView;
import com.fenbetor.ylzpayment.sdk.view.NormalItemView;
import com.fenbetor.ylzpayment.sdk.view.NormalTitleBarView;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 支付的时候输入银行信息对话框
 */
public class BankInfoDialog extends BaseDialog implements Handler.Callback,DialogCallBack{

	/**
	 * Message codes read by handleMessage: 101 carries a String error text and 102 carries a
	 * BankTypeEntityItem, both posted by getBankType(String).
	 */
	public static final int HANDLER_MESSAGE_GET_BANK_TYPE_ERROR = 101;//错误提示
	public static final int HANDLER_MESSAGE_GET_BANK_TYPE_SUCCESS = 102;//获取银行卡类型成功
	
	/**main layout**/
	LinearLayout mainLayout;
	/**
	 * Wraps the whole form; it is the only child of the root layout.
	 */
	ScrollView mainSV;
	/**title***/
	NormalTitleBarView titleLL;
	
	/**
	 * One-pixel divider placed above the bank row.
	 */
	View lineV2;
	
	/**
	 * Amount row; payInfoAmountTV starts as "19.90" and is replaced by showDialog whenever
	 * payOrderMap has been set.
	 */
	LinearLayout payInfoLL;
	ImageView payInfoIV;
	TextView payInfoDesTV;
	TextView payInfoAmountTV;
	TextView payInfoUnitTV;
	
	/**
	 * Losing focus on this field starts the bank lookup in getBankType(String).
	 */
	NormalItemView bankCard;
	/**
	 * Hidden at build time and made visible only by handleMessage, as either the looked-up bank or
	 * a clickable picker.
	 */
	NormalItemTextView bankType;
	NormalItemView name;
	NormalItemView idNo;
	NormalItemView phone;
	
	TextView service;
	Button payButton;
	/**
	 * 对话框宽度需减去的边距
	 */
	private int marginNum=0;
	
	/**
	 * Created on the first tap of the bank row in the error state and reused afterwards; onDismiss
	 * closes it.
	 */
	private BankTypeSelectDialog bankTypeSelectDialog;
	
	/**
	 * Holds the chosen bank: the whole picker map from onDialogCallBack, or a map with only "id"
	 * from a successful lookup. Its "id" is the bank code that the Next button checks.
	 */
	private Map<String,String> bankTypeSelectReturnMap;
	
	/**
	 * 存储需要往外传递的参数
	 */
	private HashMap<String,String> returnParam = new HashMap<String,String>();
	
	/**
	 * 订单中的信息
	 */
	private Map<String,String> payOrderMap;
	
	/**
	 * Receives returnParam from hideDialog; it is null for the first and third constructors, so
	 * those never report anything.
	 */
	private DialogCallBack callBack;
	
	/**
	 * Handler(Callback) binds to the Looper of the constructing thread, so handleMessage runs
	 * there and the dialog must be created on a thread that has a Looper.
	 */
	private Handler handler = new Handler(this);
	
	/**
	 * Same as the main constructor with no callback and style 0.
	 */
	public BankInfoDialog(Context context){
		this(context, null,0);
	}
	
	public BankInfoDialog(Context context,DialogCallBack callBack){
		this(context, callBack, 0);
	}
	
	/**
	 * The delegated constructor has already sized the window to the full screen width with
	 * marginNum 0. The width is then reduced here: for example, a 1080 px screen with marginNum 40
	 * goes from 1080 to 1040.
	 */
	public BankInfoDialog(Context context,int style,int marginNum) {
		this(context, null, style);
		this.marginNum = marginNum;
		getWindow().getAttributes().width -= marginNum;
	}


	/**
	 * setDefaultParam must run before bind because setDialogLayout, called inside it, creates
	 * titleLL. In the reverse order titleLL would be null and the back arrow would stay unbound.
	 */
	public BankInfoDialog(Context context, DialogCallBack callBack, int style) {
		super(context, style);
		this.callBack = callBack;
		setDefaultParam();
		bind();
	}
	
	/**
	 * 设置一些默认参数
	 */
	private void setDefaultParam(){
		// Android requires window features to be requested before content is added, which is why
		// this line precedes setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		setContentView(setDialogLayout());
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		
		// A fully transparent window background, so only the DialogBgShape drawn on the scroll
		// view and the inner layout is visible.
		GradientDrawable cd = new GradientDrawable();
		cd.setColor(Color.parseColor("#00000000"));
		getWindow().setBackgroundDrawable(cd);
		WindowManager.LayoutParams params =getWindow().getAttributes();  
		DisplayMetrics dms = new DisplayMetrics();  
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dms);
		// Reached only through the constructor chain, where marginNum is still 0, so the width
		// becomes the full screen width.
		params.width = dms.widthPixels - marginNum;
		params.height = dms.heightPixels;
		
		// Because the dialog is not cancelable, back would otherwise do nothing. This routes back
		// through hideDialog so the callback rules apply; other keys return false and keep their
		// default handling.
		setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean flag = false;
				if(keyCode ==KeyEvent.KEYCODE_BACK){
					flag = true;
					hideDialog();
				}
				return flag;
			}
		});
	}
	
	/**
	 * 显示dialog
	 */
	public void showDialog(Map<String, String> map){
		// Formats payOrderMap's "totalFee" with CommonUtil; when no order map has been set, the
		// previous amount text stays.
		if(payOrderMap!=null)
			payInfoAmountTV.setText(CommonUtil.formatAmountBySpot(payOrderMap.get("totalFee")));
		show();
	}
	
	/**
	 * 隐藏dialog
	 */
	public void hideDialog(){
		// Without a callback this only hides the dialog. With one, it marks "from" = "i" and
		// reports only when "button" is "Y", then removes "button". For example, a successful Next
		// reports once, and a later back press reports nothing. hide() keeps the window and its
		// field contents, so the same instance can be shown again.
		if(callBack !=null){
			returnParam.put("from", "i");
			if("Y".equals(returnParam.get("button")))
				callBack.onDialogCallBack(returnParam);
			returnParam.remove("button");
		}
		hide();
	}
	
	
	/**
	 * @param payOrderMap the payOrderMap to set
	 */
	public void setPayOrderMap(Map<String, String> payOrderMap) {
		this.payOrderMap = payOrderMap;
	}

	public Map<String, String> getPayOrderMap() {
		return payOrderMap;
	}

	/**
	 * 对标题栏返回按钮进行事件绑定
	 */
	private void bind(){
		// Guards against titleLL being absent; it is normally created by setDialogLayout.
		if(titleLL!=null){
			titleLL.setBackOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					hideDialog();
				}
			});
		}
	}

	/**
	 * 判断是否都有输入
	 */
	private boolean isRequestText(){
		
		// Checks name, ID, phone, card and bank in that order, toasting only the first empty one.
		// The bank row stays empty until a lookup or a pick, so that check blocks Next until then.
		if("".equals(name.getItemText().toString()) || name.getItemText() == null){
			showToast("姓名不能为空");
		}else if("".equals(idNo.getItemText().toString()) || idNo.getItemText() == null){
			showToast("身份证号不能为空");
		}else if("".equals(phone.getItemText().toString()) || phone.getItemText() == null){
			showToast("手机号不能为空");
		}else if("".equals(bankCard.getItemText().toString()) || bankCard.getItemText() == null){
			showToast("银行卡号不能为空");
		}else if("".equals(bankType.getItemText().toString()) || bankType.getItemText() == null){
			showToast("银行卡类型不能为空");
		}else{
			return true;
		}
		return false;
	}
	
	/**
	 * 检查用户输入的数据
	 */
	private boolean validateData(){
		String errorMessage = "";
		try {
			// IdnoUtil returns an empty string for a valid ID and an error text otherwise; a
			// ParseException from it is treated as a failed check.
			errorMessage = IdnoUtil.IDCardValidate(idNo.getItemText().toString());
			
			if(!"".equals(errorMessage))
			{
				showToast(errorMessage);
				
				return false;
			}
		} catch (ParseException e) {
			
			showToast("身份证验证异常");
			return false;
		}
		
		// The phone check runs before the card check, and the first failure stops with its own
		// toast.
		if(!CommonUtil.validatePhone(phone.getItemText().toString())){
			showToast("请输入正确手机号");
			return false;
		}
		if(!CommonUtil.checkBankCard(bankCard.getItemText().toString())){
			showToast("请输入正确银行卡号");
			return false;
		}
		
		return true;
	}

	/**
	 * 选择银行卡
	 */
	@Override
	public void onDialogCallBack(Map<String,String> map) {
		
		// Called by BankTypeSelectDialog with the picked bank. Storing the whole map makes its
		// "id" the bank code used by Next. The icon is loaded from serverBase plus imageUrl and
		// hidden when no URL is given.
		bankTypeSelectReturnMap = map;
		
		bankType.setItemText(map.get("name"));
		String imageUrl = map.get("imageUrl");
		if(!TextUtils.isEmpty(imageUrl))
		{
			bankType.getItemImage().setVisibility(View.VISIBLE);
			
			imageLoad.display(bankType.getItemImage(), GlobalNames.serverBase+imageUrl);
		}else
		{
			bankType.getItemImage().setVisibility(View.GONE);
		}
	}
	
	

	/**
	 * Closes the picker, if one was ever created, and the progress dialog.
	 */
	public void onDismiss() {
		if(bankTypeSelectDialog!=null)
		{
			bankTypeSelectDialog.onDismiss();
			
			bankTypeSelectDialog.dismiss();
		}
		
		if(waitDialog!=null)
		{
			
			waitDialog.dismiss();
		}
			
	}
	
	/**
	 * Lets worker threads hand results to handleMessage on the handler's thread instead of
	 * touching views themselves.
	 */
	public void sendMsg(int what,Object obj){
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		Object obj = msg.obj;
		switch (msg.what) {
		// Failed lookup: toasts the text if it is a String, shows the row empty with a hint, and
		// makes a tap open the picker with this dialog as its callback.
		case BankInfoDialog.HANDLER_MESSAGE_GET_BANK_TYPE_ERROR:
			if(obj!=null && obj instanceof String)
				showToast((String)obj);
			bankType.getItemImage().setVisibility(View.GONE);
			bankType.setVisibility(View.VISIBLE);
			bankType.getiEditTextView().setText("");
			bankType.getiEditTextView().setHint("请选择银行卡");
			bankType.getiEditTextView().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(bankTypeSelectDialog == null)
						bankTypeSelectDialog = new BankTypeSelectDialog(getContext(), BankInfoDialog.this);
					bankTypeSelectDialog.showDialog(null);
				}
			});
			break;
		case BankInfoDialog.HANDLER_MESSAGE_GET_BANK_TYPE_SUCCESS:
			// Successful lookup: the icon comes from the cached bank list by code, the click
			// listener is removed so the row is no longer a picker, and the code is stored under
			// "id" so that Next can finish without another lookup.
			if(obj!=null && obj instanceof BankTypeEntityItem)
			{
				BankTypeEntityItem bankTypeItem = (BankTypeEntityItem)obj;
				
				String imageUrl = getBankIcon(bankTypeItem.getBankCode());
				if(!TextUtils.isEmpty(imageUrl))
				{
					imageLoad.display(bankType.getItemImage(), GlobalNames.serverBase+imageUrl);
					
					bankType.getItemImage().setVisibility(View.VISIBLE);
				}else
				{
					bankType.getItemImage().setVisibility(View.GONE);
				}
				bankType.setVisibility(View.VISIBLE);
				bankType.getiEditTextView().setOnClickListener(null);
				bankType.setItemText(bankTypeItem.getBankName());
				if(bankTypeSelectReturnMap == null)
					bankTypeSelectReturnMap = new HashMap<String, String>();
				bankTypeSelectReturnMap.put("id", bankTypeItem.getBankCode());
			}
			break;
		// Codes 98 and 3 show the server text and clear "button", so a later back press reports
		// nothing. Code 2 closes the dialog, and because "button" is "Y" then, the callback fires.
		case 98:
			returnParam.remove("button");
			showToast((String)msg.obj);
			break;
		case 2:
			hideDialog();
			break;
		case 3:	
			returnParam.remove("button");
			showToast((String)msg.obj);
			break;
		}
		// Always false, whatever the code.
		return false;
	}
	
	/**
	 * Next button flow: on complete, valid input it fills returnParam and sets "button" = "Y". A
	 * known bank code closes the dialog and reports at once; otherwise getBankType() resolves the
	 * bank from the card number first.
	 */
	class ItemOnclick implements View.OnClickListener{
		
		@Override
		public void onClick(View arg0) {
			
			if(isRequestText()){
				if(validateData()){
					// The input fields and the "type" marker go in before any branch, so both the
					// direct close and the lookup path report the same fields.
					returnParam.put("type", "3");
					returnParam.put(GlobalNames.bc_accountIdno, idNo.getItemText());
					returnParam.put(GlobalNames.bc_accountName, name.getItemText());
					returnParam.put(GlobalNames.bc_accountNo, bankCard.getItemText());
					returnParam.put(GlobalNames.bc_accountPhone, phone.getItemText());
					returnParam.put("button", "Y");
					// The code counts as known only when "id" is present and non-empty; a picker
					// map without "id" falls through to the lookup.
					if(bankTypeSelectReturnMap!=null && bankTypeSelectReturnMap.get("id")!=null && !"".equals(bankTypeSelectReturnMap.get("id")))
					{
						returnParam.put("bankType", bankTypeSelectReturnMap.get("id"));
						
						// The bank name is added only when the bank row shows text.
						if(!TextUtils.isEmpty(bankType.getItemText()))
							returnParam.put(GlobalNames.bc_bankName, bankType.getItemText());
						
						// Because "button" is "Y" here, hideDialog calls the callback immediately.
						hideDialog();
					}else
					{
						// The lookup reads the card number that was just stored in returnParam, so
						// it must run after the puts above.
						getBankType();
					}
				}
			}
		}
	}
	
	/**
	 * Copies the entered fields and any chosen bank code into payOrderMap and posts a
	 * "quickPayTradeSMS" request from a worker thread. Success stores "orderFormNo" as
	 * "bankOrderFormNo" and sends code 2, which closes the dialog and reports.
	 */
	private void sendSms(){
		waitDialog.showProgressDialog("请稍后");
		new Thread(){
			public void run() {
				try {
					Gson g = new Gson();
					BankInfoDialog.this.payOrderMap.put(GlobalNames.bc_accountIdno,returnParam.get(GlobalNames.bc_accountIdno));
					BankInfoDialog.this.payOrderMap.put(GlobalNames.bc_accountName,returnParam.get(GlobalNames.bc_accountName));
					BankInfoDialog.this.payOrderMap.put(GlobalNames.bc_accountNo,returnParam.get(GlobalNames.bc_accountNo));
					BankInfoDialog.this.payOrderMap.put(GlobalNames.bc_accountPhone,returnParam.get(GlobalNames.bc_accountPhone));
					if(bankTypeSelectReturnMap!=null)
						BankInfoDialog.this.payOrderMap.put("bankType", bankTypeSelectReturnMap.get("id"));
					// A fresh random key of GlobalNames.keyLen characters for each request; the
					// same key is passed to the request builder and to the HTTP call.
					String key = RandomStrUtil.getRandomString(GlobalNames.keyLen);
					Map<String, Object> requestMap = CommonUtil.getRequestMap(BankInfoDialog.this.payOrderMap, "quickPayTradeSMS", key);
					String ret = HttpUtil.sendHttpPost(
							g.toJson(requestMap),GlobalNames.serverRoot ,key);
					Map<String,Object> dataMap = g.fromJson(ret,Map.class);
					// Three outcomes: success sends 2, rechargeGetBankTypeError sends 3 with the
					// server message, and any other errorcode sends 98 with the server message.
					if(GlobalNames.successCode.equals(dataMap.get("errorcode"))) 
					{
						Map<String,String> dataEntity = (Map<String, String>) dataMap.get("entity");
						returnParam.put("bankOrderFormNo", dataEntity.get("orderFormNo"));
						sendMsg(2,"");
					}else if(GlobalNames.rechargeGetBankTypeError.equals(dataMap.get("errorcode"))){
						sendMsg(3,dataMap.get("message"));	
					}else
					{
						sendMsg(98,dataMap.get("message"));	
					}
				} catch(YlzHttpException h){
					sendMsg(98,h.getMessage());
				} catch (Exception e) {
				}
				// The progress dialog is hidden after every outcome, including the caught
				// exceptions.
				BankInfoDialog.this.waitDialog.hideProgressDialog();
			};
		}.start();
	}
	
	/**
	 * Lookup used by Next when no bank code is known yet. On success it copies the bank code and
	 * name into returnParam when the response has them, then sends 2. The callback therefore fires
	 * even when the entity is missing, just without "bankType". Failures send 3 or 98, which clear
	 * "button".
	 */
	private void getBankType(){
		waitDialog.showProgressDialog("请稍后");
		new Thread(){
			public void run() {
				try {
					Map<String, String> map = new TreeMap<String, String>();
					map.put("service", "queryBankCardType");
					map.put("bankCardNo", returnParam.get(GlobalNames.bc_accountNo));
					String key = RandomStrUtil.getRandomString(GlobalNames.keyLen);
					// This call passes no server root, unlike sendSms.
					String ret = HttpUtil.sendHttpPost(SignUtil.getRequest(map, key),key);
					Gson g = new Gson();
					Map<String,Object> dataMap = g.fromJson(ret,Map.class);
					if(GlobalNames.successCode.equals(dataMap.get("errorcode"))) 
					{
						// The response is parsed twice: once as a generic map for errorcode and
						// once as a BankType for the card details.
						BankType bt = BeanUtil.getBankType(ret);
						if(bt != null && bt.getEntity()!=null && bt.getEntity().getBankCardType()!=null)
						{
							returnParam.put("bankType", bt.getEntity().getBankCardType().getBankCode());
							returnParam.put(GlobalNames.bc_bankName, bt.getEntity().getBankCardType().getBankName());
						}
						sendMsg(2,"");
					}else if(GlobalNames.rechargeGetBankTypeError.equals(dataMap.get("errorcode"))){
						sendMsg(3,dataMap.get("message"));	
					}else
					{
						sendMsg(98,dataMap.get("message"));	
					}
				} catch(YlzHttpException h){
					sendMsg(98,h.getMessage());
				} catch (Exception e) {
					// Any other exception, such as an unparsable response, is reported through
					// code 98 as a generic lookup failure.
					sendMsg(98,"没有检查到银行卡类型，请检查是否输入错误");
				}
				BankInfoDialog.this.waitDialog.hideProgressDialog();
			};
		}.start();
	}
	
	/**
	 * 设置布局
	 */
	private View setDialogLayout(){
		// Builds the view tree in code. The title, amount row and spacer come first, then the card
		// field and a divider, then the bank row, name, ID and phone separated by dividers, and
		// finally the agreement row and the Next button. The name, ID and phone views are created
		// before the dividers but added after them, so the layout order follows the addView calls.
		LinearLayout layout =null;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
		
		layout = new LinearLayout(getContext());
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		layout.setLayoutParams(params);
		
		mainSV = new ScrollView(getContext());
		LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(0, 0);
		
		mainParams.width = LayoutParams.MATCH_PARENT;
		mainParams.height = LayoutParams.MATCH_PARENT;
		mainSV.setBackgroundDrawable(new DialogBgShape(getContext()));
		mainSV.setLayoutParams(mainParams);
		layout.addView(mainSV);
		
		mainLayout = new LinearLayout(getContext());
		mainParams.width = LayoutParams.MATCH_PARENT;
		mainParams.height = LayoutParams.MATCH_PARENT;
		mainLayout.setLayoutParams(mainParams);
		mainLayout.setBackgroundDrawable(new DialogBgShape(getContext()));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainSV.addView(mainLayout);
		
		ItemOnclick onclick = new ItemOnclick();
		
		/**title***/
		HashMap<String,Object> simpleMap = new HashMap<String,Object>();
		simpleMap.put("title", "支付银行信息");
		titleLL = new NormalTitleBarView(getContext(), simpleMap);
		mainLayout.addView(titleLL);
		
		payInfoLL = new LinearLayout(getContext());
		LinearLayout.LayoutParams payInfoParams = new LinearLayout.LayoutParams(0, 0);
		payInfoParams.width = LayoutParams.MATCH_PARENT;
		// Sizes given in dp are converted to pixels through DensityUtil, so they scale with screen
		// density.
		payInfoParams.height = DensityUtil.dip2px(getContext(), 50);;
		payInfoLL.setLayoutParams(payInfoParams);
		payInfoLL.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		payInfoLL.setBackgroundColor(Color.parseColor("#ffffff"));
		payInfoLL.setOrientation(LinearLayout.HORIZONTAL);
		mainLayout.addView(payInfoLL);
		
		payInfoIV = new ImageView(getContext());
		LinearLayout.LayoutParams payImageParams = new LinearLayout.LayoutParams(0, 0);
		payImageParams.width = DensityUtil.dip2px(getContext(), 20);
		payImageParams.height = DensityUtil.dip2px(getContext(), 20);
		payImageParams.leftMargin = DensityUtil.dip2px(getContext(), 28);
		payInfoIV.setLayoutParams(payImageParams);
		
		ResourceUtil rs = new ResourceUtil();
		Bitmap bm = rs.getBitmap("sdk_app_recharge.png");
		
		payInfoIV.setImageBitmap(bm);
		payInfoLL.addView(payInfoIV);
		
		payInfoDesTV = new TextView(getContext());
		LinearLayout.LayoutParams payInfoDesParams = new LinearLayout.LayoutParams(0, 0);
		payInfoDesParams.width = LayoutParams.WRAP_CONTENT;
		payInfoDesParams.height = LayoutParams.MATCH_PARENT;
		payInfoDesParams.leftMargin = DensityUtil.dip2px(getContext(), 10);
		payInfoDesTV.setLayoutParams(payInfoDesParams);
		payInfoDesTV.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		payInfoDesTV.setTextColor(Color.parseColor("#000000"));
		payInfoDesTV.setText("支付金额");
		payInfoLL.addView(payInfoDesTV);
		
		payInfoAmountTV = new TextView(getContext());
		LinearLayout.LayoutParams payAmountParams = new LinearLayout.LayoutParams(0, 0);
		payAmountParams.width = LayoutParams.WRAP_CONTENT;
		payAmountParams.height = LayoutParams.MATCH_PARENT;
		payInfoAmountTV.setLayoutParams(payAmountParams);
		payInfoAmountTV.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		payInfoAmountTV.setTextColor(Color.parseColor("#ff9c00"));
		payInfoAmountTV.setTextSize(17);
		payInfoAmountTV.setText("19.90");
		payInfoLL.addView(payInfoAmountTV);
		
		payInfoUnitTV = new TextView(getContext());
		LinearLayout.LayoutParams payUnitParams = new LinearLayout.LayoutParams(0, 0);
		payUnitParams.width = LayoutParams.WRAP_CONTENT;
		payUnitParams.height = LayoutParams.MATCH_PARENT;
		payInfoUnitTV.setLayoutParams(payUnitParams);
		payInfoUnitTV.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		payInfoUnitTV.setTextColor(Color.parseColor("#000000"));
		payInfoUnitTV.setText("元");
		payInfoLL.addView(payInfoUnitTV);
		
		View line1 = new View(getContext());
		LinearLayout.LayoutParams line1Params = new LinearLayout.LayoutParams(0, 0);
		line1Params.width = LayoutParams.MATCH_PARENT;
		line1Params.height = DensityUtil.dip2px(getContext(), 10);
		line1.setLayoutParams(line1Params);
		// The alpha byte is 00, so this 10 dp strip is a transparent gap rather than a visible
		// line.
		line1.setBackgroundColor(Color.parseColor("#00bfbfbf"));
		mainLayout.addView(line1);
		
		HashMap<String,Object> bankCardHashMap = new HashMap<String,Object>();
		bankCardHashMap.put("label", "银行卡号");
		bankCardHashMap.put("hint", "请输入银行卡号");
		bankCard = new NormalItemView(getContext(), bankCardHashMap, null, true);
		bankCard.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Only a loss of focus triggers the lookup; gaining focus does nothing.
		bankCard.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if(hasFocus==false){
					getBankType(bankCard.getItemText());
				}
			}
		});
			
		mainLayout.addView(bankCard);
		
		HashMap<String,Object> bankTypeHashMap = new HashMap<String,Object>();
		bankTypeHashMap.put("label", "银        行");
		bankTypeHashMap.put("hint", "请选择银行");
		bankType = new NormalItemTextView(getContext(), bankTypeHashMap, null);
		bankType.getiEditTextView().setClickable(true);
		// Stays gone until handleMessage receives code 101 or 102.
		bankType.setVisibility(View.GONE);
		
		HashMap<String,Object> nameHashMap = new HashMap<String,Object>();
		nameHashMap.put("label", "姓        名");
		nameHashMap.put("hint", "请输入姓名");
		name = new NormalItemView(getContext(), nameHashMap, null, true);
		
		HashMap<String,Object> idHashMap = new HashMap<String,Object>();
		idHashMap.put("label", "身份证号");
		idHashMap.put("hint", "请输入身份证号");
		idNo = new NormalItemView(getContext(), idHashMap, null, true);
		// The length filter caps input at 18 characters; the phone field below is capped at 11.
		idNo.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });//设置最长输入18
		
		HashMap<String,Object> phoneHashMap = new HashMap<String,Object>();
		phoneHashMap.put("label", "手  机  号");
		phoneHashMap.put("hint", "请输入手机号");
		phone = new NormalItemView(getContext(), phoneHashMap, null, true);
		phone.setInputType(InputType.TYPE_CLASS_NUMBER);
		phone.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });//设置最长输入11
		
		
		lineV2 = new View(getContext());
		LinearLayout.LayoutParams line2Params = new LinearLayout.LayoutParams(0, 0);
		line2Params.width = LayoutParams.MATCH_PARENT;
		line2Params.height = 1;
		lineV2.setLayoutParams(line2Params);
		lineV2.setBackgroundColor(Color.parseColor("#bfbfbf"));
		mainLayout.addView(lineV2);
		
		mainLayout.addView(bankType);
		
		View line3 = new View(getContext());
		LinearLayout.LayoutParams line3Params = new LinearLayout.LayoutParams(0, 0);
		line3Params.width = LayoutParams.MATCH_PARENT;
		line3Params.height = 1;
		line3.setLayoutParams(line3Params);
		line3.setBackgroundColor(Color.parseColor("#bfbfbf"));
		mainLayout.addView(line3);
		
		mainLayout.addView(name);
		
		
		View line4 = new View(getContext());
		LinearLayout.LayoutParams line4Params = new LinearLayout.LayoutParams(0, 0);
		line4Params.width = LayoutParams.MATCH_PARENT;
		line4Params.height = 1;
		line4.setLayoutParams(line4Params);
		line4.setBackgroundColor(Color.parseColor("#bfbfbf"));
		mainLayout.addView(line4);
		mainLayout.addView(idNo);
		
		View line5 = new View(getContext());
		LinearLayout.LayoutParams line5Params = new LinearLayout.LayoutParams(0, 0);
		line5Params.width = LayoutParams.MATCH_PARENT;
		line5Params.height = 1;
		line5.setLayoutParams(line5Params);
		line5.setBackgroundColor(Color.parseColor("#bfbfbf"));
		mainLayout.addView(line5);
		
		mainLayout.addView(phone);
		
		LinearLayout protocolLL = new LinearLayout(getContext());
		LinearLayout.LayoutParams proParams = new LinearLayout.LayoutParams(0, 0);
		proParams.width = LayoutParams.MATCH_PARENT;
		proParams.height = LayoutParams.WRAP_CONTENT;
		proParams.topMargin = DensityUtil.dip2px(getContext(), 10);
		protocolLL.setLayoutParams(proParams);
		protocolLL.setOrientation(LinearLayout.HORIZONTAL);
		mainLayout.addView(protocolLL);
		
		ImageView proImage = new ImageView(getContext());
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(0, 0);
		imageParams.width = DensityUtil.dip2px(getContext(), 20);
		imageParams.height = DensityUtil.dip2px(getContext(), 20);
		imageParams.leftMargin = DensityUtil.dip2px(getContext(), 27);
		proImage.setLayoutParams(imageParams);
		
		rs = new ResourceUtil();
		bm = rs.getBitmap("sdk_right.png");
		
		proImage.setImageBitmap(bm);
		protocolLL.addView(proImage);
		
		TextView proTips = new TextView(getContext());
		LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(0, 0);
		tipsParams.width = LayoutParams.WRAP_CONTENT;
		tipsParams.height = DensityUtil.dip2px(getContext(), 20);
		tipsParams.leftMargin = DensityUtil.dip2px(getContext(), 5);
		proTips.setLayoutParams(tipsParams);
		proTips.setGravity(Gravity.LEFT);
		proTips.setTextColor(Color.parseColor("#000000"));
		proTips.setTextSize(15);
		proTips.setText("同意");
		protocolLL.addView(proTips);

		service = new TextView(getContext());
		LinearLayout.LayoutParams serviceParams = new LinearLayout.LayoutParams(0, 0);
		serviceParams.width = LayoutParams.WRAP_CONTENT;
		serviceParams.height = DensityUtil.dip2px(getContext(), 20);
		service.setLayoutParams(serviceParams);
		service.setGravity(Gravity.LEFT);
		service.setTextColor(Color.parseColor("#17b4eb"));
		service.setTextSize(15);
		service.setText("《服务协议》");
		protocolLL.addView(service);
		
		payButton = new Button(getContext());
		LinearLayout.LayoutParams payButtonParams = new LinearLayout.LayoutParams(0, 0);
		payButtonParams.width = LayoutParams.MATCH_PARENT;
		payButtonParams.height = DensityUtil.dip2px(getContext(), 50);
		payButtonParams.leftMargin = DensityUtil.dip2px(getContext(), 10);
		payButtonParams.rightMargin = DensityUtil.dip2px(getContext(), 10);
		payButtonParams.topMargin = DensityUtil.dip2px(getContext(), 10);
		payButton.setLayoutParams(payButtonParams);
		payButton.setBackgroundDrawable(new NormalRightButtonSelector(getContext()));
		payButton.setText("下一步");
		payButton.setTextColor(Color.parseColor("#ffffff"));
		payButton.setTextSize(18);
		payButton.setPadding(0, 0, 0, 0);
		// The Next button is the only view wired to ItemOnclick.
		payButton.setOnClickListener(onclick);
		mainLayout.addView(payButton);
		
		return layout;
	}

	/**
	 * Does nothing for a null number or one shorter than 16 characters; for example, a 15-digit
	 * entry leaves the bank row hidden. Longer numbers are queried on a new thread with a
	 * 20-character random key. A response with a bank card type posts 102; every other result
	 * posts 101 with the same message.
	 */
	public void getBankType(final String cardNo)
	{
		if(cardNo ==null || cardNo.length() <16)
		{
			return ;
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				waitDialog.showProgressDialog("获取银行卡类型");
				
				try {
					
					Map<String, String> map = new TreeMap<String, String>();
					map.put("service", "queryBankCardType");
					map.put("bankCardNo", cardNo);
					
					String key = RandomStrUtil.getRandomString(20);
					
					String request = SignUtil.getRequest(map, key);
					String response = HttpUtil.sendHttpPost(request, key);
					
					BankType bt = BeanUtil.getBankType(response);
					
					
					// A null parse result throws here and is caught below, which also posts 101.
					if(GlobalNames.successCode.equals(bt.getErrorcode()))
					{
						if(bt.getEntity()!=null && bt.getEntity().getBankCardType()!=null)
						{
							sendMsg(BankInfoDialog.HANDLER_MESSAGE_GET_BANK_TYPE_SUCCESS, bt.getEntity().getBankCardType());
						}
						else
						{
							sendMsg(BankInfoDialog.HANDLER_MESSAGE_GET_BANK_TYPE_ERROR, "没有检查到银行卡类型，请检查是否输入错误");
						}
					}
					else
					{
						sendMsg(BankInfoDialog.HANDLER_MESSAGE_GET_BANK_TYPE_ERROR, "没有检查到银行卡类型，请检查是否输入错误");
					}
				} catch (Exception e) {
					
					sendMsg(BankInfoDialog.HANDLER_MESSAGE_GET_BANK_TYPE_ERROR, "没有检查到银行卡类型，请检查是否输入错误");
					
					e.printStackTrace();
				}
				
				// Runs after both the success and the failure paths, because every exception is
				// caught above.
				waitDialog.hideProgressDialog();
				
			}
		}).start();
		
	}
	
	/**
	 * Scans the cached bank list for the first entry with a matching code and returns its image
	 * URL. It returns null when the cache or its list is absent or when no code matches, and
	 * handleMessage then hides the icon.
	 */
	public String getBankIcon(String bankCode)
	{
		Bank bank = CacheUtil.bankTypeCache;
		
		if(bank!=null && bank.getEntity()!=null && bank.getEntity().getBank()!=null)
		{
			for(BankItem item : bank.getEntity().getBank())
			{
				if(item.getBankCode().equals(bankCode))
					return item.getBankImageUrl();
			}
		}
		return null;
	}

}
