/*
 * Holds the detail of one prescription: an OutpatientInfo with its hospital-side information, a
 * list of MedicineInfoBean items, and header fields such as code, dates, validity and status. Java
 * serialization of an instance also writes outpatientDTO and every element of the list, so each of
 * them must be Serializable for writeObject to succeed. The fields are plain values, and nothing
 * here keeps them in step with the copies in outpatientDTO.
 */
package com.fenbetor.egodrug.purchaser.model;

import java.io.Serializable;
import java.util.List;

public class PrescriptionDetailModel implements Serializable {
	private static final long serialVersionUID = -1693986556812765645L;
	/**
	 * outpatientDTO has its own hospName and prescriptionDate. Setting one copy does not change
	 * the other.
	 */
	private OutpatientInfo outpatientDTO ;	//处方院内信息
	private List<MedicineInfoBean> outpatientMedicineList; //处方列表	
//  处方/药品项目属性字段
	private long prescriptionInfoId	;	//	处方信息ID
	private String prescriptionCode	;	//	处方编号	
	private String statusName	;//处方状态描述		
	private String prescriptionDate	;//处方日期		
	private String icdDesc	;//处方描述		
	/**
	 * validDate is stored as given and is not computed here from prescriptionDate plus validDays.
	 */
	private int validDays	;//处方有效周期		
	/**
	 * An int that is never set reads as 0, which is neither of the two documented values, so a
	 * missing value can be told apart from an explicit one.
	 */
	private int isValid	;//是否有效 1 有效 2无效		
	private String hospName	;//医院名称		
	private String validDate	;//有效期至		
	/**
	 * As a primitive int, an absent status reads as 0, unlike OutpatientInfo's nullable Integer
	 * statusCode.
	 */
	private int statusCode	;//处方状态	
	public long getPrescriptionInfoId() {
		return prescriptionInfoId;
	}
	public void setPrescriptionInfoId(long prescriptionInfoId) {
		this.prescriptionInfoId = prescriptionInfoId;
	}
	public String getPrescriptionCode() {
		return prescriptionCode;
	}
	public void setPrescriptionCode(String prescriptionCode) {
		this.prescriptionCode = prescriptionCode;
	}
	public String getStatusName() {
		return statusName;
	}
	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}
	public String getPrescriptionDate() {
		return prescriptionDate;
	}
	public void setPrescriptionDate(String prescriptionDate) {
		this.prescriptionDate = prescriptionDate;
	}
	public String getIcdDesc() {
		return icdDesc;
	}
	public void setIcdDesc(String icdDesc) {
		this.icdDesc = icdDesc;
	}
	
	public String getHospName() {
		return hospName;
	}
	public void setHospName(String hospName) {
		this.hospName = hospName;
	}
	public String getValidDate() {
		return validDate;
	}
	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}
	public OutpatientInfo getOutpatientDTO() {
		return outpatientDTO;
	}
	public void setOutpatientDTO(OutpatientInfo outpatientDTO) {
		this.outpatientDTO = outpatientDTO;
	}
	public List<MedicineInfoBean> getOutpatientMedicineList() {
		return outpatientMedicineList;
	}
	public void setOutpatientMedicineList(
			List<MedicineInfoBean> outpatientMedicineList) {
		this.outpatientMedicineList = outpatientMedicineList;
	}
	public int getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	public int getValidDays() {
		return validDays;
	}
	public void setValidDays(int validDays) {
		this.validDays = validDays;
	}
	public int getIsValid() {
		return isValid;
	}
	public void setIsValid(int isValid) {
		this.isValid = isValid;
	}
		
}
