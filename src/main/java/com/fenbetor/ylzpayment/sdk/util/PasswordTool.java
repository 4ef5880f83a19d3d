package com.fenbetor.ylzpayment.sdk.util;

import com.fenbetor.ylzpayment.sdk.util.aes.AES;

/**
 * Passwords never travel plain: the login password as the MD5 of the fixed prefix and the
 * password; a payment password additionally AES-encrypted with the payment's one-time tn.
 */
public class PasswordTool {

	public static String getPwdWithPrefix(String pwd) {
		return MD5Utils.getMD5String(GlobalNames.randomStr + pwd);
	}

	public String encryptPassword(String tn, String pwd) {
		return AES.encrypt(tn, getPwdWithPrefix(pwd));
	}
}
