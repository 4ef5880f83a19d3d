/*
 * Carries an order-query reply: the error code and message at the top level, and the trade bill
 * nested one level down, so callers reach it through getEntity().getTradeBill().
 */
package com.fenbetor.ylzpayment.sdk.pay.bean;

import java.io.Serializable;

/**
 * 订单查询 reply: errorcode, message and the trade bill, handed on whole.
 */
public class OrderBillPro implements Serializable {
	private String errorcode;
	private String message;
	private Entity entity;

	public String getErrorcode() {
		return errorcode;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * entity has no initializer and no setter here, so it stays null unless filled from outside;
	 * check it before calling getTradeBill().
	 */
	public Entity getEntity() {
		return entity;
	}

	public static class Entity implements Serializable {
		private TradeBill tradeBill;

		public TradeBill getTradeBill() {
			return tradeBill;
		}
	}

	public static class TradeBill implements Serializable {
	}
}
