package com.fenbetor.ylzpayment.sdk.ui;

import com.fenbetor.ylzpayment.sdk.view.dialog.AccountOpenDialog;

import java.util.Map;

/**
 * 开通健康通帐户 for a user who logged in without one: the phone (extra "phone") gets a code, and
 * the account is opened with it and a password (AccountOpenDialog).
 */
public class AccountOpenActivity extends RegisterActivity {
	private AccountOpenDialog openDialog;

	@Override
	protected void start(Map<String, String> userMap) {
		userMap.put("mobilePhone", getIntent().getStringExtra("phone"));
		openDialog = new AccountOpenDialog(this, this);
		openDialog.setBindMsgMap(userMap);
		openDialog.showDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (openDialog != null) {
			openDialog.dismiss();
		}
	}
}
