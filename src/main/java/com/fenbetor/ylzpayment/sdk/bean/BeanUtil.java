/*
 * Turns JSON reply text into the reply beans with Gson, which fills fields by their names. Keys
 * missing from the JSON leave the matching fields null, and text that is not valid JSON makes Gson
 * throw JsonSyntaxException.
 */
package com.fenbetor.ylzpayment.sdk.bean;

import com.google.gson.Gson;
import com.fenbetor.ylzpayment.sdk.bean.account.Account;
import com.fenbetor.ylzpayment.sdk.bean.bank.Bank;
import com.fenbetor.ylzpayment.sdk.bean.bank.BankType;

/**
 * Server replies (JSON) as beans.
 */
public class BeanUtil {
	public static BankType getBankType(String json) {
		return new Gson().fromJson(json, BankType.class);
	}

	public static Bank getBank(String json) {
		return new Gson().fromJson(json, Bank.class);
	}

	public static Account getAccount(String json) {
		return new Gson().fromJson(json, Account.class);
	}
}
