/*
 * Builds the success screen in code: a title, then optional lines for the charge name, the amount
 * and the payment method taken from the intent, then a button that finishes the activity. Each
 * line is added only when its data is present, so a missing or partial order still shows the title
 * and the button.
 */
package com.fenbetor.ylzpay.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetor.ylzpay.bean.Order;
import com.fenbetor.ylzpay.bean.OrderCharge;
import com.fenbetor.ylzpay.drawab.selector.PaySubmitSelector;
import com.fenbetor.ylzpay.utils.DensityUtil;
import com.fenbetor.ylzpay.utils.PayWomen;

/**
 * 支付成功: the paid charge (extra "order", an Order) and how it was paid (extra "method").
 */
public class SuccessActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setBackgroundColor(Color.parseColor("#f0f1f6"));
		int pad = DensityUtil.dip2px(this, 20);
		root.setPadding(pad, pad * 2, pad, pad);

		TextView title = new TextView(this);
		title.setText("支付成功");
		title.setTextSize(22);
		// The colour comes from PayWomen.paymentColor when PayWomen.isDefine is set; otherwise a
		// fixed colour is used.
		title.setTextColor(PayWomen.isDefine ? PayWomen.paymentColor : Color.parseColor("#2fa1f2"));
		root.addView(title);

		Order order = (Order) getIntent().getSerializableExtra("order");
		// Walks order, result and charge in turn; a null anywhere along the way leaves charge null
		// and skips the name and amount lines.
		OrderCharge charge = order == null || order.getResult() == null ? null : order.getResult().getCharge();
		if (charge != null) {
			root.addView(getLine(charge.getChargeName()));
			// The amount is shown as getChargeAmt returns it, after the yuan sign, with no further
			// formatting.
			root.addView(getLine("¥ " + charge.getChargeAmt()));
		}
		String method = getIntent().getStringExtra("method");
		if (method != null) {
			root.addView(getLine(method));
		}

		Button done = new Button(this);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the button spans the width inside the
		// padding.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
		lp.topMargin = pad;
		done.setLayoutParams(lp);
		done.setText("完成");
		done.setTextColor(Color.WHITE);
		done.setBackgroundDrawable(new PaySubmitSelector(this));
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(done);
		setContentView(root);
	}

	/**
	 * Shared style for the info rows, with a top gap in dp converted by DensityUtil.
	 */
	private TextView getLine(String text) {
		TextView line = new TextView(this);
		line.setText(text);
		line.setTextSize(16);
		line.setTextColor(Color.parseColor("#5a5a5a"));
		line.setPadding(0, DensityUtil.dip2px(this, 8), 0, 0);
		return line;
	}
}
