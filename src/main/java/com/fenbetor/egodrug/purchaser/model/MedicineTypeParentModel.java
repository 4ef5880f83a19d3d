/*
 * Pairs one MedicineTypeModel with a list of child types, giving a single parent-to-children
 * level; both are null until set and are stored as given.
 */
package com.fenbetor.egodrug.purchaser.model;

import java.util.List;

public class MedicineTypeParentModel {
	private MedicineTypeModel data;
	private List<MedicineTypeModel> childTypeList;

	public MedicineTypeModel getData() {
		return data;
	}

	public void setData(MedicineTypeModel data) {
		this.data = data;
	}

	public List<MedicineTypeModel> getChildTypeList() {
		return childTypeList;
	}

	public void setChildTypeList(List<MedicineTypeModel> childTypeList) {
		this.childTypeList = childTypeList;
	}

}
