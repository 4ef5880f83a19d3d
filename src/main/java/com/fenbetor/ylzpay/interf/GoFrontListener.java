package com.fenbetor.ylzpay.interf;

/**
 * Told when a bank (UnionPay) page returns to the merchant's front page.
 */
public interface GoFrontListener {
	void goFront(boolean success);
}
