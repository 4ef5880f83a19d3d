/*
 * Wraps the card's bank under the key "bankCardType", filled by Gson.
 */
package com.fenbetor.ylzpayment.sdk.bean.bank;

import java.io.Serializable;

public class BankTypeEntity implements Serializable {
	private BankTypeEntityItem bankCardType;

	public BankTypeEntityItem getBankCardType() {
		return bankCardType;
	}
}
