/*
 * Hashes the UTF-8 bytes of the text with MD5 and renders the 16-byte digest as 32 lowercase hex
 * digits.
 */
package com.fenbetor.ylzpayment.sdk.util;

import java.security.MessageDigest;

/**
 * MD5 as 32 lowercase hex digits (UTF-8 text).
 */
public class MD5Utils {
	public static String getMD5String(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns a signed byte such as -1 into 255, so it prints as "ff"; %02x
				// pads 10 to "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Any failure, including a null text, comes out as an unchecked IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
