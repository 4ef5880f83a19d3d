package com.fenbetor.ylzpayment.sdk.exception;

/**
 * A request to the payment server failed (no connection, time-out, refused).
 */
public class YlzHttpException extends Exception {
	public YlzHttpException(String message) {
		super(message);
	}
}
