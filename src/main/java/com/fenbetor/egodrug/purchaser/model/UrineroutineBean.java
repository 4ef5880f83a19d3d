/*
 * Serializable data holder for a summary record of one urine routine test. Its five string fields
 * have getters, setters and a text form.
 */
package com.fenbetor.egodrug.purchaser.model;

import java.io.Serializable;

/**
 * 尿常规数据
 */
public class UrineroutineBean implements Serializable{
	/**
	 * All fields are plain Strings stored as received, with no parsing or validation. The same
	 * field names appear in the other record beans.
	 */
	private String exano;
	private String hosid;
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
	 * Prints all five fields in declaration order; a field that has never been set prints as null.
	 */
	@Override
	public String toString() {
		return "UrineroutineBean [exano=" + exano + ", hosid=" + hosid + ", exaresult=" + exaresult + ", isaid=" + isaid
				+ ", exadate=" + exadate + "]";
	}
	
	
}
