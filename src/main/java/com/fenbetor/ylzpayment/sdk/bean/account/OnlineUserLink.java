/*
 * One linked account's holder name, card number, phone number and identity number, filled by Gson
 * and read-only afterwards.
 */
package com.fenbetor.ylzpayment.sdk.bean.account;

import java.io.Serializable;

/**
 * One account linked to the login.
 */
public class OnlineUserLink implements Serializable {
	private String userName;
	private String cardNo;
	private String mobilePhone;
	private String idNo;

	public String getUserName() {
		return userName;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public String getIdNo() {
		return idNo;
	}
}
