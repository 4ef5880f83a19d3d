/*
 * Serializable holder for one blood-sugar record with plain getters and setters and a fixed
 * serialVersionUID. The reading bs stays a String, while hosid is a boxed Long that stays null
 * until set.
 */
package com.fenbetor.egodrug.purchaser.model;

import java.io.Serializable;

/**
 * 血糖信息
 */
public class BloodSugarBean implements Serializable {
	
	private static final long serialVersionUID = -8834119951030718833L;
	private String exano;
	private String exaname;
	/**
	 * hosid is a Long here but an int in the pressure record and a String in the oxygen record, so
	 * the values are not interchangeable without conversion.
	 */
	private Long hosid;
	private String bs;
	private String exaresult;
	private int isaid;
	private String exadate;
	
	public String getExaname() {
		return exaname;
	}
	public void setExaname(String exaname) {
		this.exaname = exaname;
	}
	public String getExano() {
		return exano;
	}
	public void setExano(String exano) {
		this.exano = exano;
	}
	public Long getHosid() {
		return hosid;
	}
	public void setHosid(Long hosid) {
		this.hosid = hosid;
	}
	public String getBs() {
		return bs;
	}
	public void setBs(String bs) {
		this.bs = bs;
	}
	public String getExaresult() {
		return exaresult;
	}
	public void setExaresult(String exaresult) {
		this.exaresult = exaresult;
	}
	public int getIsaid() {
		return isaid;
	}
	public void setIsaid(int isaid) {
		this.isaid = isaid;
	}
	public String getExadate() {
		return exadate;
	}
	public void setExadate(String exadate) {
		this.exadate = exadate;
	}
	/**
	 * @return 返回 serialVersionUID 变量的值
	 */
	public static Long getSerialversionuid() {
		// Autoboxes the constant into a Long.
		return serialVersionUID;
	}
	/**
	 * Lists every field except exaname, so log output does not show it.
	 */
	@Override
	public String toString() {
		return "BloodSugarBean [exano=" + exano + ", hosid=" + hosid + ", bs="
				+ bs + ", exaresult=" + exaresult + ", isaid=" + isaid
				+ ", exadate=" + exadate + "]";
	}
	
}
