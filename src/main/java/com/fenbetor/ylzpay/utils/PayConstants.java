package com.fenbetor.ylzpay.utils;

/**
 * 支付常量
 */
public class PayConstants {
	/** The WeChat app id of the last WeChat payment; WxPayEntry registers with it. */
	public static String wx_appid;
}
