/*
 * Shows a bottom sheet where the user picks how to pay: the account balance, a bank card fetched
 * from the server, or a new card. onCreate reads the balance and the currently chosen card id from
 * the launching intent, builds the fixed rows in initLayout, then calls getBankList. getBankList
 * queries the server on a worker thread and posts the outcome through MyHandler, whose success
 * case runs setBankList on the main thread to fill bankListLayout. The balance row returns
 * RESULT_OK with no data, while a card row returns the card as a JSON string under "bank" inside a
 * "bundle" extra.
 */
package com.fenbetor.ylzpayment.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenbetor.ylzpayment.sdk.exception.YlzHttpException;
import com.fenbetor.ylzpayment.sdk.res.color.Colors;
import com.fenbetor.ylzpayment.sdk.res.style.Styles;
import com.fenbetor.ylzpay.utils.DensityUtil;
import com.fenbetor.ylzpayment.sdk.util.GlobalNames;
import com.fenbetor.ylzpayment.sdk.util.HttpUtil;
import com.fenbetor.ylzpayment.sdk.util.ImageLoad;
import com.fenbetor.ylzpayment.sdk.util.ResourceUtil;
import com.fenbetor.ylzpayment.sdk.util.ToastUtils;
import com.fenbetor.ylzpayment.sdk.view.dialog.WaitDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 选择银行卡
 *
 */
public class ChangePayTypeActivity extends YlzActivity {

	/**
	 * Created while the activity is constructed on the main thread, so messages sent through
	 * sendMsg from the worker thread are handled on the main thread.
	 */
	MyHandler myHandler = new MyHandler(this);
	/**
	 * Values for Message.what, dispatched in MyHandler.handleMessage.
	 */
	public static final int HANDLER_GET_BANKLIST_SUCCESS = 101;
	public static final int HANDLER_GET_BANKLIST_FAILURE = 102;
	public static final int HANDLER_TOAST = 911;

	/**
	 * Request code for BankAddNewActivity, matched in onActivityResult.
	 */
	public static final int REQUEST_FOR_ADD_NEW_CARD = 101;

	/**
	 * Value of the "balance" extra, shown in the balance row's label only when non-empty.
	 */
	String mBalance;
	/**
	 * Filled by the worker thread in getBankList before the success message is posted, then read
	 * by setBankList on the main thread.
	 */
	List<Map<String, String>> bankList;
	WaitDialog waitDialog;
	ImageLoad imageLoad;
	private LinearLayout bankListLayout;
	/**
	 * Id of the card currently in use; null means balance is selected, which decides which row
	 * shows the check mark.
	 */
	String bankCardId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoad = new ImageLoad(this);
		this.mBalance = getIntent().getStringExtra("balance");
		this.bankCardId = getIntent().getStringExtra("bankCardId");
		waitDialog = new WaitDialog(this);
		// Must run before getBankList, because setBankList adds rows to bankListLayout, which
		// initLayout creates.
		initLayout();
		getBankList();
	}

	/**
	 * Runs the bank card query on a new thread and never touches the card views directly; results
	 * reach the UI only through sendMsg.
	 */
	public void getBankList() {
		new Thread() {
			@Override
			public void run() {
				waitDialog.showProgressDialog("获取银行卡");
				try {
					// TreeMap keeps the request parameters sorted by key.
					Map<String, String> servicePara = new TreeMap<String, String>();
					// 接口名称
					servicePara.put("service", "queryBankCard");
					// 发送接口请求
					Map<String, Object> result = HttpUtil.sendHttpPost(servicePara);
					// successCode is the receiver of equals, so a missing errorcode compares
					// unequal and goes to the failure branch.
					if (GlobalNames.successCode.equals(result.get("errorcode"))) {
						Map<String, Object> map = (Map<String, Object>) result.get("entity");
						// A fresh list per call, so bankList holds only the latest response.
						bankList = new ArrayList<Map<String, String>>();
						List<Map<String, String>> bankcard = (List<Map<String, String>>) map.get("bankcard");
						// If the entity has no "bankcard" list, addAll throws and the generic
						// catch below reports a failure.
						bankList.addAll(bankcard);
						sendMsg(HANDLER_GET_BANKLIST_SUCCESS, "");
					} else {
						// The server's message becomes the toast text; MyHandler casts it to
						// String.
						sendMsg(HANDLER_GET_BANKLIST_FAILURE, result.get("message"));
					}
				} catch (YlzHttpException e) {
					e.printStackTrace();
					sendMsg(HANDLER_GET_BANKLIST_FAILURE, "获取银行卡失败");
				} catch (Exception e) {
					e.printStackTrace();
					sendMsg(HANDLER_GET_BANKLIST_FAILURE, "获取银行卡失败");
				}
				// Reached after success, failure and both catch blocks, so the progress dialog is
				// hidden on every path.
				waitDialog.hideProgressDialog();
			}
		}.start();
	}

	/**
	 * Any obj is carried through, but handleMessage casts it to String for the failure and toast
	 * cases.
	 */
	public void sendMsg(int what, Object obj) {
		Message msg = myHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		myHandler.sendMessage(msg);
	}


	@Override
	public void doFinish() {
		super.doFinish();
		this.finish();
	}

	/**
	 * Appends one row per card to bankListLayout, each followed by a thin divider. Label example:
	 * bankName "X Bank" with accountNo "6222001234" gives "X Bank(尾号1234)"; with accountNo "12" it
	 * gives "X Bank(尾号12)". A card with an empty bankName gets a blank label.
	 */
	public void setBankList() {
		ResourceUtil resourceUtil = new ResourceUtil();
		for (int j = 0; j < bankList.size(); j++) {
			final Map<String, String> bank = bankList.get(j);
			LinearLayout lltitem = new LinearLayout(ChangePayTypeActivity.this);
			lltitem.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			lltitem.setPadding(DensityUtil.dip2px(this, 20), DensityUtil.dip2px(this, 19),
					DensityUtil.dip2px(this, 17), DensityUtil.dip2px(this, 19));
			lltitem.setOrientation(LinearLayout.HORIZONTAL);
			lltitem.setGravity(Gravity.CENTER_VERTICAL);
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					DensityUtil.dip2px(this, 29), DensityUtil.dip2px(this, 29));
			layoutParams.rightMargin = DensityUtil.dip2px(this, 10);
			imageView.setLayoutParams(layoutParams);
			// The bundled logo is set first and stays if the card has no image URL.
			imageView.setImageBitmap(resourceUtil.getBitmap("sdk_ic_logo.png"));
			String bankImageUrl = bank.get("bankImageUrl");
			if(!TextUtils.isEmpty(bankImageUrl)) {
				// Full URLs load as they are; anything else is treated as a path and prefixed with
				// GlobalNames.serverBase.
				if(bankImageUrl.startsWith("http")) {
					imageLoad.display(imageView, bankImageUrl);
				} else {
					imageLoad.display(imageView, GlobalNames.serverBase + bankImageUrl);
				}
			}
			TextView textView = new TextView(this);
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			// Weight 1 lets the label take the remaining width, pushing the check icon to the
			// right edge.
			layoutParams2.weight = 1;
			textView.setLayoutParams(layoutParams2);
			textView.setTextSize(16);
			textView.setTextColor(Colors.TEXT_COLOR_COMMON);
			if(!TextUtils.isEmpty(bank.get("bankName"))) {
				String bankName = bank.get("bankName");
				String accountNo = bank.get("accountNo");
				if(!TextUtils.isEmpty(accountNo)) {
					if(accountNo.length() > 4) {
						bankName += "(尾号" + accountNo.substring(accountNo.length() - 4, accountNo.length()) + ")";
					} else {
						bankName += "(尾号" + accountNo + ")";
					}
				}
				textView.setText(bankName);
			}
			ImageView iv_icon = new ImageView(this);
			iv_icon.setLayoutParams(new LinearLayout.LayoutParams(
					DensityUtil.dip2px(this, 19), DensityUtil.dip2px(this, 19)));
			iv_icon.setImageBitmap(resourceUtil.getBitmap("bigo_check.png"));
			// The check mark stays visible only when the card's bankCardId equals the one passed
			// in; a null bankCardId hides every card's mark.
			if(bankCardId == null || !bankCardId.equals(bank.get("bankCardId"))) {
				iv_icon.setVisibility(View.GONE);
			}
			lltitem.addView(imageView);
			lltitem.addView(textView);
			lltitem.addView(iv_icon);
			lltitem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The card map is serialized to JSON and wrapped in a "bundle" extra, the same
					// shape onActivityResult expects from BankAddNewActivity.
					bundle.putString("bank", new JSONObject(bank).toString());
					intent.putExtra("bundle", bundle);
					setResult(RESULT_OK, intent);
					doFinish();
				}
			});
			bankListLayout.addView(lltitem);
			bankListLayout.addView(Styles.getHorizontalLine(this, 1, 10, 10));
		}
	}

	/**
	 * Builds a half-transparent full-screen frame holding a 537dp white ScrollView pinned to the
	 * bottom. Top to bottom, the content is a title bar with a close button, a thick line, the
	 * balance row, a divider, the bank card list (empty until setBankList runs), the add-card row
	 * and a final divider.
	 */
	public void initLayout() {
		// 获取资源类
		ResourceUtil resourceUtil = new ResourceUtil();
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		FrameLayout fLlayout = new FrameLayout(this);
		fLlayout.setLayoutParams(layoutParams);
		fLlayout.setBackgroundColor(Colors.BACKGROUND_HALF_TRANSPARENT);

		ScrollView sView = new ScrollView(this);
		FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 537));
		layoutParams1.gravity = Gravity.BOTTOM;
		sView.setLayoutParams(layoutParams1);
		sView.setBackgroundColor(Colors.WHITE);

		FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout ll_mainlayout = new LinearLayout(this);
		ll_mainlayout.setOrientation(LinearLayout.VERTICAL);
		ll_mainlayout.setGravity(Gravity.CENTER_HORIZONTAL);
		ll_mainlayout.setLayoutParams(flParams);

		sView.addView(ll_mainlayout);

		FrameLayout fLlayoutTitle = new FrameLayout(ChangePayTypeActivity.this);
		LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 47));
		fLlayoutTitle.setLayoutParams(layoutParams6);

		ImageView iv_cancel = new ImageView(ChangePayTypeActivity.this);
		FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(DensityUtil.dip2px(this, 26), DensityUtil.dip2px(this, 26));
		layoutParams4.gravity = Gravity.CENTER_VERTICAL;
		layoutParams4.leftMargin = DensityUtil.dip2px(this, 24);
		iv_cancel.setLayoutParams(layoutParams4);
		iv_cancel.setPadding(DensityUtil.dip2px(this, 4), DensityUtil.dip2px(this, 4), DensityUtil.dip2px(this, 4), DensityUtil.dip2px(this, 4));
		iv_cancel.setImageBitmap(resourceUtil.getBitmap("crop_ic_cancel.png"));
		iv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing without choosing sets no result.
				doFinish();
			}
		});

		TextView titleTv = new TextView(ChangePayTypeActivity.this);
		FrameLayout.LayoutParams layoutParams5 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams5.gravity = Gravity.CENTER;
		titleTv.setLayoutParams(layoutParams6);
		titleTv.setTextColor(Colors.TEXT_COLOR_COMMON);
		titleTv.setTextSize(18);
		titleTv.setText("请选择支付方式");
		// These FrameLayout params are the ones in effect, centring the title inside the title
		// bar.
		titleTv.setLayoutParams(layoutParams5);

		fLlayoutTitle.addView(iv_cancel);
		fLlayoutTitle.addView(titleTv);

		View viewline = Styles.getHorizontalLine(this, 3);


		LinearLayout lltitem = new LinearLayout(ChangePayTypeActivity.this);
		lltitem.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		lltitem.setPadding(DensityUtil.dip2px(this, 22), DensityUtil.dip2px(this, 19),
				DensityUtil.dip2px(this, 17), DensityUtil.dip2px(this, 19));
		lltitem.setOrientation(LinearLayout.HORIZONTAL);
		lltitem.setGravity(Gravity.CENTER_VERTICAL);
		ImageView imageView = new ImageView(this);
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(this, 26), DensityUtil.dip2px(this, 26));
		layoutParams2.rightMargin = DensityUtil.dip2px(this, 12);
		imageView.setLayoutParams(layoutParams2);
		imageView.setImageBitmap(resourceUtil.getBitmap("sdk_ic_logo.png"));
		TextView textView = new TextView(this);
		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams3.weight = 1;
		textView.setLayoutParams(layoutParams3);
		textView.setTextSize(16);
		textView.setTextColor(Colors.TEXT_COLOR_COMMON);
		// Example: balance "12.50" gives "余额支付(可用余额:¥12.50)"; a null or empty balance shows only
		// "余额支付".
		if (!TextUtils.isEmpty(mBalance)) {
			textView.setText("余额支付(可用余额:¥" + mBalance + ")");
		} else {
			textView.setText("余额支付");
		}
		ImageView iv_icon = new ImageView(this);
		iv_icon.setLayoutParams(new LinearLayout.LayoutParams(
				DensityUtil.dip2px(this, 19), DensityUtil.dip2px(this, 19)));
		iv_icon.setImageBitmap(resourceUtil.getBitmap("bigo_check.png"));
		// The balance row is marked as selected only when no card id was passed in.
		if (bankCardId != null) {
			iv_icon.setVisibility(View.GONE);
		}
		lltitem.addView(imageView);
		lltitem.addView(textView);
		lltitem.addView(iv_icon);
		lltitem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns RESULT_OK without an intent, unlike card rows, which attach the chosen
				// card.
				setResult(RESULT_OK);
				doFinish();
			}
		});

		// Kept in a field so setBankList can fill it after the network response arrives.
		bankListLayout = new LinearLayout(ChangePayTypeActivity.this);
		LinearLayout.LayoutParams layoutParamsBankList = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bankListLayout.setLayoutParams(layoutParamsBankList);
		bankListLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout lltitem1 = new LinearLayout(ChangePayTypeActivity.this);
		lltitem1.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		lltitem1.setPadding(DensityUtil.dip2px(this, 22), DensityUtil.dip2px(this, 19),
				DensityUtil.dip2px(this, 17), DensityUtil.dip2px(this, 19));
		lltitem1.setOrientation(LinearLayout.HORIZONTAL);
		lltitem1.setGravity(Gravity.CENTER_VERTICAL);
		lltitem1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChangePayTypeActivity.this, BankAddNewActivity.class);
				// The new card comes back through onActivityResult, which closes this screen with
				// it.
				startActivityForResult(intent, REQUEST_FOR_ADD_NEW_CARD);
			}
		});
		ImageView imageView1 = new ImageView(this);
		LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(this, 26), DensityUtil.dip2px(this, 26));
		layoutParams7.rightMargin = DensityUtil.dip2px(this, 12);
		imageView1.setLayoutParams(layoutParams7);
		imageView1.setImageBitmap(resourceUtil.getBitmap("add_new_card.png"));
		TextView textView1 = new TextView(this);
		LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams8.weight = 1;
		textView1.setLayoutParams(layoutParams8);
		textView1.setTextSize(16);
		textView1.setTextColor(Colors.TEXT_COLOR_COMMON);
		textView1.setText("添加新卡支付");
		ImageView iv_icon1 = new ImageView(this);
		LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 14));
		layoutParams9.rightMargin = DensityUtil.dip2px(this, 5);
		iv_icon1.setLayoutParams(layoutParams9);
		iv_icon1.setImageBitmap(resourceUtil.getBitmap("arrow_into.png"));
		lltitem1.addView(imageView1);
		lltitem1.addView(textView1);
		lltitem1.addView(iv_icon1);

		ll_mainlayout.addView(fLlayoutTitle);
		ll_mainlayout.addView(viewline);
		ll_mainlayout.addView(lltitem);

		ll_mainlayout.addView(Styles.getHorizontalLine(this, 1, 10, 10));

		ll_mainlayout.addView(bankListLayout);

		ll_mainlayout.addView(lltitem1);
		ll_mainlayout.addView(Styles.getHorizontalLine(this, 1, 10, 10));

		fLlayout.addView(sView);
		setContentView(fLlayout);
	}

	/**
	 * Forwards BankAddNewActivity's intent unchanged, but only when it carries a "bundle" extra
	 * holding a non-null "bank" string. A cancelled or empty result leaves this screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_FOR_ADD_NEW_CARD) {
			if(resultCode == RESULT_OK && data != null) {
				Bundle bundle = data.getBundleExtra("bundle");
				if(bundle != null) {
					if(bundle.getString("bank") != null) {
						setResult(RESULT_OK, data);
						doFinish();
					}
				}
			}
		}
	}

	/**
	 * Static and holding only a weak reference, so a queued message does not keep a finished
	 * activity alive; messages are dropped once the activity has been collected.
	 */
	static class MyHandler extends Handler {
		private final WeakReference<ChangePayTypeActivity> mActivity;

		public MyHandler(ChangePayTypeActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChangePayTypeActivity activity = mActivity.get();
			Object obj = msg.obj;
			if(activity != null) {
				switch(msg.what) {
				case HANDLER_GET_BANKLIST_SUCCESS:
					activity.setBankList();
					break;
				case HANDLER_GET_BANKLIST_FAILURE:
					// Failure and toast messages are handled the same way: the String in obj is
					// shown as a toast.
					toast((String) obj);
					break;
				case HANDLER_TOAST:
					toast((String) obj);
					break;
				}
			}
		}

		/**
		 * Re-reads the weak reference and skips null or empty text, so a failure with no server
		 * message shows nothing.
		 */
		private void toast(String msg) {
			ChangePayTypeActivity activity = mActivity.get();
			if(activity != null) {
				if(!TextUtils.isEmpty(msg)) {
					ToastUtils.showMessage(activity, msg);
				}
			}
		}
	}
}
