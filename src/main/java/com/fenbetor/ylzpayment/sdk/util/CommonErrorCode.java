/*
 * Client-side error codes, each mapped in errorMsg to its user-facing text. Together they cover
 * empty or malformed pay data, a bad server reply, network failure, user cancel and unknown
 * errors.
 */
package com.fenbetor.ylzpayment.sdk.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's own error codes (beside the server's), with their texts in errorMsg.
 */
public class CommonErrorCode {
	public static String payDataNull = "90001";
	public static String payDataTranfer = "90002";
	public static String payReturnDataError = "90003";
	public static String netError = "90004";
	public static String userCancel = "90005";
	public static String unknowError = "99999";

	/**
	 * The map is keyed by the code values read when the class loads. Because the fields are not
	 * final, reassigning one later leaves errorMsg keyed by the old code.
	 */
	public static Map<String, String> errorMsg = new HashMap<String, String>();

	static {
		errorMsg.put(payDataNull, "支付数据为空");
		errorMsg.put(payDataTranfer, "支付数据格式错误");
		errorMsg.put(payReturnDataError, "服务器返回数据错误");
		errorMsg.put(netError, "网络连接失败");
		errorMsg.put(userCancel, "用户取消");
		errorMsg.put(unknowError, "未知错误");
	}
}
