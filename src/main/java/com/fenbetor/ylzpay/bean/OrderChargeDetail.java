package com.fenbetor.ylzpay.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 支付明细: one line of the charge, a name and its amount.
 */
public class OrderChargeDetail implements Serializable {
	private String chargeName;
	private String chargeAmt;

	public String getChargeName() {
		return chargeName;
	}

	public String getChargeAmt() {
		return chargeAmt;
	}

	public void parse(JSONObject object) {
		if (object != null) {
			chargeName = object.optString("chargeName");
			chargeAmt = object.optString("chargeAmt");
		}
	}
}
