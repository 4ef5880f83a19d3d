/*
 * Holds one row of an outpatient payment history list: patient, hospital, department and cashier
 * names, dates and times kept as raw strings, and the amounts split by payment source as floats.
 * Apart from plain getters and setters, the only logic is the personal-account getter. It adds the
 * account and health-account amounts each time it is called, so its result follows whatever those
 * two fields hold at that moment.
 */
package com.fenbetor.egodrug.purchaser.model;

/**
 * 门诊缴费历史列表项实体
 *
 */
public class OutpatientChargeHistory {
	/**
	 * Amounts are binary floats, so sums and displayed values can carry rounding error; for
	 * example, 0.1f + 0.2f is not exactly 0.3f, so format to two decimals before showing them.
	 */
	private float accountPaymentFee;// 账户支付金额
	private float cashPaymentFee;// 现金支付金额
	private float fundPaymentFee;// 基金支付金额
	private float  healthyAccountPayment;//健康账户支付金额
	/**
	 * Date and time are kept as separate strings that nothing here parses or checks, so their
	 * format is whatever the source supplied.
	 */
	private String chargeDate;// 缴费日期
	private String chargeTime;// 缴费时间
	private String cashierName;// 收费员名称
	private String clearingDate;// 结算日期
	private String deptName;// 科室名称
	private String hospLevelName;// 医院等级名称
	private String hospName;// 医院名称
	private int medicineNum;// 用药数量
	private String name;// 病患姓名
	private String outpatientChargeId;// 门诊收费ID
	/**
	 * OutpatientDetail and OutpatientDrugCharge have regCode and ssid fields with the same names.
	 */
	private String regCode;// 就诊标识
	private float reimburseFee;// 报销金额
	private String ssid;// 病患编号
	private int visitNum;// 就诊序号
	private String medicareId;// 医保账号
	private String illnessName;// 病种名称
	private int personAccoutPayment;// 个人账户支付
	// 个人账户支付 = 账户支付金额 + 健康账户支付金额
	public float getPersonAccoutPayment() {
		// With accountPaymentFee 12.5 and healthyAccountPayment 3.0 this returns 15.5, computed
		// fresh on every call.
		return accountPaymentFee+healthyAccountPayment;
	}
	public void setPersonAccoutPayment(int personAccoutPayment) {
		this.personAccoutPayment = personAccoutPayment;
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
	public int getVisitNum() {
		return visitNum;
	}
	public void setVisitNum(int visitNum) {
		this.visitNum = visitNum;
	}
	public float getReimburseFee() {
		return reimburseFee;
	}
	public void setReimburseFee(int reimburseFee) {
		this.reimburseFee = reimburseFee;
	}
	/**
	 * The value is a String, so callers compare its text rather than test a flag.
	 */
	public String getIsSpecialOutName() {
		return isSpecialOutName;
	}
	public void setIsSpecialOutName(String isSpecialOutName) {
		this.isSpecialOutName = isSpecialOutName;
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public String getHospName() {
		return hospName;
	}
	public void setHospName(String hospName) {
		this.hospName = hospName;
	}
	private String isSpecialOutName;
	
	public String getChargeTime() {
		return chargeTime;
	}
	public void setChargeTime(String chargeTime) {
		this.chargeTime = chargeTime;
	}
	public String getCashierName() {
		return cashierName;
	}
	public void setCashierName(String cashierName) {
		this.cashierName = cashierName;
	}
	
	public float getFundPaymentFee() {
		return fundPaymentFee;
	}
	public void setFundPaymentFee(int fundPaymentFee) {
		this.fundPaymentFee = fundPaymentFee;
	}
	public String getMedicareId() {
		return medicareId;
	}
	public void setMedicareId(String medicareId) {
		this.medicareId = medicareId;
	}

	
	
	public String getRegCode() {
		return regCode;
	}
	public void setRegCode(String regCode) {
		this.regCode = regCode;
	}
	public String getChargeDate() {
		return chargeDate;
	}
	public void setChargeDate(String chargeDate) {
		this.chargeDate = chargeDate;
	}
	public String getIllnessName() {
		return illnessName;
	}
	public void setIllnessName(String illnessName) {
		this.illnessName = illnessName;
	}
	public float getCashPaymentFee() {
		return cashPaymentFee;
	}
	public void setCashPaymentFee(int cashPaymentFee) {
		this.cashPaymentFee = cashPaymentFee;
	}
	public String getClearingDate() {
		return clearingDate;
	}
	public void setClearingDate(String clearingDate) {
		this.clearingDate = clearingDate;
	}
	public String getOutpatientChargeId() {
		return outpatientChargeId;
	}
	public void setOutpatientChargeId(String outpatientChargeId) {
		this.outpatientChargeId = outpatientChargeId;
	}
	public int getMedicineNum() {
		return medicineNum;
	}
	public void setMedicineNum(int medicineNum) {
		this.medicineNum = medicineNum;
	}
	
	public String getDeptName() {
		return deptName;
	}
	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
	
	public float getAccountPaymentFee() {
		return accountPaymentFee;
	}
	public void setAccountPaymentFee(int accountPaymentFee) {
		this.accountPaymentFee = accountPaymentFee;
	}
	public String getIsSpecialDiseaseName() {
		return isSpecialDiseaseName;
	}
	public void setIsSpecialDiseaseName(String isSpecialDiseaseName) {
		this.isSpecialDiseaseName = isSpecialDiseaseName;
	}
	public float getHealthyAccountPayment() {
		return healthyAccountPayment;
	}
	public void setHealthyAccountPayment(int healthyAccountPayment) {
		this.healthyAccountPayment = healthyAccountPayment;
	}
	/**
	 * Like isSpecialOutName, this holds display text as a String rather than a boolean.
	 */
	private String isSpecialDiseaseName;// 特殊病名称
}
