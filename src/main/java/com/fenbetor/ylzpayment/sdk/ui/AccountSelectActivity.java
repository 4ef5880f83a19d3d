/*
 * Shows the linked accounts carried in the launching intent as a tappable list and, once the user
 * confirms one, registers it as the default account with the server. onCreate reads the
 * AccountEntity extra into mEntity and links, and only then builds the views, so the list reflects
 * whatever links holds at that point. Each row's click opens a confirm dialog whose positive
 * button calls select. select sends a signed request on a worker thread and, on the success code,
 * writes the returned open id into PayWomen.mOpenid, sets PayActivity.sendOrder and finishes.
 * Failures come back as toast messages through the base class handler.
 */
package com.fenbetor.ylzpayment.sdk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenbetor.ylzpayment.sdk.activity.PayActivity;
import com.fenbetor.ylzpayment.sdk.bean.BeanUtil;
import com.fenbetor.ylzpayment.sdk.bean.account.Account;
import com.fenbetor.ylzpayment.sdk.bean.account.AccountEntity;
import com.fenbetor.ylzpayment.sdk.bean.account.OnlineUserLink;
import com.fenbetor.ylzpayment.sdk.pay.PayWomen;
import com.fenbetor.ylzpayment.sdk.util.CommonUtil;
import com.fenbetor.ylzpay.utils.DensityUtil;
import com.fenbetor.ylzpayment.sdk.util.GlobalNames;
import com.fenbetor.ylzpayment.sdk.util.HttpUtil;
import com.fenbetor.ylzpayment.sdk.util.RandomStrUtil;
import com.fenbetor.ylzpayment.sdk.util.charparser.SignUtil;
import com.fenbetor.ylzpayment.sdk.view.NormalTitleBarViewTwo;
import com.fenbetor.ylzpay.widget.CommonTwoDialog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AccountSelectActivity extends BaseActivity {

	LinearLayout mainLayout;

	// 消息处理
	public final static int HANDLER_MESSAGE_LOGIN_SUCCESS = 101;
	public final static int HANDLER_MESSAGE_LOGIN_NO_OPEN = 102;
	public final static int HANDLER_MESSAGE_LOGIN_MULTI_ACC = 103;
	public final static int HANDLER_MESSAGE_LOGIN_FAILURE = 104;
	/**
	 * Set only when the intent extra is an AccountEntity; it stays null otherwise, and links with
	 * it, so the page then shows just the header rows.
	 */
	AccountEntity mEntity;
	List<OnlineUserLink> links;
	/**
	 * Kept as a field so initEvent, which runs after initLayout, can attach the back and
	 * right-button listeners.
	 */
	NormalTitleBarViewTwo titleLL;

	@Override
	public boolean handleMessage(Message msg){
		return super.handleMessage(msg);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instanceof check means a missing or differently typed extra leaves mEntity and links
		// null instead of failing the cast.
		Serializable extra = getIntent().getSerializableExtra("accountEntity");
		if(extra!=null && extra instanceof AccountEntity) {
			this.mEntity = (AccountEntity) extra;
			this.links = this.mEntity.getOnlineUserLinkDto();
		}
		// initLayout must run before initEvent because it creates titleLL, which initEvent wires
		// up.
		initLayout();
		initEvent();
	}
	
	private void initLayout(){
		// One params object is reused: the width, height and gravity set below for mainLayout are
		// written into the same instance already given to the scroll view.
		LinearLayout.LayoutParams pai_lp = new LinearLayout.LayoutParams(0, 0);
		ScrollView layout_top = new  ScrollView(this);
		pai_lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
		pai_lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
		layout_top.setBackgroundColor(Color.parseColor("#ffffff"));
		layout_top.setLayoutParams(pai_lp);

		// 创建主layout
		mainLayout = new LinearLayout(this);
		pai_lp.width = LayoutParams.MATCH_PARENT;
		pai_lp.height = LayoutParams.MATCH_PARENT;
		pai_lp.gravity = Gravity.RIGHT;
		mainLayout.setLayoutParams(pai_lp);
		mainLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		// Settings map read by NormalTitleBarViewTwo; the right title is a run of spaces, and
		// initEvent gives that button a click that opens RegisterActivity.
		HashMap<String, Object> titlemap = new HashMap<String, Object>();
		titlemap.put("title", "选择账户");
		titlemap.put("titleColor", "#222222");
		titlemap.put("rightTitle", "    ");
		titlemap.put("rightTitleColor", "#2583eb");
		titlemap.put("backgroundColor", "#ffffff");
		titleLL=new NormalTitleBarViewTwo(this, titlemap);

		View divider = new View(this);
		LinearLayout.LayoutParams lineparams = new LinearLayout.LayoutParams(0, 0);
		lineparams.width = LayoutParams.MATCH_PARENT;
		lineparams.height = 1;
		divider.setBackgroundColor(Color.parseColor("#b9b9b9"));
		divider.setLayoutParams(lineparams);

		TextView textview = new TextView(this);
		LinearLayout.LayoutParams textviewparams = new LinearLayout.LayoutParams(0, 0);
		textviewparams.width = LayoutParams.MATCH_PARENT;
		textviewparams.height = LayoutParams.WRAP_CONTENT;
		textviewparams.gravity = Gravity.CENTER_VERTICAL;
		textview.setPadding(DensityUtil.dip2px(this, 12), DensityUtil.dip2px(this, 12), DensityUtil.dip2px(this, 12), DensityUtil.dip2px(this, 12));
		textview.setTextSize(15);
		textview.setLayoutParams(textviewparams);
		textview.setTextColor(Color.parseColor("#353535"));
		textview.setBackgroundColor(Color.parseColor("#f0f0f0"));
		textview.setText("请选择一个帐号作为主帐号");

		mainLayout.addView(titleLL);
		mainLayout.addView(divider);
		mainLayout.addView(textview);

		//循环账户生产布局
		if(links!=null && links.size()>0){
			for (int i = 0; i < links.size(); i++) {
				final OnlineUserLink link = links.get(i);
				if(link==null){
					continue;
				}
				LinearLayout layout = new LinearLayout(this);
				LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(0, 0);
				layoutparams.width = LayoutParams.MATCH_PARENT;
				layoutparams.height = LayoutParams.WRAP_CONTENT;
				layout.setLayoutParams(layoutparams);
				layout.setOrientation(LinearLayout.VERTICAL);

				TextView textview1 = new TextView(this);
				textviewparams = new LinearLayout.LayoutParams(0, 0);
				textviewparams.width = LayoutParams.WRAP_CONTENT;
				textviewparams.height = LayoutParams.WRAP_CONTENT;
				textviewparams.topMargin = DensityUtil.dip2px(this, 10);
				textviewparams.leftMargin = DensityUtil.dip2px(this, 12);
				textviewparams.rightMargin = DensityUtil.dip2px(this, 12);
				textview1.setTextSize(17);
				textview1.setLayoutParams(textviewparams);
				textview1.setTextColor(Color.parseColor("#353535"));
				if(!TextUtils.isEmpty(link.getUserName())) {
					textview1.setText(link.getUserName());
				}

				TextView textview2 = new TextView(this);
				textviewparams = new LinearLayout.LayoutParams(0, 0);
				textviewparams.width = LayoutParams.WRAP_CONTENT;
				textviewparams.height = LayoutParams.WRAP_CONTENT;
				textviewparams.topMargin = DensityUtil.dip2px(this, 8);
				textviewparams.leftMargin = DensityUtil.dip2px(this, 12);
				textviewparams.rightMargin = DensityUtil.dip2px(this, 12);
				textview2.setTextSize(15);
				textview2.setLayoutParams(textviewparams);
				textview2.setTextColor(Color.parseColor("#595959"));
				// Only the part after the first five characters is passed to
				// CommonUtil.displayByAsterisk; for a card number "12345678901" its input is
				// "678901".
				if(!TextUtils.isEmpty(link.getCardNo())) {
					textview2.setText(CommonUtil.displayByAsterisk(link.getCardNo().substring(5)));
				}

				TextView textview3 = new TextView(this);
				textviewparams = new LinearLayout.LayoutParams(0, 0);
				textviewparams.width = LayoutParams.WRAP_CONTENT;
				textviewparams.height = LayoutParams.WRAP_CONTENT;
				textviewparams.topMargin = DensityUtil.dip2px(this, 2);
				textviewparams.leftMargin = DensityUtil.dip2px(this, 12);
				textviewparams.rightMargin = DensityUtil.dip2px(this, 12);
				textview3.setTextSize(15);
				textview3.setLayoutParams(textviewparams);
				textview3.setTextColor(Color.parseColor("#000000"));

				View ll= new View(this);
				textviewparams = new LinearLayout.LayoutParams(0, 0);
				textviewparams.width = LayoutParams.MATCH_PARENT;
				textviewparams.height = 1;
				textviewparams.leftMargin = DensityUtil.dip2px(this, 12);
				textviewparams.rightMargin = DensityUtil.dip2px(this, 12);
				ll.setLayoutParams(textviewparams);
				ll.setBackgroundColor(Color.parseColor("#b9b9b9"));

				layout.addView(textview1);
				layout.addView(textview2);
				layout.addView(textview3);
				layout.addView(ll);
				// The row's index is stored as its tag; the click handler checks that the tag is
				// an Integer but then reads the captured link, not the index.
				layout.setTag(i);
				layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Object tag = view.getTag();
						if(tag!=null && tag instanceof Integer){
							final String name = link.getUserName();
							final String phone = link.getMobilePhone();
							final String idCard = link.getIdNo();
							// An empty or null card number is passed on unchanged; otherwise the
							// first five characters are dropped, matching the text shown in the
							// row.
							final String sbCard = TextUtils.isEmpty(link.getCardNo()) ? link.getCardNo() : link.getCardNo().substring(5);
							String show = name;
							// The dialog names the account by user name, falls back to the masked
							// card number, and uses an empty string when neither exists.
							if(TextUtils.isEmpty(name) && !TextUtils.isEmpty(link.getCardNo())){
								show = CommonUtil.displayByAsterisk(link.getCardNo().substring(5));
							}
							if(TextUtils.isEmpty(show)){
								show = "";
							}
							// A new dialog replaces the one created in BaseActivity.onCreate on
							// every tap; only the positive button acts, calling select with the
							// values captured above.
							twoDialog = new CommonTwoDialog(
									AccountSelectActivity.this,
									"提示",
									"是否选择“"+show+"”作为主帐号？", "确定",
									"取消");
							twoDialog.setOnDialogClickListener(new CommonTwoDialog.OnDialogClickListener() {
								@Override
								public void onNegativeClick() {

								}
								@Override
								public void onPositiveClick() {
									select(name, phone, idCard, sbCard);
								}
							});
							twoDialog.showProgressDialog();
						}
					}
				});
				mainLayout.addView(layout);
			}
		}

		layout_top.addView(mainLayout);
		setContentView(layout_top);
	}

	private void initEvent(){
		// Both listeners are attached only when initLayout has created the title bar.
		if(titleLL!=null){
			titleLL.setBackOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			titleLL.setRightBtnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AccountSelectActivity.this, RegisterActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * The whole request runs on a new thread; results reach the user as toasts through sendMsg, or
	 * by finishing the activity on success.
	 */
	public void select(final String name, final String phone, final String idCard, final String sbCard){
		new Thread(new Runnable() {
			@Override
			public void run() {
				waitDialog.showProgressDialog("正在选择主帐号");
				try {
					String nonceStr=RandomStrUtil.getRandomString(20);// 随机字符串
					// A TreeMap keeps the keys in ascending order, so SignUtil.getRequest receives
					// the fields sorted by name together with the 20-character nonce.
					Map<String, String> reqMap=new TreeMap<String, String>();
					reqMap.put("mobilePhone", phone);
					reqMap.put("idType", "01");
					reqMap.put("idNo", idCard);
					reqMap.put("cardType", "01");
					reqMap.put("cardNo", sbCard);
					reqMap.put("userName", name);
					reqMap.put("isDefault", "Y");
					reqMap.put("service", "userOpenId");
					String input=SignUtil.getRequest(reqMap, nonceStr);
					// The same nonce goes both into the signed body and to sendHttpPost, along
					// with the server root from GlobalNames.
					String response= HttpUtil.sendHttpPost(input, GlobalNames.serverRoot, nonceStr);

					// 解析返回结果
					Account account=BeanUtil.getAccount(response);
					// Success is decided only by errorcode matching GlobalNames.successCode; any
					// other code shows the server's message, or "选择失败" when that message is empty.
					if(GlobalNames.successCode.equals(account.getErrorcode())) {
						// The open id goes into the static PayWomen.mOpenid and
						// PayActivity.sendOrder is raised before this screen closes.
						PayWomen.mOpenid = account.getEntity().getOpenId();
						PayActivity.sendOrder = true;
						finish();
					}else{
						if(!TextUtils.isEmpty(account.getMessage())) {
							sendMsg(HANDLER_MESSAGE_TOAST, account.getMessage());
						}else{
							sendMsg(HANDLER_MESSAGE_TOAST, "选择失败");
						}
					}
				} catch (Exception e) {
					// Any exception, including a parse failure or a null account, ends in the same
					// generic failure toast.
					sendMsg(HANDLER_MESSAGE_TOAST, "选择失败");
				}
				// Reached after both the success and failure paths, so the progress dialog is
				// hidden whether or not the selection worked.
				waitDialog.hideProgressDialog();
			}
		}).start();
	}
}
