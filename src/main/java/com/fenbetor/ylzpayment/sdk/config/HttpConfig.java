package com.fenbetor.ylzpayment.sdk.config;

/**
 * Time-outs of the SDK's requests, in milliseconds.
 */
public class HttpConfig {
	public static int HTTP_CONNECTION_TIMEOUT = 15000;
	public static int HTTP_SO_TIMEOUT = 30000;
}
