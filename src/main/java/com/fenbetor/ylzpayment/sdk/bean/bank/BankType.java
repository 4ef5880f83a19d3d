/*
 * Gson-filled card-type reply holding an error code, a message and the entity that carries the
 * card's bank.
 */
package com.fenbetor.ylzpayment.sdk.bean.bank;

import java.io.Serializable;

/**
 * 银行卡类型 (queryBankCardType) reply.
 */
public class BankType implements Serializable {
	private String errorcode;
	private String message;
	private BankTypeEntity entity;

	public String getErrorcode() {
		return errorcode;
	}

	public String getMessage() {
		return message;
	}

	public BankTypeEntity getEntity() {
		return entity;
	}
}
