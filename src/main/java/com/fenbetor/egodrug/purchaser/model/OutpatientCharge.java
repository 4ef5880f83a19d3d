/*
 * Serializable record of one outpatient charge: patient and hospital names, a visit count, dates
 * as Strings and fee amounts as BigDecimal. Fields are private, with all getters listed first and
 * setters after, each storing or returning the value unchanged; toString prints every field.
 * Nothing computes or checks a fee, so fund, account and cash payments relate to each other only
 * as callers set them.
 */
package com.fenbetor.egodrug.purchaser.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 门诊费用
 */
public class OutpatientCharge implements Serializable {
	/**
	 * 病患用户姓名
	 */
	private String name;
	/**
	 * 医院级别
	 */
	private String hospLevelName;
	/**
	 * 就诊次数
	 */
	private int visitNum;
	/**
	 * 报销费用
	 */
	private BigDecimal reimburseFee;
	/**
	 * 特门标志
	 */
	private String isSpecialOutName;
	private String ssid;
	/**
	 * 医院名称
	 */
	private String hospName;
	/**
	 * 收费发生时间
	 */
	private String chargeTime;
	/**
	 * 收费员姓名
	 */
	private String cashierName;
	/**
	 * 基金支付费用
	 */
	private BigDecimal fundPaymentFee;
	/**
	 * 医保ID
	 */
	private String medicareId;
	/**
	 * 门诊号
	 */
	private String regCode;
	/**
	 * 收费发生日期
	 */
	private String chargeDate;
	/**
	 * 公费病种名称
	 */
	private String illnessName;
	/**
	 * 现金支付费用
	 */
	private BigDecimal cashPaymentFee;
	/**
	 * 结算发生日期
	 */
	private String clearingDate;
	/**
	 * 门诊费用ID
	 */
	private String outpatientChargeId;
	/**
	 * 处方药品数量
	 */
	private BigDecimal medicineNum;
	/**
	 * 科室名称
	 */
	private String deptName;
	/**
	 * 帐户支付费用
	 */
	private BigDecimal accountPaymentFee;
	/**
	 * 特门病种名称
	 */
	private String isSpecialDiseaseName;
	/**
	 * 健康帐户余额
	 */
	private String healthAccountBalance;
	
	
	/**
	 * The balance is a String while the fee fields are BigDecimal, so arithmetic with it needs
	 * parsing first.
	 */
	public String getHealthAccountBalance() {
		return healthAccountBalance;
	}

	public void setHealthAccountBalance(String healthAccountBalance) {
		this.healthAccountBalance = healthAccountBalance;
	}

	public String getName() {
		return name;
	}
	
	public String getHospLevelName() {
		return hospLevelName;
	}

	/**
	 * visitNum is a primitive int and reads 0 when unset; the BigDecimal fields read null instead.
	 */
	public int getVisitNum() {
		return visitNum;
	}

	public BigDecimal getReimburseFee() {
		return reimburseFee;
	}

	public String getIsSpecialOutName() {
		return isSpecialOutName;
	}

	public String getSsid() {
		return ssid;
	}

	public String getHospName() {
		return hospName;
	}

	public String getChargeTime() {
		return chargeTime;
	}

	public String getCashierName() {
		return cashierName;
	}

	/**
	 * medicareId and regCode are Strings held unchanged, and no format is checked.
	 */
	public String getMedicareId() {
		return medicareId;
	}

	public String getRegCode() {
		return regCode;
	}

	/**
	 * chargeDate, chargeTime and clearingDate are separate Strings, neither parsed nor ordered
	 * against each other.
	 */
	public String getChargeDate() {
		return chargeDate;
	}

	public String getIllnessName() {
		return illnessName;
	}

	/**
	 * No check ties cashPaymentFee, fundPaymentFee and accountPaymentFee to reimburseFee or to any
	 * total.
	 */
	public BigDecimal getCashPaymentFee() {
		return cashPaymentFee;
	}

	public String getClearingDate() {
		return clearingDate;
	}

	/**
	 * This id is a String, so a missing one is null and no numeric order applies.
	 */
	public String getOutpatientChargeId() {
		return outpatientChargeId;
	}

	/**
	 * The medicine count is a BigDecimal, so it can hold fractional quantities.
	 */
	public BigDecimal getMedicineNum() {
		return medicineNum;
	}

	public String getDeptName() {
		return deptName;
	}

	public BigDecimal getAccountPaymentFee() {
		return accountPaymentFee;
	}

	public String getIsSpecialDiseaseName() {
		return isSpecialDiseaseName;
	}

	
	public BigDecimal getFundPaymentFee() {
		return fundPaymentFee;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHospLevelName(String hospLevelName) {
		this.hospLevelName = hospLevelName;
	}

	public void setVisitNum(int visitNum) {
		this.visitNum = visitNum;
	}

	/**
	 * Setters store the given BigDecimal reference; BigDecimal is immutable, so sharing it has no
	 * side effects.
	 */
	public void setReimburseFee(BigDecimal reimburseFee) {
		this.reimburseFee = reimburseFee;
	}

	public void setIsSpecialOutName(String isSpecialOutName) {
		this.isSpecialOutName = isSpecialOutName;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public void setHospName(String hospName) {
		this.hospName = hospName;
	}

	public void setChargeTime(String chargeTime) {
		this.chargeTime = chargeTime;
	}

	public void setCashierName(String cashierName) {
		this.cashierName = cashierName;
	}

	public void setMedicareId(String medicareId) {
		this.medicareId = medicareId;
	}

	public void setRegCode(String regCode) {
		this.regCode = regCode;
	}

	public void setChargeDate(String chargeDate) {
		this.chargeDate = chargeDate;
	}

	public void setIllnessName(String illnessName) {
		this.illnessName = illnessName;
	}

	public void setCashPaymentFee(BigDecimal cashPaymentFee) {
		this.cashPaymentFee = cashPaymentFee;
	}

	public void setClearingDate(String clearingDate) {
		this.clearingDate = clearingDate;
	}

	public void setOutpatientChargeId(String outpatientChargeId) {
		this.outpatientChargeId = outpatientChargeId;
	}

	public void setMedicineNum(BigDecimal medicineNum) {
		this.medicineNum = medicineNum;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public void setAccountPaymentFee(BigDecimal accountPaymentFee) {
		this.accountPaymentFee = accountPaymentFee;
	}

	public void setIsSpecialDiseaseName(String isSpecialDiseaseName) {
		this.isSpecialDiseaseName = isSpecialDiseaseName;
	}

	public void setFundPaymentFee(BigDecimal fundPaymentFee) {
		this.fundPaymentFee = fundPaymentFee;
	}

	/**
	 * Overrides Object.toString to print every field as name=value inside brackets, with
	 * healthAccountBalance last. A field added to the class appears in the output only if it is
	 * added here too.
	 */
	@Override
	public String toString() {
		// String concatenation prints null fields as the word null and prints BigDecimal values
		// through their toString, so a fee of 12.50 shows as reimburseFee=12.50.
		return "OutpatientCharge [name=" + name + ", hospLevelName="
				+ hospLevelName + ", visitNum=" + visitNum + ", reimburseFee="
				+ reimburseFee + ", isSpecialOutName=" + isSpecialOutName
				+ ", ssid=" + ssid + ", hospName=" + hospName + ", chargeTime="
				+ chargeTime + ", cashierName=" + cashierName
				+ ", fundPaymentFee=" + fundPaymentFee + ", medicareId="
				+ medicareId + ", regCode=" + regCode + ", chargeDate="
				+ chargeDate + ", illnessName=" + illnessName
				+ ", cashPaymentFee=" + cashPaymentFee + ", clearingDate="
				+ clearingDate + ", outpatientChargeId=" + outpatientChargeId
				+ ", medicineNum=" + medicineNum + ", deptName=" + deptName
				+ ", accountPaymentFee=" + accountPaymentFee
				+ ", isSpecialDiseaseName=" + isSpecialDiseaseName
				+ ", healthAccountBalance=" + healthAccountBalance + "]";
	}

	



}
