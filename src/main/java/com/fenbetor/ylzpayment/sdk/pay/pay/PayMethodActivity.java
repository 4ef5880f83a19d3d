/*
 * Shows a screen for choosing how to pay. When it is created, it fetches the user's bank cards on
 * a background thread and builds the screen once the result arrives. getBankList signs a
 * "queryBankCard" request and posts it. On a success code it stores the returned cards in bankList
 * and sends message 1, which handleMessage answers by calling getLayout; getLayout feeds bankList
 * into the card list view. Every failure path sends message 98 with text that handleMessage shows
 * as a toast, and getLayout is not called in that case.
 */
package com.fenbetor.ylzpayment.sdk.pay.pay;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.fenbetor.ylzpayment.sdk.drawable.shape.DialogBgShape;
import com.fenbetor.ylzpayment.sdk.exception.YlzHttpException;
import com.fenbetor.ylzpayment.sdk.ui.BaseActivity;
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

public class PayMethodActivity extends BaseActivity {

	ScrollView mainSV;
	LinearLayout mainLayout;
	NormalTitleBarView titleLL;
	NormalBankListView bankListLL;
	NormalListItemView balancePay;
	NormalListItemView otherBankPay;
	/**
	 * Written only by the request thread in getBankList and read by getLayout. getLayout is
	 * reached through message 1, which is sent only after this list has been filled.
	 */
	private List<HashMap<String,String>> bankList;
	
	@Override
	public boolean handleMessage(Message msg) {
		// Message codes: 1 builds and sets the layout after the cards have loaded, 98 shows
		// msg.obj as a toast and so needs a String, and 2 closes the screen.
		switch(msg.what){
		case 1:
			setContentView(getLayout());
			break;
		case 2:
			finish();
			break;
		case 98:
			showToast((String)msg.obj);
			break;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A fresh instance has no list yet, so the first creation always starts the request. The
		// content view is set only later, from handleMessage.
		if(bankList == null){
			
			getBankList();
		}
	}
	
	public View getLayout() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
		LinearLayout mainContainer = new LinearLayout(this);

		params.width = LinearLayout.LayoutParams.FILL_PARENT;
		params.height = LinearLayout.LayoutParams.FILL_PARENT;
		mainContainer.setLayoutParams(params);

		
		mainSV = new ScrollView(this);
		LinearLayout.LayoutParams svlp = new LinearLayout.LayoutParams(0, 0);
		
		svlp.width = LinearLayout.LayoutParams.FILL_PARENT;
		svlp.height = LinearLayout.LayoutParams.FILL_PARENT;
		mainSV.setBackgroundDrawable(new DialogBgShape(PayMethodActivity.this));
		mainSV.setLayoutParams(svlp);
		
		
		mainLayout = new LinearLayout(this);
		// mainLayout is given the same LayoutParams object as the ScrollView, so these two lines
		// set values it already holds.
		svlp.width = LinearLayout.LayoutParams.FILL_PARENT;
		svlp.height = LinearLayout.LayoutParams.FILL_PARENT;
		mainLayout.setLayoutParams(svlp);
		mainLayout.setBackgroundDrawable(new DialogBgShape(PayMethodActivity.this));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		// If building the card list view throws, the error is logged and bankListLL keeps its
		// previous value. The null check below then skips the list instead of failing the whole
		// screen.
		try{
			
			bankListLL = new NormalBankListView(PayMethodActivity.this, bankList, null);
		}
		catch(Exception e){
			
			Log.e("error", e.toString());
			e.printStackTrace();
		}
		
		HashMap<String,Object> params_1 = new HashMap<String, Object>();
		params_1.put("title", "选择付款方式");
		titleLL = new NormalTitleBarView(this, params_1);//标题栏
		mainLayout.addView(titleLL);
		
		titleLL.setBackOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		HashMap<String,Object> params_2 = new HashMap<String, Object>();
		params_2.put("show", "1");
		params_2.put("cardTypeName", "账户余额付款");
		HashMap<String, String> add_params = new HashMap<String, String>();
		add_params.put("type", "1");
		// Rows are tagged by the "type" entry in the second map: "1" for this balance row and "3"
		// for the other-card row below.
		balancePay = new NormalListItemView(this, params_2, add_params);//余额支付
		mainLayout.addView(balancePay);
		
		View cutOff = new View(this);
		LinearLayout.LayoutParams cutOff_params = new LinearLayout.LayoutParams(0,0);
		cutOff_params.width = LinearLayout.LayoutParams.FILL_PARENT;
		// The height is 1 raw pixel, not converted from dp, so the divider's thickness changes
		// with screen density.
		cutOff_params.height = 1;
		cutOff.setLayoutParams(cutOff_params);
		cutOff.setBackgroundColor(Color.parseColor("#bfbfbf"));
		mainLayout.addView(cutOff);
		
		if(bankListLL!=null)
			mainLayout.addView(bankListLL);
		
		// params_3 is passed empty, so unlike the balance row this row gets no "show" or
		// "cardTypeName" entries.
		HashMap<String,Object> params_3 = new HashMap<String, Object>();
		HashMap<String, String> add_params_1 = new HashMap<String, String>();
		add_params_1.put("type", "3");
		otherBankPay = new NormalListItemView(this, params_3, add_params_1);//其他银行卡付款
		mainLayout.addView(otherBankPay);
		
		View cutOff_1 = new View(this);
		LinearLayout.LayoutParams cutOff_params_1 = new LinearLayout.LayoutParams(0,0);
		cutOff_params_1.width = LinearLayout.LayoutParams.FILL_PARENT;
		cutOff_params_1.height = 1;
		cutOff_1.setLayoutParams(cutOff_params_1);
		cutOff_1.setBackgroundColor(Color.parseColor("#bfbfbf"));
		mainLayout.addView(cutOff_1);
		
		// The content column sits inside the ScrollView, so it can scroll when the card list is
		// longer than the screen.
		mainSV.addView(mainLayout);
		mainContainer.addView(mainSV);
		
		return mainContainer;
	}
	
	/**
	 * 查询银行卡列表
	 */
	public void getBankList(){
		
		// The HTTP call runs off the main thread, and its results reach the UI only through the
		// sendMsg codes handled in handleMessage.
		Thread thread = new Thread(){

			@Override
			public void run() {
				waitDialog.showProgressDialog("请稍后");
				Gson gson = new Gson();
				try{
					// A new key is made for each request, and the same value goes to both the
					// signing and the post for this one exchange.
					String randomKey = RandomStrUtil.getRandomString(GlobalNames.keyLen);
					
					//组成基本参数
					Map<String, String> treeMap = new TreeMap<String, String>();
					treeMap.put("service", "queryBankCard");
					
					String json = SignUtil.getRequest(treeMap, randomKey);
					String result = HttpUtil.sendHttpPost(json, randomKey); //发送请求
					
					Map<String, Object> resultMap = gson.fromJson(result, Map.class);
					
					// Only an errorcode equal to GlobalNames.successCode counts as success; any
					// other value, including a missing code, takes the error branch with the
					// server's message. An empty response leaves resultMap null, which throws here
					// and lands in the generic catch.
					if(GlobalNames.successCode.equals(resultMap.get("errorcode"))){
						
						Map<String, Object> entity = (Map<String, Object>) resultMap.get("entity");
						bankList = new ArrayList<HashMap<String,String>>();
						// If entity or its "bankcard" list is absent, this line or the addAll
						// below throws. The generic catch then reports the fixed failure text
						// instead of building the screen.
						List<HashMap<String,String>> bankcards = (List<HashMap<String,String>>) entity.get("bankcard");
						bankList.addAll(bankcards);
						sendMsg(1,"");										//通知构建界面
						
					}
					else{
						
						sendMsg(98,resultMap.get("message"));
					}
				}
				catch(YlzHttpException e){
					
					sendMsg(98,e.getMessage());
				}
				catch(Exception e){
					// Catches everything else, such as a malformed response, and reports a fixed
					// message instead of the exception text.
					Log.e("error", e.toString());
					sendMsg(98,"获取银行卡失败");
				}
				// Reached after success and after each caught failure, so the dialog is hidden
				// whether or not the cards loaded.
				waitDialog.hideProgressDialog();
			}
			
		};
		
		thread.start();
	}
}
