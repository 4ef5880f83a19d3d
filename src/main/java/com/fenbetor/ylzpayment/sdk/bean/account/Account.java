/*
 * Gson-filled login reply holding an error code, a message and the AccountEntity. It has no
 * setters, so only deserialisation sets its fields.
 */
package com.fenbetor.ylzpayment.sdk.bean.account;

import java.io.Serializable;

/**
 * 登录 (userLogin) reply.
 */
public class Account implements Serializable {
	private String errorcode;
	private String message;
	private AccountEntity entity;

	public String getErrorcode() {
		return errorcode;
	}

	public String getMessage() {
		return message;
	}

	public AccountEntity getEntity() {
		return entity;
	}
}
