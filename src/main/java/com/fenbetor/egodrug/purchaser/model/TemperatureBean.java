/*
 * Serializable data holder for one temperature record. Its string fields have getters, setters and
 * a text form, and there is no logic beyond that.
 */
package com.fenbetor.egodrug.purchaser.model;

import java.io.Serializable;

/**
 * 体温的实体类
 */
public class TemperatureBean implements Serializable{
    /**
     * Every field is a String, so values are kept exactly as received. Nothing is parsed,
     * range-checked or converted.
     */
    private String exano;
    private String hosid;
    private String bt;
    private String exaresult;
    private String isaid;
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
	public String getBt() {
		return bt;
	}
	public void setBt(String bt) {
		this.bt = bt;
	}
	
	public String getExaresult() {
		return exaresult;
	}
	public void setExaresult(String exaresult) {
		this.exaresult = exaresult;
	}
	public String getIsaid() {
		return isaid;
	}
	public void setIsaid(String isaid) {
		this.isaid = isaid;
	}
	public String getExadate() {
		return exadate;
	}
	public void setExadate(String exadate) {
		this.exadate = exadate;
	}
	/**
	 * Lists all six fields in declaration order inside square brackets; null fields print as null.
	 */
	@Override
	public String toString() {
		return "TemperatureBean [exano=" + exano + ", hosid=" + hosid + ", bt=" + bt + ", exaresult=" + exaresult
				+ ", isaid=" + isaid + ", exadate=" + exadate + "]";
	}
}
