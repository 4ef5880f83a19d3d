package com.fenbetor.ylzpayment.sdk.util;

/**
 * Base64 (standard alphabet, no line breaks) for the encrypted request fields.
 */
public class Base64 {
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
