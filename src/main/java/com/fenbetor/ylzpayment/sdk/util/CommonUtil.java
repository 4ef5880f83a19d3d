/*
 * Static helpers for a payment client: they check and format user input (card numbers, phones,
 * passwords, amounts), mask numbers for display, wrap results as JSON, and build signed request
 * maps. Each request builder copies fields into a TreeMap, so keys stay sorted, then hands it to
 * the shared getRequestMap(TreeMap, Map, String). That method signs the map, sets ol, drops
 * signTn, and stores the fields under "param", either AES-encrypted or as a plain map, with the
 * RSA-encrypted key under "key". The builders read shared static state from PayWomen (mOl,
 * getSignTn, mid) and from GlobalNames (isEncrypt, publicKey), so those must be set before any
 * request is built.
 */
package com.fenbetor.ylzpayment.sdk.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.fenbetor.ylzpayment.sdk.pay.PayWomen;
import com.fenbetor.ylzpayment.sdk.util.aes.AES;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {

	/**
	 * 返回银行卡后4位
	 */
	public static String getSimpleBankCardNo(String bankCardNo) {
		String bCardNo = bankCardNo;
		// Null input, or input of four characters or fewer, is returned unchanged; "6222021234"
		// gives "1234".
		if (null != bCardNo && bCardNo.length() > 4) {
			bCardNo = bCardNo.substring(bCardNo.length() - 4, bCardNo.length());
		}
		return bCardNo;
	}

	/**
	 * 验证登录密码
	 * 
	 * @param password
	 * @return
	 */
	public static boolean validateLoginPwd(String password) {
		boolean isValid = false;
		try {
			// Only the length is checked here; which characters are allowed is checked separately
			// by validateLoginPwdChar.
			if (password != null && password.length() >= 6) {
				isValid = true;
			}
		} catch (Exception e) {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * 验证登录密码是否为英文、字母或者数字
	 * 
	 * @param txt
	 * @return
	 */
	public static boolean validateLoginPwdChar(String txt) {
		boolean isValid = false;
		try {
			// The string must be one or more letters, digits or underscores. Null input makes the
			// matcher throw inside the try, so it yields false.
			String strPatten = "[a-zA-Z0-9_]+";
			Pattern p = Pattern.compile(strPatten);
			Matcher m = p.matcher(txt);
			isValid = m.matches();
		} catch (Exception e) {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * 返回 service结果封装
	 * 
	 * @param entity
	 * @param errorcode
	 * @param message
	 * @return
	 */
	public static Map<String, Object> responMap(Map<Object, Object> entity, String errorcode,
			String message) {
		Map<String, Object> respon = new HashMap<String, Object>();
		respon.put("errorcode", errorcode);
		respon.put("message", message);
		respon.put("entity", entity);
		return respon;
	}

	/**
	 * 返回 service结果转Json
	 * 
	 * @param map
	 * @return
	 */
	public static String responStr(Map<String, Object> map) {
		Gson gson = new Gson();
		return gson.toJson(map);
	}

	public static String responStr(String errorcode, String message) {
		return responStr(responMap(null, errorcode, message));
	}

	public static Map<String, String> callBackMap(String type, String msg) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("msg", msg);
		return map;
	}

	/**
	 * 支付条件验证公共部分请求参数封装
	 * 
	 * @param map
	 * @param requestMap
	 * @param key
	 */
	public static void getRequestMap(TreeMap<String, String> map, Map<String, Object> requestMap,
			String key) {

		// The signature is taken before ol is overwritten and before signTn is removed. So signTn
		// is covered by the signature but never sent, and ol is signed only when the caller
		// already put it in the map.
		map.put("sign", MD5Utils.getMD5String(RSA.getContent(map))); // 获取签名
		map.put("ol", PayWomen.mOl);
		map.remove("signTn");
		// When encryption is on, "param" holds the map as AES-encrypted JSON under the caller's
		// key. Otherwise it holds the TreeMap itself.
		if (GlobalNames.isEncrypt) {
			requestMap.put("param", AES.encrypt(key, new Gson().toJson(map)));
		} else {
			requestMap.put("param", map);
		}
		// The same key is RSA-encrypted with the shared public key, so the receiver can recover it
		// to decrypt "param".
		requestMap.put("key", RSA.encrypt(key, GlobalNames.publicKey, "UTF-8"));
	}

	/**
	 * 获取支付校验条件请求参数
	 * 
	 * @param map
	 * @param serviceName
	 * @param key
	 * @return
	 */
	public static Map<String, Object> getRequestMap(Map<String, String> map, String serviceName,
			String key) {

		// Builds the fields common to all payment checks, then adds fields for the given service
		// name. Some branches remove entries from the caller's map, so the caller's map is changed
		// as a side effect. An unknown service name gets only the common fields.
		Map<String, Object> requestMap = new HashMap<String, Object>();
		TreeMap<String, String> param = new TreeMap<String, String>();

		param.put("mId", map.get("mId"));
		param.put("service", serviceName);
		param.put("ol", PayWomen.mOl);
		param.put("outTradeNo", map.get("outTradeNo"));
		param.put("flagTime", map.get("flagTime"));
		param.put("signTn", PayWomen.getSignTn);

		if ("pay".equals(serviceName)) {
			param.put("accountPwd", map.get("accountPwd"));
			map.remove("accountPwd");

		} else if ("quickPayTradeSMS".equals(serviceName)) {
			// The single totalFee value fills both totalAmt and tranAmt.
			param.put("totalAmt", map.get("totalFee"));
			param.put("tranAmt", map.get("totalFee"));
			param.put("tradeOrderFormNo", map.get("orderFormNo"));
			param.put("openId", map.get("openId"));
			param.put("accountPwd", map.get("accountPwd"));
			// A non-empty bankCardId selects an already stored card. Otherwise the full card
			// holder details are sent, read under the bc_* key names.
			if (map.get("bankCardId") != null && !"".equals(map.get("bankCardId"))) {
				param.put("bankCardId", map.get("bankCardId"));
				map.remove("bankCardId");
			} else {
				param.put("bankHolderIdNo", map.get(GlobalNames.bc_accountIdno));
				param.put("bankHolderName", map.get(GlobalNames.bc_accountName));
				param.put("bankCardNo", map.get(GlobalNames.bc_accountNo));
				param.put("bankPhoneNo", map.get(GlobalNames.bc_accountPhone));
				param.put("bankType", map.get("bankType"));
			}
			map.remove("accountPwd");

		} else if ("quickPayTradeRecharge".equals(serviceName)) {
			param.put("orderFormNo", map.get("bankOrderFormNo"));
			param.put("validCode", map.get("validCode"));
			param.put("openId", map.get("openId"));
			param.put("accountPwd", map.get("accountPwd"));
			map.remove("bankOrderFormNo");
			map.remove("validCode");

		} else if ("queryPayPassword".equals(serviceName)) {
			param.put("openId", map.get("openId"));
			param.put("accountPwd", map.get("accountPwd"));
			map.remove("accountPwd");
		}

		getRequestMap(param, requestMap, key);
		// After signing, every field, including sign and ol but not signTn, is also copied to the
		// top level beside "param" and "key". This happens even when "param" holds the encrypted
		// form.
		requestMap.putAll(param);

		return requestMap;
	}

	/**
	 * 绑定银行卡
	 * 
	 * @param map
	 * @param serviceName
	 * @param key
	 * @return
	 */
	public static Map<String, Object> getRequestBindMap(Map<String, String> map,
			String serviceName, String key) {

		Map<String, Object> requestMap = new HashMap<String, Object>();
		TreeMap<String, String> param = new TreeMap<String, String>();

		// The merchant id comes from PayWomen.mid, not from the caller's map, and ol is not set
		// before signing.
		param.put("mId", PayWomen.mid);
		param.put("service", serviceName);
		param.put("idType", map.get("idType"));
		param.put("cardType", map.get("cardType"));
		param.put("cardNo", map.get("cardNo"));
		param.put("userName", map.get("userName"));
		param.put("idNo", map.get("idNo"));
		param.put("mobilePhone", map.get("mobilePhone"));
		param.put("signTn", PayWomen.getSignTn);
		param.put("verCode", map.get("verCode"));
		param.put("userPwd", map.get("userPwd"));
		getRequestMap(param, requestMap, key);
		return requestMap;
	}

	/**
	 * 开通支付功能
	 * 
	 * @param map
	 * @param serviceName
	 * @param key
	 * @return
	 */
	public static Map<String, Object> getRequestPayRightMap(Map<String, String> map,
			String serviceName, String key) {
		Map<String, Object> requestMap = new HashMap<String, Object>();
		TreeMap<String, String> param = new TreeMap<String, String>();
		param.put("mId", map.get("mId"));
		param.put("service", serviceName);
		param.put("ol", PayWomen.mOl);
		param.put("openId", map.get("openId"));
		param.put("idType", map.get("idType"));
		param.put("cardType", map.get("cardType"));
		param.put("cardNo", map.get("cardNo"));
		param.put("userName", map.get("userName"));
		param.put("idNo", map.get("idNo"));
		param.put("bankHolderIdNo", map.get(GlobalNames.bc_accountIdno));
		param.put("bankHolderName", map.get(GlobalNames.bc_accountName));
		param.put("bankCardNo", map.get(GlobalNames.bc_accountNo));
		param.put("bankPhoneNo", map.get(GlobalNames.bc_accountPhone));
		param.put("bankType", map.get("bankType"));
		param.put("orderFormNo", map.get("orderFormNo"));
		param.put("nPwd", map.get("nPwd"));
		param.put("validCode", map.get("validCode"));
		param.put("signTn", PayWomen.getSignTn);
		getRequestMap(param, requestMap, key);
		return requestMap;
	}

	/**
	 * Sends only mId, bankCardNo and service; no signTn is added before signing.
	 */
	public static Map<String, Object> getRequestBankTypeByBankCardMap(Map<String, String> map,
			String serviceName, String key) {
		Map<String, Object> requestMap = new HashMap<String, Object>();
		TreeMap<String, String> param = new TreeMap<String, String>();
		param.put("mId", map.get("mId"));
		param.put("bankCardNo", map.get("bankCardNo"));
		param.put("service", serviceName);
		getRequestMap(param, requestMap, key);
		return requestMap;
	}

	public static String getOlStr(String businessKey) {
		// An empty or null key gives "". Otherwise the result is the key, then a 17-digit
		// timestamp down to milliseconds, then two random characters, so it is 19 characters
		// longer than the key.
		String ol = "";
		if (!TextUtils.isEmpty(businessKey)) {
			ol = businessKey
					+ new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())
					+ RandomStrUtil.getRandomString(2);
		}
		return ol;
	}

	/**
	 * 现货市场将不显示小数位的金额显示为有两位小数的金额 如 11.2 格式化为 11.20
	 * 
	 * @param amt
	 */
	public static String formatAmountBySpot(String amt) {
		// The literal text "null" counts as no value and is returned as it is.
		if (amt != null && !"null".equals(amt) && !"".equals(amt)) {
			String[] arrAmount = amt.split("[.]");
			if (arrAmount != null && arrAmount.length > 1) {
				// The fraction is padded and then cut to two digits: "11.2" gives "11.20", and
				// "11.256" gives "11.25", which is a cut, not a rounding. Input with no dot, such
				// as "11", gives "11.00".
				arrAmount[1] = ((arrAmount[1] + "00").substring(0, 2));
				amt = arrAmount[0] + "." + arrAmount[1];
			} else {
				amt += ".00";
			}
		}
		return amt;
	}

	public static boolean validatePhone(String txt) {
		boolean isValid = false;
		try {
			// Accepts exactly 11 digits that start with 1 followed by a digit from 3 to 8.
			String strPatten = "1[3-8]\\d{9}";
			Pattern p = Pattern.compile(strPatten);
			Matcher m = p.matcher(txt);
			isValid = m.matches();
		} catch (Exception e) {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * 检验银行卡号的格式的合法性 true合法； false非法
	 * 
	 * @param bankCardNo
	 *            String,银行卡号的字符串
	 * @return
	 */
	public static boolean checkBankCard(String bankCardNo) {
		if (TextUtils.isEmpty(bankCardNo)) {
			return false;
		}
		// The last character is treated as the check digit and the rest as the payload. A
		// one-character input leaves an empty payload, which returns 'N' and so false.
		char bit = getBankCardCheckCode(bankCardNo.substring(0,
				bankCardNo.length() - 1));
		if (bit == 'N') {
			return false;
		}
		return bankCardNo.charAt(bankCardNo.length() - 1) == bit;
	}

	/**
	 * 获取银行卡校验位
	 * 
	 * @param nonCheckCodeCardId
	 * @return
	 */
	public static char getBankCardCheckCode(String nonCheckCodeCardId) {
		if (nonCheckCodeCardId == null
				|| nonCheckCodeCardId.trim().length() == 0
				|| !nonCheckCodeCardId.matches("\\d+")) {
			// 如果传的不是数据返回N
			return 'N';
		}
		char[] chs = nonCheckCodeCardId.trim().toCharArray();
		int luhmSum = 0;
		// The digits are walked from the right. Positions with an even j are doubled, because they
		// sit second from the right once the check digit is appended. For payload "7992739871" the
		// sum is 67, so the check digit is 10 - 7 = 3.
		for (int i = chs.length - 1, j = 0; i >= 0; i--, j++) {
			int k = chs[i] - '0';
			if (j % 2 == 0) {
				k *= 2;
				// This adds the two digits of the doubled value, so 8 doubled to 16 counts as 7.
				k = k / 10 + k % 10;
			}
			luhmSum += k;
		}
		// A sum that is already a multiple of 10 gives '0'. Otherwise the digit needed to reach
		// the next multiple of 10 is returned.
		return (luhmSum % 10 == 0) ? '0' : (char) ((10 - luhmSum % 10) + '0');
	}

	/**
	 * 长度超过限制时显示开始3位和结束3位，否则只显示首尾各1位，中间使用星号代替
	 * 
	 * @param number
	 *            String
	 * @param limitLength
	 *            int 长度限制 如：123456789
	 *            调用displayByAsterisk(number,3)返回123*******789
	 *            调用displayByAsterisk(number,9)返回1**********9
	 * @return String
	 */
	public static String displayByAsterisk(String number, int limitLength) {
		if (!TextUtils.isEmpty(number)) {
			// limitLength only chooses the branch. The long form always shows three characters at
			// each end, so "123456789" with limit 5 gives "123*******789". It needs at least three
			// characters.
			if (number.length() > limitLength) {
				number = number.substring(0, 3) + "*******" + number.substring(number.length() - 3, number.length());
 			} else {
				// For lengths up to the limit, a fixed ten asterisks sit between the first and
				// last character, whatever the length.
				number = number.charAt(0) + "**********" + number.charAt(number.length() - 1);
			}
		}
		return number;
	}

	/**
	 * With the default limit of 5, strings of six or more characters show three characters at each
	 * end.
	 */
	public static String displayByAsterisk(String number) {
		return displayByAsterisk(number, 5);
	}

	/**
	 * 验证支付密码
	 * 
	 * @param password
	 * @return
	 */
	public static boolean validateTranPwd(String password) {
		boolean isValid = false;
		try {
			// The password must be exactly six digits; null fails the length check.
			if (password != null && password.length() == 6) {
				String strPatten = "[0-9]{6}";
				Pattern p = Pattern.compile(strPatten);
				Matcher m = p.matcher(password);
				isValid = m.matches();
			}
		} catch (Exception e) {
			isValid = false;
		}
		return isValid;
	}
}
