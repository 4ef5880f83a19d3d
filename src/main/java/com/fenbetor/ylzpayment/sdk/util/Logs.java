package com.fenbetor.ylzpayment.sdk.util;

import android.util.Log;

import com.fenbetor.ylzpayment.sdk.pay.PayWomen;

/**
 * The SDK's log, written while PayWomen.debug is set.
 */
public class Logs {
	public static void d(String tag, String msg) {
		if (PayWomen.debug) {
			Log.d(tag, msg == null ? "" : msg);
		}
	}
}
