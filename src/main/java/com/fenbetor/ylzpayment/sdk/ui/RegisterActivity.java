/*
 * Builds the paying user's identity parameters from PayWomen's static fields and hands them to
 * start(), which adds the service name and shows BindDialog. The dialog reports back through
 * onActivityCallBack. A reply carrying an openId is stored, and the pending payment is flagged to
 * resend. Any other reply only shows the server's message, and then the activity finishes.
 * Subclasses override start() to use the same parameters with a different dialog.
 */
package com.fenbetor.ylzpayment.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.fenbetor.ylzpayment.sdk.activity.ActivityCallBack;
import com.fenbetor.ylzpayment.sdk.activity.PayActivity;
import com.fenbetor.ylzpayment.sdk.pay.PayWomen;
import com.fenbetor.ylzpayment.sdk.res.color.Colors;
import com.fenbetor.ylzpayment.sdk.util.ActivityUtil;
import com.fenbetor.ylzpayment.sdk.util.GlobalNames;
import com.fenbetor.ylzpayment.sdk.util.ToastUtils;
import com.fenbetor.ylzpayment.sdk.view.dialog.BindDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册健康通: asks the server for a registration code for the paying user's identity (service
 * userAuthorize); BindDialog then leads to verifying an existing account or opening a new one.
 * An account that ends with an openId lets the waiting payment send its order again.
 */
public class RegisterActivity extends Activity implements ActivityCallBack {
	private BindDialog bindDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A plain white content view, so the dialog is not drawn over an empty window.
		LinearLayout layout = new LinearLayout(this);
		layout.setBackgroundColor(Colors.WHITE);
		setContentView(layout);
		Map<String, String> map = new HashMap<String, String>();
		map.put("mId", PayWomen.mid);
		map.put("idType", "01");
		map.put("idNo", PayWomen.mIdNo);
		map.put("cardType", "01");
		map.put("cardNo", PayWomen.mSbCard);
		map.put("userName", PayWomen.mUsername);
		// start() is the hook subclasses override, so every parameter they rely on must be in the
		// map before this call.
		start(map);
	}

	protected void start(Map<String, String> userMap) {
		// The service name is added only here, so an override of start() does not send it unless
		// it adds it itself.
		userMap.put("service", GlobalNames.SERVICE_REGISTER_SMS);
		bindDialog = new BindDialog(this, this);
		bindDialog.setBindMsgMap(userMap);
		bindDialog.sendBindMsg();
	}

	@Override
	public void onActivityCallBack(Map<String, String> map) {
		// Type "2" opens a page in the browser and returns early, so the activity stays open for
		// the dialog's later result.
		if ("2".equals(map.get("type"))) {
			ActivityUtil.openWebUrl(map.get("url"), this);
			return;
		}
		// Gson returns null for a null "msg", which the null checks below handle.
		Map result = new Gson().fromJson(map.get("msg"), Map.class);
		Map entity = result == null ? null : (Map) result.get("entity");
		// Success needs all three conditions: the success code, an entity and a non-null openId.
		if (result != null && GlobalNames.successCode.equals(result.get("errorcode")) && entity != null
				&& entity.get("openId") != null) {
			PayWomen.mOpenid = (String) entity.get("openId");
			// Both values are static, so the payment screen sees the new openId and the resend
			// flag once this activity finishes.
			PayActivity.sendOrder = true;
		} else if (result != null && result.get("message") != null) {
			ToastUtils.showMessage(this, (String) result.get("message"));
		}
		// The activity finishes after any reply except type "2", whether the result was a success,
		// an error message or unparseable.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog's window from outliving the activity.
		if (bindDialog != null) {
			bindDialog.onDismiss();
			bindDialog.dismiss();
		}
	}
}
