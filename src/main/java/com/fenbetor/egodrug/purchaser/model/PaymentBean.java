/*
 * Carries a single payment serial number string with plain get and set access.
 */
package com.fenbetor.egodrug.purchaser.model;

public class PaymentBean {
	private String paymentNo;// 支付流水号

	public String getPaymentNo() {
		return paymentNo;
	}

	public void setPaymentNo(String paymentNo) {
		this.paymentNo = paymentNo;
	}
}
