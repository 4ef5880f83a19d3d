package com.fenbetor.egodrug.purchaser.model;

import java.io.Serializable;

/**
 * One entry of an order's status history (orderStatuses of OrderInfoBean).
 */
public class OrderStatus implements Serializable {

	private static final long serialVersionUID = -3094615027413370652L;

	private int status; // 订单状态
	private String statusName;
	private String createDate;

	public int getStatus() {
		return status;
	}

	public String getStatusName() {
		return statusName;
	}

	public String getCreateDate() {
		return createDate;
	}

}
