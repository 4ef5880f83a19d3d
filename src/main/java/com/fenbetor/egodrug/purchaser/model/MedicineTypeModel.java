/*
 * Serializable node of a medicine category tree, holding an id, code, name, parent id, image URL
 * and a custom class key; the accessors store and return values unchanged.
 */
package com.fenbetor.egodrug.purchaser.model;

import java.io.Serializable;

public class MedicineTypeModel implements Serializable {

	/**
	 * A fixed version id keeps serialized instances readable across recompiles, as long as the
	 * changes are compatible.
	 */
	private static final long serialVersionUID = 2076892588937664528L;
	/**
	 * 药品类型id
	 */
	private Long medicineClassId;
	/**
	 * 药品类型code
	 */
	private String medicineClassCode;
	/**
	 * 药品类型名称
	 */
	private String medicineClassName;
	/**
	 * 父节点id
	 */
	private Long parentId;
	private String imgUrl;
	/**
	 * 自定义类型表主键
	 */
	private Long shopMedicineCustomClassId;

	/**
	 * Ids are boxed Long, so null can mark a missing id.
	 */
	public Long getMedicineClassId() {
		return medicineClassId;
	}

	public void setMedicineClassId(Long medicineClassId) {
		this.medicineClassId = medicineClassId;
	}

	public String getMedicineClassCode() {
		return medicineClassCode;
	}

	public void setMedicineClassCode(String medicineClassCode) {
		this.medicineClassCode = medicineClassCode;
	}

	public String getMedicineClassName() {
		return medicineClassName;
	}

	public void setMedicineClassName(String medicineClassName) {
		this.medicineClassName = medicineClassName;
	}

	/**
	 * Nothing here checks that parentId names an existing class or that the links form no cycle.
	 */
	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public Long getShopMedicineCustomClassId() {
		return shopMedicineCustomClassId;
	}

	public void setShopMedicineCustomClassId(Long shopMedicineCustomClassId) {
		this.shopMedicineCustomClassId = shopMedicineCustomClassId;
	}

}
