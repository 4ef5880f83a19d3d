package com.fenbetor.egodrug.purchaser.model;

/**
 * A class inside a medicine zone; first-level classes have parentId 0.
 */
public class MedicineZoneChildModel {

	private long medicineZoneClassId;
	private long parentId; // 0为一级分类
	private String medicineZoneClassName;
	private boolean check; // 界面选中状态

	public long getMedicineZoneClassId() {
		return medicineZoneClassId;
	}

	public long getParentId() {
		return parentId;
	}

	public String getMedicineZoneClassName() {
		return medicineZoneClassName;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

}
