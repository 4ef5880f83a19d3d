/*
 * Form screen for adding a bank card, with fields for card number, bank, account name, ID number
 * and phone. The submit button stays disabled until all five fields are non-empty. Each valid card
 * number starts a background lookup, and the bank field is filled from its reply through MyHandler
 * on the main thread. Submitting re-checks the card, ID and phone, packs the fields into JSON, and
 * returns them as RESULT_OK under extra "bundle", key "bank". Each lookup carries a sequence
 * number so that only the newest reply changes the views.
 */
package com.fenbetor.ylzpayment.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetor.ylzpayment.sdk.bean.BeanUtil;
import com.fenbetor.ylzpayment.sdk.bean.bank.BankType;
import com.fenbetor.ylzpayment.sdk.bean.bank.BankTypeEntityItem;
import com.fenbetor.ylzpayment.sdk.res.color.Colors;
import com.fenbetor.ylzpayment.sdk.res.style.Styles;
import com.fenbetor.ylzpayment.sdk.util.CommonUtil;
import com.fenbetor.ylzpay.utils.DensityUtil;
import com.fenbetor.ylzpayment.sdk.util.GlobalNames;
import com.fenbetor.ylzpayment.sdk.util.HttpUtil;
import com.fenbetor.ylzpayment.sdk.util.IdnoUtil;
import com.fenbetor.ylzpayment.sdk.util.RandomStrUtil;
import com.fenbetor.ylzpayment.sdk.util.ToastUtils;
import com.fenbetor.ylzpayment.sdk.util.charparser.SignUtil;
import com.fenbetor.ylzpayment.sdk.view.dialog.BankTypeSelectDialog;
import com.fenbetor.ylzpayment.sdk.view.dialog.DialogCallBack;
import com.fenbetor.ylzpayment.sdk.view.edittext.ClearEditText;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BankAddNewActivity extends YlzActivity {
	public static final int HANDLER_MESSAGE_GET_BANK_TYPE_ERROR = 101;
	public static final int HANDLER_MESSAGE_GET_BANK_TYPE_SUCCESS = 102;
	private final static int HANDLER_TOAST = 911;

	private ClearEditText idNo;
	private ClearEditText bankCardNo;
	private ClearEditText name;
	private TextView bankType;
	private ClearEditText phone;
	private Button submitBtn;
	BankTypeSelectDialog bankTypeSelectDialog;
	private int mTime;
	/**
	 * The handler is built during instance setup on the thread that creates the activity, so its
	 * messages run on that thread's looper. It holds the activity only through a weak reference.
	 */
	MyHandler myHandler = new MyHandler(this);
	private String mBankTypeCode;
	/**
	 * This number goes up once per lookup and is read and written only on the main thread. The
	 * handler compares each reply's number with it and drops stale replies.
	 */
	private int mLookupSeq;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
	}

	public void initLayout() {
		LinearLayout.LayoutParams floutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout topLayout = new LinearLayout(this);
		topLayout.setLayoutParams(floutParams);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		topLayout.setBackgroundColor(Colors.BACKGROUND_GRAY_1);

		// ---------------卡号-------------------------

		LinearLayout cardnoLayout = new LinearLayout(this);

		TextView cardno = new TextView(this);
		cardno.setText("卡号");
		bankCardNo = new ClearEditText(this);
		bankCardNo.setHint("请输入您本人的银行卡号");
		bankCardNo.setInputType(InputType.TYPE_CLASS_NUMBER);
		bankCardNo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 卡号有效时查询银行类型
				if (CommonUtil.checkBankCard(s.toString())) {
					getBankType(s.toString());
				}
				// Same enable rule as watcher. Bank name changes run the same check through
				// watcher.
				if (name != null && idNo != null && bankType != null && phone != null && bankCardNo != null) {
					if (!TextUtils.isEmpty(phone.getText()) && !TextUtils.isEmpty(bankCardNo.getText()) && !TextUtils.isEmpty(name.getText()) && !TextUtils.isEmpty(idNo.getText()) && !TextUtils.isEmpty(bankType.getText())) {
						submitBtn.setEnabled(true);
					} else {
						submitBtn.setEnabled(false);
					}
				} else {
					submitBtn.setEnabled(false);
				}
			}
		});
		Styles.getLinearLayout(BankAddNewActivity.this, cardnoLayout, cardno, bankCardNo, false, 15);

		LinearLayout.LayoutParams floutParamsView = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(this, 60), DensityUtil.dip2px(this, 1));
		View cardnoView = new View(this);
		cardnoView.setBackgroundColor(Colors.WHITE);
		cardnoView.setLayoutParams(floutParamsView);

		// ---------------银行-------------------------
		LinearLayout banktypeLayout = new LinearLayout(this);
		TextView banktypeTitle = new TextView(this);
		banktypeTitle.setText("银行");

		bankType = new TextView(this);
		bankType.setHint("请选择银行");
		// The handler and the dialog both set this text in code, which also fires the watcher.
		// Choosing or clearing a bank therefore re-evaluates the submit button.
		bankType.addTextChangedListener(watcher);
		bankType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is built on the first tap and reused after that.
				if (bankTypeSelectDialog == null) {
					bankTypeSelectDialog = new BankTypeSelectDialog(
							BankAddNewActivity.this, new DialogCallBack() {

								@Override
								public void onDialogCallBack(Map<String, String> map) {
									bankType.setText(map.get("name"));
									// This code is sent as "bankType" on submit. The lookup
									// handler overwrites it on a successful lookup and sets it to
									// null on an error.
									mBankTypeCode = map.get("id");
								}
							});
				}
				bankTypeSelectDialog.showDialog(null);

			}
		});

		Styles.getLinearLayout(BankAddNewActivity.this, banktypeLayout, banktypeTitle, bankType, true, 0);
		// ----------------姓名------------------
		LinearLayout nameLayout = new LinearLayout(this);

		TextView name_title = new TextView(this);
		name_title.setText("姓名");
		name = new ClearEditText(this);
		name.setHint("请输入银行卡账户名");
		name.addTextChangedListener(watcher);
		Styles.getLinearLayout(BankAddNewActivity.this, nameLayout, name_title, this.name, false,
				11);

		LinearLayout.LayoutParams floutParamsView1 = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(this, 60), DensityUtil.dip2px(this, 1));
		View nameView = new View(this);
		nameView.setBackgroundColor(Colors.WHITE);
		nameView.setLayoutParams(floutParamsView1);

		// ----------------身份证-----------------------
		LinearLayout idsLayout = new LinearLayout(this);
		TextView ids_title = new TextView(this);
		ids_title.setText("身份证");

		idNo = new ClearEditText(this);
		idNo.setHint("请输入银行预留身份证");
		idNo.setInputType(InputType.TYPE_CLASS_TEXT);
		idNo.addTextChangedListener(watcher);
		Styles.getLinearLayout(BankAddNewActivity.this, idsLayout, ids_title, idNo, false, 0);

		LinearLayout.LayoutParams floutParamsView2 = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(this, 60), DensityUtil.dip2px(this, 1));
		View idsView = new View(this);
		idsView.setBackgroundColor(Colors.WHITE);
		idsView.setLayoutParams(floutParamsView2);

		// -----------------------手机号----------------------------------

		LinearLayout phoneLayout = new LinearLayout(this);
		TextView phone_title = new TextView(this);
		phone_title.setText("手机号");

		this.phone = new ClearEditText(this);
		this.phone.setHint("请输入银行预留手机号");
		this.phone.setInputType(InputType.TYPE_CLASS_NUMBER);
		this.phone.addTextChangedListener(watcher);
		Styles.getLinearLayout(BankAddNewActivity.this, phoneLayout, phone_title, this.phone, false,
				0);

		LinearLayout.LayoutParams floutParamsView3 = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(this, 60), DensityUtil.dip2px(this, 1));
		View phoneView = new View(this);
		phoneView.setBackgroundColor(Colors.WHITE);
		phoneView.setLayoutParams(floutParamsView3);

		// ---------------------------------------------------------------

		// 按钮
		submitBtn = Styles.getSubmitBtn(this, "下一步", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button only checks that fields are non-empty, so the format checks happen
				// here. The first failing check shows a message and stops the submit.
				if (!CommonUtil.checkBankCard(bankCardNo.getText().toString())) {
					ToastUtils.showMessage(BankAddNewActivity.this, "请输入正确的银行卡号");
					return;
				}

				try {
					String msg = IdnoUtil.IDCardValidate(idNo.getText().toString());
					// An empty string from the validator counts as valid. Any other text is shown
					// to the user as the error.
					if (!"".equals(msg)) {
						ToastUtils.showMessage(BankAddNewActivity.this, msg);
						return;
					}
				} catch (ParseException e) {
					// 身份证验证异常
					ToastUtils.showMessage(BankAddNewActivity.this, "身份证验证异常");
					return;
				}
				if (!CommonUtil.validatePhone(phone.getText().toString())) {
					ToastUtils.showMessage(BankAddNewActivity.this, "请输入正确的手机号");
					return;
				}
				JSONObject retJson = new JSONObject();
				try {
					retJson.put("type", "3");
					retJson.put(GlobalNames.bc_accountIdno, BankAddNewActivity.this.idNo.getText().toString());
					retJson.put(GlobalNames.bc_accountName, BankAddNewActivity.this.name.getText().toString());
					retJson.put(GlobalNames.bc_accountNo, BankAddNewActivity.this.bankCardNo.getText().toString());
					retJson.put(GlobalNames.bc_accountPhone,
							BankAddNewActivity.this.phone.getText().toString());
					retJson.put("button", "Y");
					// org.json drops a key whose value is null. If neither a lookup nor the dialog
					// has set a code, "bankType" is missing from the result.
					retJson.put("bankType", mBankTypeCode);
					retJson.put(GlobalNames.bc_bankName, BankAddNewActivity.this.bankType.getText().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent mIntent = new Intent();
				Bundle mBundle = new Bundle();
				// The caller reads the result as getBundleExtra("bundle").getString("bank"), which
				// holds the JSON text.
				mBundle.putString("bank", retJson.toString());
				mIntent.putExtra("bundle", mBundle);
				BankAddNewActivity.this.setResult(RESULT_OK, mIntent);
				BankAddNewActivity.this.doFinish();
			}

		}, 30);

		// The button starts disabled, and only the watchers turn it on.
		submitBtn.setEnabled(false);
		// 添加视图
		topLayout.addView(Styles.getCommonTitle(BankAddNewActivity.this, "添加银行卡", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BankAddNewActivity.this.doFinish();
			}
		}));
		topLayout.addView(cardnoLayout);
		topLayout.addView(cardnoView);
		topLayout.addView(banktypeLayout);
		topLayout.addView(nameLayout);
		topLayout.addView(nameView);
		topLayout.addView(idsLayout);
		topLayout.addView(idsView);

		topLayout.addView(phoneLayout);
		topLayout.addView(phoneView);

		topLayout.addView(submitBtn);
		setContentView(topLayout);
	}

	// 所有输入项都不为空时才允许提交
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The null checks cover watchers that fire while initLayout has not yet created every
			// field. In that case the button is disabled.
			if (name != null && idNo != null && bankType != null && phone != null && bankCardNo != null) {
				if (!TextUtils.isEmpty(phone.getText()) && !TextUtils.isEmpty(bankCardNo.getText()) && !TextUtils.isEmpty(name.getText()) && !TextUtils.isEmpty(idNo.getText()) && !TextUtils.isEmpty(bankType.getText())) {
					submitBtn.setEnabled(true);
				} else {
					submitBtn.setEnabled(false);
				}
			} else {
				submitBtn.setEnabled(false);
			}
		}
	};

	public void getBankType(final String cardNo) {
		if (!CommonUtil.checkBankCard(cardNo)) {
			return;
		}
		// The network call runs off the main thread. Results reach the views only through the handler.
		final int seq = ++mLookupSeq;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					BankType bankType = null;
					Map<String, String> params = new TreeMap<String, String>();
					params.put("service", "queryBankCardType");
					params.put("bankCardNo", cardNo);

					// A new random 20-character key is made for every request and used both to
					// sign the request and to send it.
					String appKey = RandomStrUtil.getRandomString(20);
					String retStr = HttpUtil.sendHttpPost(
							SignUtil.getRequest(params, appKey), appKey);

					bankType = BeanUtil.getBankType(retStr);
					// A success reply needs the success code and a non-null card type. Any other
					// outcome sends an error message, using the server's message when it has one.
					if (GlobalNames.successCode.equals(bankType.getErrorcode())) {
						if (bankType.getEntity() != null
								&& bankType.getEntity().getBankCardType() != null) {
							sendLookupMsg(seq, HANDLER_MESSAGE_GET_BANK_TYPE_SUCCESS,
									bankType.getEntity().getBankCardType());
						} else {
							sendLookupMsg(seq, HANDLER_MESSAGE_GET_BANK_TYPE_ERROR,
									"没有检查到银行卡类型，请检查是否输入错误");
						}
					} else {
						if (bankType.getMessage() != null) {
							sendLookupMsg(seq, HANDLER_MESSAGE_GET_BANK_TYPE_ERROR,
									bankType.getMessage());
						} else {
							sendLookupMsg(seq, HANDLER_MESSAGE_GET_BANK_TYPE_ERROR,
									"没有检查到银行卡类型，请检查是否输入错误");
						}
					}
				} catch (Exception e) {
					sendLookupMsg(seq, HANDLER_MESSAGE_GET_BANK_TYPE_ERROR,
							"没有检查到银行卡类型，请检查是否输入错误");
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 发送消息
	 */
	public void sendMsg(int what, Object obj) {
		// Messages sent this way have arg1 set to 0, so the handler's sequence check lets them
		// through.
		Message msg = myHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		myHandler.sendMessage(msg);
	}

	private void sendLookupMsg(int seq, int what, Object obj) {
		// The sequence number goes in arg1 and arg2 is unused.
		Message msg = myHandler.obtainMessage(what, seq, 0, obj);
		myHandler.sendMessage(msg);
	}

	static class MyHandler extends Handler {
		private final WeakReference<BankAddNewActivity> mActivity;

		public MyHandler(BankAddNewActivity activity) {
			mActivity = new WeakReference<BankAddNewActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			BankAddNewActivity activity = mActivity.get();
			Object obj = msg.obj;
			if (activity != null) {
				// For example, the user enters one valid number (sequence 1) and then another
				// (sequence 2). If the reply for 1 arrives late, its arg1 of 1 does not match 2,
				// so it is dropped.
				if (msg.arg1 != 0 && msg.arg1 != activity.mLookupSeq) {
					return;
				}
				switch (msg.what) {
				case HANDLER_MESSAGE_GET_BANK_TYPE_ERROR:
					// A failed lookup clears both the bank name and its code. Clearing the text
					// also fires the watcher, which disables submit.
					activity.mBankTypeCode = null;
					activity.bankType.setText("");
					if (obj != null && obj instanceof String) {
						toast((String) obj);
					}
					break;
				case HANDLER_MESSAGE_GET_BANK_TYPE_SUCCESS:
					if (obj != null && obj instanceof BankTypeEntityItem) {
						BankTypeEntityItem bankTypeEntityItem = (BankTypeEntityItem) obj;
						activity.bankType.setText(bankTypeEntityItem.getBankName());
						activity.mBankTypeCode = bankTypeEntityItem.getBankCode();
					}
					break;
				case HANDLER_TOAST:
					// This cast assumes the sender put a String in obj.
					toast((String) obj);
					break;
				}
			}
		}

		private void toast(String msg) {
			BankAddNewActivity activity = mActivity.get();
			// Null or empty messages are skipped, and nothing is shown once the activity has been
			// collected.
			if (activity != null && !TextUtils.isEmpty(msg)) {
				ToastUtils.showMessage(activity, msg);
			}
		}
	}

	@Override
	public void doFinish() {
		super.doFinish();
		BankAddNewActivity.this.finish();
	}
}
