/*
 * Shows the order-success screen for the OrderInfoBean passed under "key": the order number, the
 * formatted total fee and, when present, the consignee's name, phone and address. One button
 * closes the screen, and the other opens the order's detail screen and then closes this one.
 */
package com.fenbetor.egodrug.purchaser.module.medicine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.widget.layout.RoundTextView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.OrderInfoBean;

public class PaySucessActivity extends BaseActivity{
    private RoundTextView watchOrderButton,backButton;
	private TextView nameView,phoneView,addressView,orderNoView,orderFeeView;
	private OrderInfoBean order;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_sucess);
		showModuleTitle("下单成功");
		// fillData and the watch-order button both dereference this order, so the screen expects
		// the extra to be present.
		order = (OrderInfoBean) getIntent().getSerializableExtra("key");
		bindViews();
		bindListeners();
		fillData();
	}
	private void bindViews() {
		nameView = (TextView) findViewById(R.id.tv_name);
		phoneView = (TextView) findViewById(R.id.tv_phone);
		addressView = (TextView) findViewById(R.id.tv_address);		
		orderNoView = (TextView) findViewById(R.id.tv_order_no);
		orderFeeView = (TextView) findViewById(R.id.tv_order_fee);
		watchOrderButton = (RoundTextView) findViewById(R.id.rt_watch_order);
		backButton = (RoundTextView) findViewById(R.id.rt_back);
	}

	private void bindListeners() {
		watchOrderButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rt_back:
			finish();
			break;
		case R.id.rt_watch_order:
			// Passes the order id, the drugstore id and -1, then finishes, so pressing back from
			// the detail screen skips this one.
			OrderDetailActivity.enterActivity(mContext,order.getOrderId(),order.getDrugstoreInfoId(),-1);
			finish();
			break;
		default:
			break;
		}
	}
	private void fillData() {
		orderNoView.setText(order.getOrderNo());
		orderFeeView.setText(StringUtil2.formatPrice(order.getTotalFee()));
		// Phone and address are shown only together with a non-empty name. Otherwise the whole
		// ll_contact block is hidden.
		if (!StringUtil2.isEmpty(order.getConsigneeName())){
			nameView.setText(order.getConsigneeName());
			phoneView.setText(order.getConsigneePhone());
			addressView.setText(order.getConsigneeAddress());
		} else {
			findViewById(R.id.ll_contact).setVisibility(View.GONE);
		}
	}
}
