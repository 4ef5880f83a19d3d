/*
 * Splits long messages into pieces of at most 3000 characters, each logged as its own entry. The
 * level methods pass through only when PayWomen.isDebug is true; they map v, d, i, w and e to type
 * codes 0–4 and use YlzPay as the default tag. show(String) always logs at info level and does not
 * check the debug flag.
 */
package com.fenbetor.ylzpay.utils;

public class PayLogs {

	public static void v(String tag, String msg) {
		if (PayWomen.isDebug)
			show(0, tag, msg);
	}

	public static void v(String msg) {
		if (PayWomen.isDebug)
			show(0, "YlzPay", msg);
	}

	public static void d(String tag, String msg) {
		if (PayWomen.isDebug)
			show(1, tag, msg);
	}

	public static void d(String msg) {
		if (PayWomen.isDebug)
			show(1, "YlzPay", msg);
	}

	public static void i(String tag, String msg) {
		if (PayWomen.isDebug)
			show(2, tag, msg);
	}

	public static void i(String msg) {
		if (PayWomen.isDebug)
			show(2, "YlzPay", msg);
	}

	public static void w(String tag, String msg) {
		if (PayWomen.isDebug)
			show(3, tag, msg);
	}

	public static void w(String msg) {
		if (PayWomen.isDebug)
			show(3, "YlzPay", msg);
	}

	public static void e(String tag, String msg) {
		if (PayWomen.isDebug)
			show(4, tag, msg);
	}

	public static void e(String msg) {
		if (PayWomen.isDebug)
			show(4, "YlzPay", msg);
	}

	public static void show(String msg) {
		// A null message throws NullPointerException here.
		msg = msg.trim();
		int index = 0;
		int maxLength = 3000;
		String sub;
		// For example, a 7000-character message gives the pieces [0,3000), [3000,6000) and
		// [6000,7000). An empty or all-whitespace message logs nothing.
		while (index < msg.length()) {
			if (msg.length() <= index + maxLength) {
				sub = msg.substring(index);
			} else {
				sub = msg.substring(index, index + maxLength);
			}

			index += maxLength;
			android.util.Log.i("YlzPay", sub.trim());
		}
	}

	public static void show(int type, String tag, String msg) {
		// Each piece is trimmed again before logging, so whitespace at a cut point is dropped.
		msg = msg.trim();
		int index = 0;
		int maxLength = 3000;
		String sub;
		while (index < msg.length()) {
			if (msg.length() <= index + maxLength) {
				sub = msg.substring(index);
			} else if (index + maxLength > msg.length()) {
				sub = msg.substring(index, msg.length());
			} else {
				sub = msg.substring(index, index + maxLength);
			}

			index += maxLength;
			// A type outside 0–4 falls to default, and that piece is not logged.
			switch (type) {
			case 0:
				android.util.Log.v(tag, sub.trim());
				break;
			case 1:
				android.util.Log.d(tag, sub.trim());
				break;
			case 2:
				android.util.Log.i(tag, sub.trim());
				break;
			case 3:
				android.util.Log.w(tag, sub.trim());
				break;
			case 4:
				android.util.Log.e(tag, sub.trim());
				break;

			default:
				break;
			}
		}
	}
}
