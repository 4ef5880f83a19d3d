package com.fenbetor.ylzpayment.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号校验: 15 digits, or 17 digits and a check character (0-9 or X), a real province code, a
 * real birth date not in the future, and for 18 characters the ISO 7064 MOD 11-2 check character.
 */
public class IdnoUtil {
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK_CODES = "10X98765432";
	private static final String PROVINCES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,91,";

	/**
	 * "" for a valid number, else what is wrong with it.
	 */
	public static String IDCardValidate(String idNo) throws ParseException {
		if (idNo == null || (idNo.length() != 15 && idNo.length() != 18)) {
			return "身份证号码长度应该为15位或18位";
		}
		String id = idNo.toUpperCase();
		String body = id.length() == 18 ? id.substring(0, 17) : id;
		if (!body.matches("\\d+") || (id.length() == 18 && !id.substring(17).matches("[0-9X]"))) {
			return "身份证号码除最后一位外都应为数字";
		}
		String birth = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		Date date;
		try {
			date = format.parse(birth);
		} catch (ParseException e) {
			return "身份证生日无效";
		}
		if (date.after(new Date()) || Integer.parseInt(birth.substring(0, 4)) < 1900) {
			return "身份证生日不在有效范围";
		}
		if (!PROVINCES.contains("," + id.substring(0, 2) + ",")) {
			return "身份证地区编码错误";
		}
		if (id.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (body.charAt(i) - '0') * WEIGHTS[i];
			}
			if (CHECK_CODES.charAt(sum % 11) != id.charAt(17)) {
				return "身份证无效，不是合法的身份证号码";
			}
		}
		return "";
	}
}
