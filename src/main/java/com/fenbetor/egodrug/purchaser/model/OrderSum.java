package com.fenbetor.egodrug.purchaser.model;

/**
 * @功能：订单数量
 */
public class OrderSum {

	/**
	 * 订单状态，1待付款 2待配送 3配送中 4待取货 5已完成 6已取消 7退款
	 */
	private int status;
	/**
	 * 流程对应的数量
	 */
	private int statusNums;

	/**
	 * Status values follow the field note: 1 to 7. The default 0 matches none of them.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatusNums() {
		return statusNums;
	}

	public void setStatusNums(int statusNums) {
		this.statusNums = statusNums;
	}

}
