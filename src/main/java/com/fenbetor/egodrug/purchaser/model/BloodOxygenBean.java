/*
 * Serializable holder for one blood-oxygen record with plain getters and setters; every field is a
 * String except isaid, so readings such as oxygen and rate stay unparsed and callers convert them.
 */
package com.fenbetor.egodrug.purchaser.model;

import java.io.Serializable;

/**
 * 血氧信息
 */
public class BloodOxygenBean implements Serializable {
    
	/**
	 * With no declared serialVersionUID, Java serialization derives one from the class structure,
	 * so adding or changing members makes earlier serialized instances unreadable.
	 */
	private String exano;
	private String oxygen;
	private String hosid;
	private String rate;
	private String exaresult;
	private int isaid;
	private String exadate;
	
	
	public String getExano() {
		return exano;
	}
	public void setExano(String exano) {
		this.exano = exano;
	}
	public String getHosid() {
		return hosid;
	}
	public void setHosid(String hosid) {
		this.hosid = hosid;
	}
	public String getOxygen() {
		return oxygen;
	}
	public void setOxygen(String oxygen) {
		this.oxygen = oxygen;
	}
	public String getRate() {
		return rate;
	}
	public void setRate(String rate) {
		this.rate = rate;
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
	
	
	
}
