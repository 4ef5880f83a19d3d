/*
 * Holds one medicine request and the pharmacies' replies to it, read-only after it is built from
 * the response. It has getters only; nothing here splits imgUrls or checks the reply count against
 * the list.
 */
package com.fenbetor.egodrug.purchaser.model;

import java.util.List;

/**
 * A "find this medicine for me" request with the pharmacies' replies.
 */
public class FindMedicineModel {

	/**
	 * Primitive long, so a missing id reads as 0.
	 */
	private long userMedicineDemandId; // 求购编号
	private String medicineName;
	private String specification;
	private String manufacturerName;
	private String remark;
	private String imgUrls; // 图片地址，以;分隔
	private String createDate;
	/**
	 * Kept apart from the reply list; nothing here keeps it equal to the list's size.
	 */
	private int drugstoreInfoReplyCount; // 回复药店数
	/**
	 * Null when the response carries no list, because nothing initialises the field.
	 */
	private List<FindMedicineReplyModel> cusUserMedicineDemandOfferDTOList; // 药店回复

	public long getUserMedicineDemandId() {
		return userMedicineDemandId;
	}

	public String getMedicineName() {
		return medicineName;
	}

	public String getSpecification() {
		return specification;
	}

	public String getManufacturerName() {
		return manufacturerName;
	}

	public String getRemark() {
		return remark;
	}

	public String getImgUrls() {
		return imgUrls;
	}

	public String getCreateDate() {
		return createDate;
	}

	public int getDrugstoreInfoReplyCount() {
		return drugstoreInfoReplyCount;
	}

	public List<FindMedicineReplyModel> getCusUserMedicineDemandOfferDTOList() {
		return cusUserMedicineDemandOfferDTOList;
	}

}
