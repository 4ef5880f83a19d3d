package com.fenbetor.ylzpayment.sdk.util;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;

/**
 * RSA for the request envelope: the per-request AES key travels encrypted with the server's public
 * key (Base64 X.509); getContent gives the text a request's signature is made from.
 */
public class RSA {
	private static final String CIPHER = "RSA/ECB/PKCS1Padding";

	/**
	 * Encrypts content with the Base64 public key; the result is Base64. Null when the key or the
	 * content can't be used.
	 */
	public static String encrypt(String content, String publicKey, String charset) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey)));
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encode(cipher.doFinal(content.getBytes(charset)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decrypts Base64 content with the Base64 PKCS#8 private key. Null when the key or the content
	 * can't be used.
	 */
	public static String decrypt(String content, String privateKey, String charset) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey)));
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(Base64.decode(content)), charset);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The parameters sorted by name as "k1=v1&k2=v2", leaving out empty values.
	 */
	public static String getContent(Map<String, String> params) {
		StringBuilder content = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (entry.getValue() == null || entry.getValue().length() == 0) {
				continue;
			}
			if (content.length() > 0) {
				content.append('&');
			}
			content.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return content.toString();
	}
}
