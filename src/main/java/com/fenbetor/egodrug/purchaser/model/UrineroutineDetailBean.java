/*
 * Serializable data holder for one detail line of a urine routine test. It adds item name, item
 * number, checked value and reference range to the fields the summary bean has, and carries no
 * logic beyond getters, setters and a text form.
 */
package com.fenbetor.egodrug.purchaser.model;

import java.io.Serializable;

/**
 * 尿常规详情数据
 */
public class UrineroutineDetailBean implements Serializable{
	/**
	 * exano, hosid, exaresult, isaid and exadate use the same names as in the summary bean, so one
	 * detail row can be matched with its summary record.
	 */
	private String exano;
	private String hosid;
	private String exaname;
	private String exanameno;
	/**
	 * Kept as text, so a value cannot be compared with refRange numerically without first parsing
	 * both strings; parsing fails on non-numeric text.
	 */
	private String checkvalue;
	/**
	 * Raw text as received. No bounds are extracted or checked here.
	 */
	private String refRange;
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
	public String getExaname() {
		return exaname;
	}
	public void setExaname(String exaname) {
		this.exaname = exaname;
	}
	public String getExanameno() {
		return exanameno;
	}
	public void setExanameno(String exanameno) {
		this.exanameno = exanameno;
	}
	public String getCheckvalue() {
		return checkvalue;
	}
	public void setCheckvalue(String checkvalue) {
		this.checkvalue = checkvalue;
	}
	public String getRefRange() {
		return refRange;
	}
	public void setRefRange(String refRange) {
		this.refRange = refRange;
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
	 * Lists all nine fields in declaration order inside square brackets, with null printed for
	 * fields that are unset.
	 */
	@Override
	public String toString() {
		return "UrineroutineDetailBean [exano=" + exano + ", hosid=" + hosid + ", exaname=" + exaname + ", exanameno="
				+ exanameno + ", checkvalue=" + checkvalue + ", refRange=" + refRange + ", exaresult=" + exaresult
				+ ", isaid=" + isaid + ", exadate=" + exadate + "]";
	}
	
}
