/*
 * A serializable record of one clinic visit or registration, with department, dates, ids, fees,
 * patient and hospital details. Every field is a String, including fees and counts, so any
 * arithmetic or date handling falls to the caller after parsing. The fields are public and also
 * have bean-style accessors, so code can write them either directly or through the setters. The
 * toString method prints every instance field in a bracketed list.
 */
package com.fenbetor.egodrug.purchaser.model;

import java.io.Serializable;

public class QueryPharmacy implements Serializable{
	/**
	 * Pins the serialized form's version. Altering it makes previously serialized instances fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = -761020941045748642L;
	/**科室名称*/
	public String deptName;
	/**清算日期*/
	public String clearingDate;
	/**检测次数*/
	public String visitNum;
	/**就诊日期*/
	public String regDate;
	/**就诊编号*/
	public String regCode;
	/**医保身份id*/
	public String medicareId;
	/**健康卡号*/
	public String ssid;
	/**就诊id*/
	public String userid;
	/**就诊时间*/
	public String regTime;
	/**医院名称*/
	public String hospName;
	/**挂号费*/
	public String regFee;
	/**总费用*/
	public String totalFee;
	/**性别名称*/
	public String sexName;
	/**下级科室名称*/
	public String subcenterName;
	/**姓名*/
	public String name;
	/**医院级别*/
	public String hospLevelName;
	/**医生姓名*/
	public String cashierName;
	/**
	 * Lists every instance field as name=value inside square brackets, without quoting strings, so
	 * a null and the text "null" print the same way.
	 */
	@Override
	public String toString() {
		return "QueryPharmacy [deptName=" + deptName + ", clearingDate="
				+ clearingDate + ", visitNum=" + visitNum + ", regDate="
				+ regDate + ", regCode=" + regCode + ", medicareId="
				+ medicareId + ", ssid=" + ssid + ", userid=" + userid
				+ ", regTime=" + regTime + ", hospName=" + hospName
				+ ", regFee=" + regFee + ", totalFee=" + totalFee
				+ ", sexName=" + sexName + ", subcenterName=" + subcenterName
				+ ", name=" + name + ", hospLevelName=" + hospLevelName
				+ ", cashierName=" + cashierName + "]";
	}
	public String getDeptName() {
		return deptName;
	}
	/**
	 * The setters do no checks. Since the fields are public, direct assignments bypass them
	 * anyway, so nothing here can enforce a format.
	 */
	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
	public String getClearingDate() {
		return clearingDate;
	}
	public void setClearingDate(String clearingDate) {
		this.clearingDate = clearingDate;
	}
	/**
	 * The visit count is text. For example, a value of "3" must be parsed before it can be
	 * compared or added.
	 */
	public String getVisitNum() {
		return visitNum;
	}
	public void setVisitNum(String visitNum) {
		this.visitNum = visitNum;
	}
	public String getRegDate() {
		return regDate;
	}
	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}
	public String getRegCode() {
		return regCode;
	}
	public void setRegCode(String regCode) {
		this.regCode = regCode;
	}
	public String getMedicareId() {
		return medicareId;
	}
	public void setMedicareId(String medicareId) {
		this.medicareId = medicareId;
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getRegTime() {
		return regTime;
	}
	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}
	public String getHospName() {
		return hospName;
	}
	public void setHospName(String hospName) {
		this.hospName = hospName;
	}
	/**
	 * The fees are strings such as "12.50". Summing regFee into totalFee or checking them against
	 * each other needs parsing, and a non-numeric value fails only at that point.
	 */
	public String getRegFee() {
		return regFee;
	}
	public void setRegFee(String regFee) {
		this.regFee = regFee;
	}
	public String getTotalFee() {
		return totalFee;
	}
	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}
	public String getSexName() {
		return sexName;
	}
	public void setSexName(String sexName) {
		this.sexName = sexName;
	}
	public String getSubcenterName() {
		return subcenterName;
	}
	public void setSubcenterName(String subcenterName) {
		this.subcenterName = subcenterName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getHospLevelName() {
		return hospLevelName;
	}
	public void setHospLevelName(String hospLevelName) {
		this.hospLevelName = hospLevelName;
	}
	public String getCashierName() {
		return cashierName;
	}
	public void setCashierName(String cashierName) {
		this.cashierName = cashierName;
	}
	/**
	 * A static accessor that autoboxes the primitive serialVersionUID constant into a Long.
	 */
	public static Long getSerialversionuid() {
		return serialVersionUID;
	}
}
