/*
 * Tests of the wallet SDK's request building and input checks. The envelope test puts a freshly
 * generated RSA public key in GlobalNames.publicKey so it can decrypt with the matching private
 * key: first the AES key, then the parameter JSON, then it recomputes the MD5 signature. The key
 * is static, so the value read when the instance was made is put back after each test.
 */
package com.fenbetor.ylzpayment.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fenbetor.ylzpayment.sdk.pay.PayWomen;
import com.fenbetor.ylzpayment.sdk.util.CommonUtil;
import com.fenbetor.ylzpayment.sdk.util.GlobalNames;
import com.fenbetor.ylzpayment.sdk.util.IdnoUtil;
import com.fenbetor.ylzpayment.sdk.util.MD5Utils;
import com.fenbetor.ylzpayment.sdk.util.RSA;
import com.fenbetor.ylzpayment.sdk.util.aes.AES;
import com.fenbetor.ylzpayment.sdk.util.charparser.SignUtil;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.Map;

/**
 * The rules the wallet SDK's requests rest on: the signed, encrypted envelope and the checks on what
 * the user types.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {
	/**
	 * Read when the test instance is created, before the test replaces it.
	 */
	private final String embeddedKey = GlobalNames.publicKey;

	@After
	public void restoreKey() {
		GlobalNames.publicKey = embeddedKey;
	}

	@Test
	public void signedRequestCarriesItsKeyAndSignsTheSortedParams() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		// Base64 with NO_WRAP, in the same text form that getRequest reads from this field.
		GlobalNames.publicKey = android.util.Base64.encodeToString(pair.getPublic().getEncoded(), android.util.Base64.NO_WRAP);
		String privateKey = android.util.Base64.encodeToString(pair.getPrivate().getEncoded(), android.util.Base64.NO_WRAP);
		// These static SDK fields appear in the signed string as mId, ol and signTn; the empty
		// openid does not appear in it.
		PayWomen.mid = "M1";
		PayWomen.mOl = "OL1";
		PayWomen.getSignTn = "TN1";
		PayWomen.mOpenid = "";
		Map<String, String> params = new HashMap<>();
		params.put("service", "pay");
		params.put("totalFee", "31.60");
		// A stale sign entry must be replaced by the computed signature.
		params.put("sign", "stale");

		Map envelope = new Gson().fromJson(SignUtil.getRequest(params, "k0123456789abcdefghi"), Map.class);

		// The envelope's key field is the 20-character AES key, encrypted with the RSA public key.
		String aesKey = RSA.decrypt((String) envelope.get("key"), privateKey, "UTF-8");
		assertEquals("k0123456789abcdefghi", aesKey);
		// The param field is the request JSON, encrypted with that AES key.
		String json = AES.decrypt(aesKey, (String) envelope.get("param"));
		Map<String, String> sent = new Gson().fromJson(json, Map.class);
		assertEquals("MD5", sent.get("signType"));
		assertEquals("TN1", sent.get("signTn"));
		// With sign removed, the rest sorted by name and joined as k=v with & must be exactly the
		// MD5 input: mId, ol, service, signTn, signType, totalFee.
		String sign = sent.remove("sign");
		assertEquals(MD5Utils.getMD5String("mId=M1&ol=OL1&service=pay&signTn=TN1&signType=MD5&totalFee=31.60"), sign);
		assertEquals("mId=M1&ol=OL1&service=pay&signTn=TN1&signType=MD5&totalFee=31.60", RSA.getContent(sent));
	}

	@Test
	public void aesRoundTripNeedsTheSameKey() throws Exception {
		String text = "{\"service\":\"queryBankList\",\"subject\":\"挂号费\"}";
		String cipher = AES.encrypt("abcdefghijklmnopqrst", text);
		assertNotEquals(text, cipher);
		assertEquals(text, AES.decrypt("abcdefghijklmnopqrst", cipher));
		// Decrypting with a different key throws instead of returning garbled text.
		assertThrows(Exception.class, () -> AES.decrypt("tsrqponmlkjihgfedcba", cipher));
	}

	@Test
	public void idNumberCheck() throws Exception {
		// An empty string means valid: here an 18-character number with an X check character and a
		// 15-digit number.
		assertEquals("", IdnoUtil.IDCardValidate("11010519491231002X"));
		assertEquals("", IdnoUtil.IDCardValidate("110105491231002"));
		// The same 17 digits as above with a different last character are rejected.
		assertFalse(IdnoUtil.IDCardValidate("110105194912310021").isEmpty());
		// Month 13 is rejected.
		assertFalse(IdnoUtil.IDCardValidate("110105194913310026").isEmpty());
		// 14 characters is not a valid length.
		assertFalse(IdnoUtil.IDCardValidate("11010519491231").isEmpty());
	}

	@Test
	public void phoneCardAndPasswordChecks() {
		assertTrue(CommonUtil.validatePhone("13800000001"));
		// A second digit of 2 is rejected.
		assertFalse(CommonUtil.validatePhone("12800000001"));
		// The two card numbers differ only in their last digit; one passes the check digit test
		// and the other fails it.
		assertTrue(CommonUtil.checkBankCard("6222021001116245702"));
		assertFalse(CommonUtil.checkBankCard("6222021001116245703"));
		assertTrue(CommonUtil.validateTranPwd("123456"));
		// A transaction password must be digits only.
		assertFalse(CommonUtil.validateTranPwd("12345a"));
		// A space is not allowed in a login password.
		assertFalse(CommonUtil.validateLoginPwdChar("abc 123"));
	}
}
