package com.fenbetor.ylzpayment.sdk.cache;

import com.fenbetor.ylzpayment.sdk.bean.bank.Bank;

/**
 * Answers kept for the session.
 */
public class CacheUtil {
	/** The last bank list (queryBankList). */
	public static Bank bankTypeCache;
}
