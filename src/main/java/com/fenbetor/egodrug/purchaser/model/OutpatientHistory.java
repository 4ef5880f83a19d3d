/*
 * Holds one row of the outpatient visit history list: patient, hospital, community, department and
 * cashier names, visit date and time as strings, a whole-number triage fee and a float total. All
 * members are plain getters and setters, and no field is computed from another.
 */
package com.fenbetor.egodrug.purchaser.model;

/**
 * 门诊缴费历史列表项实体
 * 
 */
public class OutpatientHistory {
	private String sexName;// 病患性别
	private String subcenterName;// 社区名称
	private String cashierName;// 收费员名称
	private String clearingDate;// 结算日期
	private String deptName;// 科室名称
	private String hospLevelName;// 医院等级名称
	private String medicareId;// 医保账号
	private String name;// 病患姓名
	private String outpatientChargeId;// 门诊收费ID
	/**
	 * regCode and ssid are Strings here, as in the charge classes, while OutpatientInfo keeps
	 * regCode as a long.
	 */
	private String regCode;// 就诊标识
	/**
	 * Visit date and time are separate unparsed strings; any sorting or comparison must parse them
	 * or rely on the source's format.
	 */
	private String regDate;// 就诊日期
	private String regTime;// 就诊时间
	/**
	 * An int holds whole units only, so a fee such as 2.5 must be rounded by the caller before
	 * setRegFee; a value left unset reads as 0.
	 */
	private int    regFee;//分诊费 
	/**
	 * Stored exactly as set. Nothing here adds regFee into it or checks it against other amounts.
	 */
	private float totalFee;//收费总金额
	private String ssid;// 病患编号
	/**
	 * userid is a String here, while OutpatientInfo keeps userid as a long.
	 */
	private String userid;// 就诊用户ID
	private String hospName;// 医院名称
	private int visitNum;// 就诊序号
	

	
	
	
	public String getOutpatientChargeId() {
		return outpatientChargeId;
	}
	public void setOutpatientChargeId(String outpatientChargeId) {
		this.outpatientChargeId = outpatientChargeId;
	}
	public String getDeptName() {
		return deptName;
	}
	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
	public String getClearingDate() {
		return clearingDate;
	}
	public void setClearingDate(String clearingDate) {
		this.clearingDate = clearingDate;
	}
	public int getVisitNum() {
		return visitNum;
	}
	public void setVisitNum(int visitNum) {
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
	public int getRegFee() {
		return regFee;
	}
	public void setRegFee(int regFee) {
		this.regFee = regFee;
	}
	public float getTotalFee() {
		return totalFee;
	}
	public void setTotalFee(float totalFee) {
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
	
}
