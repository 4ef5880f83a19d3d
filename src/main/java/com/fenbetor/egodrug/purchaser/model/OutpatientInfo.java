/*
 * Holds the hospital-side information of one prescription or visit: ids, hospital, department,
 * doctor, condition, patient details, dates, status and shop-offer counts. Ids are primitive
 * longs, so an unset id reads as 0. The codes and counts are boxed Integers, so they read as null
 * until set. The class is Serializable and is embedded in PrescriptionDetailModel as its
 * outpatientDTO.
 */
package com.fenbetor.egodrug.purchaser.model;

import java.io.Serializable;

public class OutpatientInfo implements Serializable{
	
	/**
	 * Keeping this constant fixed lets saved or passed serialized forms keep deserializing after
	 * compatible field changes.
	 */
	private static final long serialVersionUID = -1693986585476265645L;
	
	// 处方列表的属性字段
	private long outpatientId;// 门诊ID	
	private long prescriptionInfoId;	//处方ID
	private String createDate;// 处方日期	
	private String hospName;// 医院名称	
	private String deptName;// 科室		
	private String icdName;// 适应症（病症）		
	/**
	 * regCode is a long here but a String in the charge and history classes. Converting with
	 * Long.parseLong drops leading zeros, so "0012" becomes 12, and it throws on non-digit text.
	 */
	private long regCode;// 就诊标识 	
	private String doctorName;//医生

	/**
	 * shopNum and shopOfferNum are Integer, so they are null when absent. Unboxing a null into an
	 * int throws NullPointerException, so check before doing arithmetic such as shopNum -
	 * shopOfferNum.
	 */
	private Integer shopNum;// 选药门店数	
	private Integer shopOfferNum;// 门店报价数		
	private String doctorTitleName;//医生职称
	/**
	 * Age is kept as text, so it can hold whatever form the source sends; parse it before
	 * comparing ages numerically.
	 */
	private String age;
	private String sexName;
	private String icdDesc;
	private String name;
	private String prescriptionDate; 
	private String seeOrgCode;
	private String seeOrgName ;
	
	
	public String getPrescriptionDate() {
		return prescriptionDate;
	}
	public void setPrescriptionDate(String prescriptionDate) {
		this.prescriptionDate = prescriptionDate;
	}
	public String getSeeOrgCode() {
		return seeOrgCode;
	}
	public void setSeeOrgCode(String seeOrgCode) {
		this.seeOrgCode = seeOrgCode;
	}
	public String getSeeOrgName() {
		return seeOrgName;
	}
	public void setSeeOrgName(String seeOrgName) {
		this.seeOrgName = seeOrgName;
	}
	/**
	 * seeDate, startDate, createDate and prescriptionDate are independent strings; none is derived
	 * from or checked against another.
	 */
	private String seeDate;

	
	private Integer consultationTypeCode;// 就诊时段		
	private String consultationTypeName;
	/**
	 * statusCode is a nullable Integer here, while PrescriptionDetailModel keeps its own
	 * statusCode as an int that defaults to 0.
	 */
	private Integer statusCode ;//处方状态		
	private String statusName;//处方状态名称		
	private String startDate;   //处方开始日期		
	private long userConsultationId;	//就诊流水号	
	
	/**
	 * userid is a primitive long, so an unset value reads as 0 rather than null.
	 */
	private long userid;	//用户ID	
	public void setUserConsultationId(long userConsultationId) {
		this.userConsultationId = userConsultationId;
	}
	public void setUserid(long userid) {
		this.userid = userid;
	}
	public void setConsultationTypeCode(Integer consultationTypeCode) {
		this.consultationTypeCode = consultationTypeCode;
	}
	public void setConsultationTypeName(String consultationTypeName) {
		this.consultationTypeName = consultationTypeName;
	}
	public void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}
	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public void setShopNum(Integer shopNum) {
		this.shopNum = shopNum;
	}
	public void setShopOfferNum(Integer shopOfferNum) {
		this.shopOfferNum = shopOfferNum;
	}
	public void setOutpatientId(long outpatientId) {
		this.outpatientId = outpatientId;
	}
	public void setPrescriptionInfoId(long prescriptionInfoId) {
		this.prescriptionInfoId = prescriptionInfoId;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public void setHospName(String hospName) {
		this.hospName = hospName;
	}
	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
	public void setIcdName(String icdName) {
		this.icdName = icdName;
	}
	public void setRegCode(long regCode) {
		this.regCode = regCode;
	}
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	public void setDoctorTitleName(String doctorTitleName) {
		this.doctorTitleName = doctorTitleName;
	}
	public void setSeeDate(String seeDate) {
		this.seeDate = seeDate;
	}
	
	public long getUserConsultationId() {
		return userConsultationId;
	}
	public String getSeeDate() {
		return seeDate;
	}
	public long getUserid() {
		return userid;
	}
	/**
	 * Returns null when no code was set, so assigning the result to an int throws
	 * NullPointerException.
	 */
	public Integer getConsultationTypeCode() {
		return consultationTypeCode;
	}
	public String getConsultationTypeName() {
		return consultationTypeName;
	}
	public Integer getStatusCode() {
		return statusCode;
	}
	public String getStatusName() {
		return statusName;
	}
	public String getStartDate() {
		return startDate;
	}
	public Integer getShopNum() {
		return shopNum;
	}
	public Integer getShopOfferNum() {
		return shopOfferNum;
	}
	
	public long getOutpatientId() {
		return outpatientId;
	}
	public long getPrescriptionInfoId() {
		return prescriptionInfoId;
	}
	public String getCreateDate() {
		return createDate;
	}
	public String getHospName() {
		return hospName;
	}
	public String getDeptName() {
		return deptName;
	}
	public String getIcdName() {
		return icdName;
	}
	public long getRegCode() {
		return regCode;
	}
	public String getDoctorName() {
		return doctorName;
	}
	public String getDoctorTitleName() {
		return doctorTitleName;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getSexName() {
		return sexName;
	}
	public void setSexName(String sexName) {
		this.sexName = sexName;
	}
	public String getIcdDesc() {
		return icdDesc;
	}
	public void setIcdDesc(String icdDesc) {
		this.icdDesc = icdDesc;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

}
