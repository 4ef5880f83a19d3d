/*
 * Wraps the bank list under the key "bank", filled by Gson.
 */
package com.fenbetor.ylzpayment.sdk.bean.bank;

import java.io.Serializable;
import java.util.List;

public class BankEntity implements Serializable {
	private List<BankItem> bank;

	public List<BankItem> getBank() {
		return bank;
	}
}
