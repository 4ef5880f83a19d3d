/*
 * Holds one product class of a vending machine; check is screen state that a list toggles, and it
 * starts false.
 */
package com.fenbetor.egodrug.purchaser.model;

/**
 * A product class of a vending machine.
 */
public class SellMachineTypeModel {

	private long productClassId;
	private long drugstoreInfoId;
	private String productClassName;
	/**
	 * Not sent by the back end, so every class starts unchecked.
	 */
	private boolean check; // 界面选中状态

	public long getProductClassId() {
		return productClassId;
	}

	public long getDrugstoreInfoId() {
		return drugstoreInfoId;
	}

	public String getProductClassName() {
		return productClassName;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

}
