/*
 * Hashes text with MD5 and returns it as 32 lower-case hex digits.
 */
package com.fenbetor.android.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The password digest the back end expects: MD5 as lower-case hex.
 */
public class EncryptUtil {

	public static String encrypt(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes the byte unsigned, so -1 prints as ff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			// MD5 and UTF-8 are required on every Java platform, so this is not expected to be
			// reached.
			throw new IllegalStateException(e);
		}
	}
}
