/*
 * Holds one payment order as text fields copied out of a server JSON object by parse. The getters
 * only read what parse stored, so every getter returns null until parse has run with a non-null
 * object.
 */
package com.fenbetor.ylzpay.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 支付单: chargeStat "1" waits for payment, "0" is paid, "2" failed.
 */
public class OrderCharge implements Serializable {
	private String chargeNo;
	private String chargeName;
	private String chargeAmt;
	private String chargeStat;
	private String outChargeNo;

	public String getChargeNo() {
		return chargeNo;
	}

	public String getChargeName() {
		return chargeName;
	}

	public String getChargeAmt() {
		return chargeAmt;
	}

	public String getChargeStat() {
		return chargeStat;
	}

	public String getOutChargeNo() {
		return outChargeNo;
	}

	/**
	 * With a non-null object all five fields are overwritten, and a missing key gives null instead
	 * of an empty string; with null the fields keep whatever they held before.
	 */
	public void parse(JSONObject object) {
		if (object != null) {
			chargeNo = object.optString("chargeNo", null);
			chargeName = object.optString("chargeName", null);
			chargeAmt = object.optString("chargeAmt", null);
			chargeStat = object.optString("chargeStat", null);
			outChargeNo = object.optString("outChargeNo", null);
		}
	}
}
