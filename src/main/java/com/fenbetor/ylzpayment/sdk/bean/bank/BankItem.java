package com.fenbetor.ylzpayment.sdk.bean.bank;

import com.fenbetor.ylzpayment.sdk.dto.Item;

/**
 * A bank of the list; its sort letter comes from the name's pinyin.
 */
public class BankItem extends Item {
	private String bankName;
	private String bankCode;
	private String bankImageUrl;

	public String getBankName() {
		return bankName;
	}

	public String getBankCode() {
		return bankCode;
	}

	public String getBankImageUrl() {
		return bankImageUrl;
	}
}
