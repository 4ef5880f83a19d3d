/*
 * Sends messages to android.util.Log under the fixed tag ylzPay, but only while PayWomen.isDebug
 * is true. A null message is logged as an empty string.
 */
package com.fenbetor.ylzpay.utils;

/**
 *
 * 日志打印类
 * 
 */
public class Log {

	private static final String TAG = "ylzPay";

	public static void v(String msg) {
		// This brace-less if governs the whole nested if/else, so nothing at all is logged when
		// debug is off.
		if (PayWomen.isDebug)
			if (null != msg) {
				android.util.Log.v(TAG, msg);
			} else {
				android.util.Log.v(TAG, "");
			}
	}

	public static void d(String msg) {
		if (PayWomen.isDebug)
			if (null != msg) {
				android.util.Log.d(TAG, msg);
			} else {
				android.util.Log.d(TAG, "");
			}
	}

	public static void i(String msg) {
		if (PayWomen.isDebug)
			if (null != msg) {
				android.util.Log.i(TAG, msg);
			} else {
				android.util.Log.i(TAG, "");
			}
	}

	public static void w(String msg) {
		if (PayWomen.isDebug)
			if (null != msg) {
				android.util.Log.w(TAG, msg);
			} else {
				android.util.Log.w(TAG, "");
			}
	}

	public static void e(String msg) {
		if (PayWomen.isDebug)
			if (null != msg) {
				android.util.Log.e(TAG, msg);
			} else {
				android.util.Log.e(TAG, "");
			}
	}

}
