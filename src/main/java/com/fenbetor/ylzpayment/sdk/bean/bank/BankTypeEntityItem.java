package com.fenbetor.ylzpayment.sdk.bean.bank;

import java.io.Serializable;

/**
 * The bank a card number belongs to.
 */
public class BankTypeEntityItem implements Serializable {
	private String bankName;
	private String bankCode;

	public String getBankName() {
		return bankName;
	}

	public String getBankCode() {
		return bankCode;
	}
}
