/*
 * A dialog for choosing how to pay: account balance (type "1"), a saved bank card (type "2", via
 * the bank list view), or another bank (type "3", which opens BankInfoDialog). showDialog starts a
 * background request for the card list if none is loaded. The worker posts message 1 through the
 * handler to build the layout, or message 98 to show a toast. Choosing an item stores its map in
 * returnParam, and hideDialog hands that map to the DialogCallBack; closing with the back key or
 * title back passes null. returnParam, payOrderMap and bankList are written from both worker
 * threads and the handler's thread.
 */
package com.fenbetor.ylzpayment.sdk.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.fenbetor.ylzpayment.sdk.drawable.shape.DialogBgShape;
import com.fenbetor.ylzpayment.sdk.exception.YlzHttpException;
import com.fenbetor.ylzpayment.sdk.util.CommonUtil;
import com.fenbetor.ylzpayment.sdk.util.GlobalNames;
import com.fenbetor.ylzpayment.sdk.util.HttpUtil;
import com.fenbetor.ylzpayment.sdk.util.RandomStrUtil;
import com.fenbetor.ylzpayment.sdk.util.charparser.SignUtil;
import com.fenbetor.ylzpayment.sdk.view.NormalBankListView;
import com.fenbetor.ylzpayment.sdk.view.NormalListItemView;
import com.fenbetor.ylzpayment.sdk.view.NormalTitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BankSelectDialog extends BaseDialog implements Handler.Callback{
	
	/**
	 * Subtracted from the screen width when the window width is set.
	 */
	private int marginNum = 0;					// 两边总的空隙宽度

	private DialogCallBack callBack;			// 返回对象

	private HashMap<String, String> returnParam;// 返回参数
	
	private Map<String, String> payOrderMap;	// 交易信息表

	LinearLayout mainLayout;

	NormalTitleBarView titleLL;

	ScrollView mainSV;

	NormalBankListView bankListLL;

	NormalListItemView balancePay;

	NormalListItemView otherBankPay;
	
	private List<HashMap<String, String>> bankList;

	/**
	 * Built with no Looper argument, so the handler uses the constructing thread's looper. Worker
	 * threads reach the UI through sendMsg.
	 */
	private Handler handler = new Handler(this);
	
	public boolean hasSendSuccess = true;		// 表明发送验证码是否成功
	
	private BankInfoDialog bankInfoDialog;		// 其他银行验证信息填写窗口
	
	public BankSelectDialog(Context _context) {
		// With a null callback, hideDialog only hides and reports nothing.
		this(_context, null, 0);
	}

	public BankSelectDialog(Context _context, DialogCallBack _callBack) {
		this(_context, _callBack, 0);
	}

	public BankSelectDialog(Context _context, int _theme, int _marginNum) {
		this(_context, null, _theme);
		
		// The delegated constructor already ran setDefaultParam with marginNum still 0, so the
		// width there was the full screen width. It is reduced here; for example, 1080 minus 60
		// gives 1020.
		marginNum = _marginNum;
		getWindow().getAttributes().width -= marginNum;
	}

	public BankSelectDialog(Context _context, DialogCallBack _callBack, int _theme) {
		super(_context, _theme);

		callBack = _callBack;


		setDefaultParam();
	}

	public void setDefaultParam() {

		// These defaults are what the callback receives if no item was picked: balance payment,
		// from the selection page, changed.
		returnParam = new HashMap<String, String>();
		returnParam.put("type", "1");
		returnParam.put("from", "s");
		returnParam.put("change", "Y");
		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setFeatureDrawableAlpha(0, 0);
		// 设置点击屏幕Dialog不消失
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		LinearLayout main = new LinearLayout(getContext());
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(0, 0);
		linearParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		linearParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		main.setBackgroundDrawable(new DialogBgShape(getContext()));
		main.setLayoutParams(linearParams);
		// A placeholder container until setContent replaces it after the bank list loads.
		setContentView(main);

		// 窗口背景透明
		GradientDrawable backgrond = new GradientDrawable();
		backgrond.setColor(Color.parseColor("#00000000"));
		getWindow().setBackgroundDrawable(backgrond);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		params.width = metrics.widthPixels - marginNum;
		params.height = metrics.heightPixels;

		// Returning true for both down and up events consumes the back key, so the default cancel
		// never runs. The dialog closes only on ACTION_UP, with a null result.
		this.setOnKeyListener(new OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean isDispatch = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						hideDialog(true);
					}
					isDispatch = true;
				}

				return isDispatch;
			}
		});

	}

	public void setContent() {

		setContentView(setDialogLayout());
	}
	
	public void showDialog(Map<String, String> _initParam){
		
		// On the first show, mainSV is still null, so initSelect does nothing; the preselection
		// takes effect only once the layout exists.
		if(_initParam != null){
			
			initSelect(_initParam);
		}
		
		// A null bankList means no successful load yet. Once set, later shows reuse the built
		// layout without a new request.
		if(bankList == null){
			
			getBankList();
		}
		
		show();
	}

	public void hideDialog() {
		hideDialog(false);
	}

	/**
	 * @callGuide: 左上角点关闭时调用，停止所有请求操作
	 */
	public void hideDialog(boolean _stopOperate) {

		if(callBack != null){
			
			returnParam.put("from", "s");	// 该参数标志该页面跳转来自银行选择页面
			// 根据验证码是否发送成功标记是否变更
			if(hasSendSuccess){
				
				returnParam.put("change", "Y");
			}else{
				
				returnParam.put("change", "N");
			}
			
			// true is the cancel path and gives the callback null; false gives it returnParam.
			if(!_stopOperate){
				
				callBack.onDialogCallBack(returnParam);
			}else{
				
				callBack.onDialogCallBack(null);
			}
		}

		// hide() keeps the dialog and its views for the next showDialog, unlike dismiss.
		hide();
	}
	
	/**
	 * @callGuide: 初始化选择，用于选择不同的情况来选取不同的支付方式
	 * @param _initParam
	 * 			map 	: 初始数据描述图
	 * 			<type, 1或者3 默认选择的支付方式>
	 * 			<bankCardId, 银行选择的银行卡ID	>
	 * 			
	 */
	public void initSelect(Map<String, String> _initParam){
		
		if(_initParam != null && mainSV != null){
			
			// Only the item whose type matches shows its marker; for example, type "3" marks only
			// otherBankPay.
			balancePay.isShowBankIv("1".equals(_initParam.get("type")));
			otherBankPay.isShowBankIv("3".equals(_initParam.get("type")));
			
			if(bankListLL != null){
				
				bankListLL.setSelect(_initParam.get("bankCardId"));
			}
		}
	}
	
	/**
	 * @callGuide: 设置交易信息表
	 * @param _bankCardPayMap
	 */
	public void setPayOrderMap(Map<String, String> _bankCardPayMap){
		
		payOrderMap = _bankCardPayMap;
	}
	
	/**
	 * @callGuide: 获取支付信息表
	 * @return
	 */
	public Map<String, String> getPayOrderMap(){
		
		return payOrderMap;
	}
	

	/**
	 * 关闭该Dialog相关的窗口
	 */
	public void onDismiss() {

		// Dismisses the child BankInfoDialog and the inherited waitDialog that this dialog may
		// have opened.
		if(bankInfoDialog != null){
			
			bankInfoDialog.onDismiss();
			bankInfoDialog.dismiss();
		}
		
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
	}

	public View setDialogLayout() {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);

		// This local shadows the field: the local is the outer container that gets returned, and
		// the field this.mainLayout is the vertical list inside the ScrollView.
		LinearLayout mainLayout = new LinearLayout(getContext());
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = LinearLayout.LayoutParams.MATCH_PARENT;
		mainLayout.setLayoutParams(params);

		mainSV = new ScrollView(getContext());
		params = new LinearLayout.LayoutParams(0, 0);
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = LinearLayout.LayoutParams.MATCH_PARENT;
		mainSV.setBackgroundDrawable(new DialogBgShape(getContext()));
		mainSV.setLayoutParams(params);

		this.mainLayout = new LinearLayout(getContext());
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = LinearLayout.LayoutParams.MATCH_PARENT;
		this.mainLayout.setLayoutParams(params);
		this.mainLayout.setBackgroundDrawable(new DialogBgShape(getContext()));
		this.mainLayout.setOrientation(LinearLayout.VERTICAL);

		ItemOnclick itemOnclick = new ItemOnclick();
		// If construction throws, the error is logged, bankListLL keeps its previous value, and
		// the layout is built without a new card list.
		try {

			bankListLL = new NormalBankListView(getContext(), bankList, itemOnclick);
		} catch (Exception exp) {

			Log.e("error", exp.toString());
			exp.printStackTrace();
		}

		// 标题部分
		HashMap<String, Object> titleParams = new HashMap<String, Object>();
		titleParams.put("title", "选择付款方式");
		titleLL = new NormalTitleBarView(getContext(), titleParams);
		this.mainLayout.addView(titleLL);
		titleLL.setBackOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				hideDialog(true);
			}
		});

		// 主体
		HashMap<String, Object> balancePayParam = new HashMap<String, Object>();
		balancePayParam.put("show", "1");
		balancePayParam.put("cardTypeName", "账户余额付款");
		HashMap<String, String> balancePayMap = new HashMap<String, String>();
		balancePayMap.put("type", "1");
		// Clicking this item returns its own map, {type: "1"}, as the result.
		balancePay = new NormalListItemView(getContext(), balancePayParam, balancePayMap);
		balancePay.setItemOnclick(itemOnclick);
		this.mainLayout.addView(balancePay);

		View line = new View(getContext());
		params = new LinearLayout.LayoutParams(0, 0);
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = 1;
		line.setLayoutParams(params);
		line.setBackgroundColor(Color.parseColor("#bfbfbf"));
		this.mainLayout.addView(line);

		// 银行列表
		if (bankListLL != null) {
			this.mainLayout.addView(bankListLL);
		}

		HashMap<String, Object> otherBankPayParam = new HashMap<String, Object>();
		HashMap<String, String> otherBankPayMap = new HashMap<String, String>();
		otherBankPayMap.put("type", "3");
		// The other-bank item is built with empty display params; its map carries type "3".
		otherBankPay = new NormalListItemView(getContext(), otherBankPayParam, otherBankPayMap);
		otherBankPay.setItemOnclick(itemOnclick);

		this.mainLayout.addView(otherBankPay);

		View line2 = new View(getContext());
		params = new LinearLayout.LayoutParams(0, 0);
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = 1;
		line2.setLayoutParams(params);
		line2.setBackgroundColor(Color.parseColor("#bfbfbf"));
		this.mainLayout.addView(line2);

		// Nesting: outer layout, then ScrollView, then the inner vertical list.
		mainSV.addView(this.mainLayout);

		mainLayout.addView(mainSV);

		return mainLayout;
	}
	
	/**
	 * @callGuide: 向外界发送消息
	 * @param _code
	 *            : 给予handler的code
	 * @param _msg
	 *            : 对象
	 */
	public void sendMsg(int _code, Object _msg) {

		Message msg = new Message();

		// msg.what selects the branch in handleMessage.
		msg.what = _code; // 用于消息引导
		msg.obj = _msg; // 发送需要返回的数据

		handler.sendMessage(msg);
	}
	
	/**
	 * @callGuide: 处理信息
	 */
	public boolean handleMessage(Message msg) {

		switch (msg.what) {

		case 1: { // 银行列表加载完成，设置页面内容

			setContent();
			break;
		}
		case 2:{ // 验证码发送成功，关闭窗口
			
			hideDialog();
			break;
		}
		case 98: { // 消息提示

			showToast((String) msg.obj);
			break;
		}
		default: {

			break;
		}
		}

		// Returning false lets the Handler also run its own handleMessage after this callback.
		return false;
	}

	/**
	 * 获取银行列表数据
	 */
	public void getBankList() {

		Thread thread = new Thread() {

			public void run() {

				waitDialog.showProgressDialog("请稍后");

				try {

					Gson gson = new Gson();

					// The same random key is passed to SignUtil.getRequest and to
					// HttpUtil.sendHttpPost.
					String key = RandomStrUtil.getRandomString(GlobalNames.keyLen);
					// A TreeMap keeps the request parameters in sorted key order.
					TreeMap<String, String> params = new TreeMap<String, String>();
					params.put("service", "queryBankCard");

					String response = HttpUtil.sendHttpPost(SignUtil.getRequest(params, key), key);

					Map<String, Object> responseMap = gson.fromJson(response, Map.class);

					// The errorcode from the JSON must equal GlobalNames.successCode, compared as
					// a string.
					if (GlobalNames.successCode.equals(responseMap.get("errorcode"))) { // 查询成功
						
						// 解析数据
						@SuppressWarnings("unchecked")
						Map<String, Object> entity = (Map<String, Object>) responseMap.get("entity");
						
						// 读取银行卡列表
						bankList = new ArrayList<HashMap<String, String>>();
						@SuppressWarnings("unchecked")
						List<HashMap<String, String>> bankcards = (List<HashMap<String, String>>) entity.get("bankcard");
						
						// bankList is filled before message 1 so setContent can use it. If
						// "bankcard" is missing, addAll throws and the exception is swallowed.
						// bankList is then reset to null, so a later showDialog call
						// refetches.
						bankList.addAll(bankcards);
						
						// bankList is assigned before message 1 is posted, so setContent builds
						// from the loaded cards.
						sendMsg(1, "");	// 跳转至相应的页面进行处理
					} else {

						sendMsg(98, responseMap.get("message"));
					}

				} catch (YlzHttpException exp) {

					sendMsg(98, exp.getMessage());
				} catch (Exception exp) {

					// 忽略其他异常
					bankList = null;
				}

				// Every exception is caught above, so the progress dialog is hidden on every path.
				waitDialog.hideProgressDialog();
			}
		};

		thread.start();
	}
	
	public void sendSms(final String bankCardId){
		
		// The progress dialog is shown on the calling thread, before the worker starts.
		waitDialog.showProgressDialog("请稍后");
		
		Thread thread = new Thread(){
			
			public void run(){
				
				try {
					
					// 发送协议号以及数据给服务端
					Gson gson = new Gson();
					
					// setPayOrderMap must already have been called; the card ID is written into
					// that shared map, so the caller's map changes.
					payOrderMap.put("bankCardId", bankCardId);
					
					// 组装成服务端可解析的数据
					String key = RandomStrUtil.getRandomString(GlobalNames.keyLen);
					String strIn = gson.toJson(CommonUtil.getRequestMap(payOrderMap, "quickPayTradeSMS", key));
					
					// 发送数据去服务端
					String response = HttpUtil.sendHttpPost(strIn, GlobalNames.serverRoot, key);
					
					// 解析返回值
					Map<String, Object> requestMap = gson.fromJson(response, Map.class);
					
					if (GlobalNames.successCode.equals(requestMap.get("errorcode"))) { // 查询成功
						
						// 解析数据
						@SuppressWarnings("unchecked")
						Map<String, Object> entity = (Map<String, Object>) requestMap.get("entity");
						
						// The order number goes into returnParam before message 2, because that
						// message leads to hideDialog sending returnParam to the callback.
						returnParam.put("bankOrderFormNo", (String)entity.get("orderFormNo"));
						
						sendMsg(2, "");	// 跳转至相应的页面进行处理
						
						hasSendSuccess = true;
					} else {
						
						sendMsg(98, requestMap.get("message"));
						
						hasSendSuccess = false;
					}
					
				} catch (YlzHttpException exp) {

					sendMsg(98, exp.getMessage());
				} catch (Exception exp) {

					// 忽略其他异常
				}

				waitDialog.hideProgressDialog();
			}
		};
		
		thread.start();
	}

	
	/**
	 * One instance serves the bank list and both fixed items. The view is cast to
	 * NormalListItemView, so it fits only those views.
	 */
	class ItemOnclick implements View.OnClickListener {

		public void onClick(View v) {

			NormalListItemView perV = (NormalListItemView) v;

			HashMap<String, String> map = perV.getMap();
			if ("1".equals(map.get("type"))) { // 直接返回点击的是账户余额支付
				
				// returnParam becomes the clicked item's map, and hideDialog then adds "from" and
				// "change" to it.
				returnParam = map;
				hideDialog();
			}else if("2".equals(map.get("type"))){	// 直接返回点击的是银行卡
				
				returnParam = map;
				// payOrderMap must be set before a card is clicked; the card ID is read from the
				// item's map under GlobalNames.bc_bankCardId.
				payOrderMap.put("bankCardId", returnParam.get(GlobalNames.bc_bankCardId));
				hideDialog();
			}else if("3".equals(map.get("type"))){	// 跳转到填写银行卡信息的页面
				
				// This dialog is hidden and any earlier BankInfoDialog is closed. A new
				// BankInfoDialog is created on every type "3" click.
				if(bankInfoDialog != null){
					
					bankInfoDialog.onDismiss();
					bankInfoDialog.dismiss();
				}
				
				hideDialog();
				
				// The new dialog gets the same callback, so its result goes straight to the
				// caller, and it shares payOrderMap.
				bankInfoDialog = new BankInfoDialog(getContext(), callBack);
				bankInfoDialog.setPayOrderMap(payOrderMap);
				bankInfoDialog.showDialog(null);
			}
		}
	}
}
