/*
 * Gson-filled bank-list reply holding an error code, a message and the entity that wraps the
 * banks.
 */
package com.fenbetor.ylzpayment.sdk.bean.bank;

import java.io.Serializable;

/**
 * 银行列表 (queryBankList) reply.
 */
public class Bank implements Serializable {
	private String errorcode;
	private String message;
	private BankEntity entity;

	public String getErrorcode() {
		return errorcode;
	}

	public String getMessage() {
		return message;
	}

	public BankEntity getEntity() {
		return entity;
	}
}
