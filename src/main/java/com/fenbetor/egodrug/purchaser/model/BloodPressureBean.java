/*
 * Serializable holder for one blood-pressure record with plain getters and setters. Unlike the
 * oxygen record, the readings sbp, dbp, mean and rate and the hosid are ints, so an unset value
 * reads as 0 rather than null.
 */
package com.fenbetor.egodrug.purchaser.model;

import java.io.Serializable;

/**
 * 血压信息
 */
public class BloodPressureBean implements Serializable {
	
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across compatible field
	 * changes; changing the constant makes stored ones unreadable.
	 */
	private static final long serialVersionUID = -5404157845597673987L;
	private String exano;
	private int hosid;
	private int sbp;
	private int dbp;
	private int mean;
	private int rate;
	private String exaresult;
	private int isaid;
	private String exadate;
	public String getExano() {
		return exano;
	}
	public void setExano(String exano) {
		this.exano = exano;
	}
	public int getHosid() {
		return hosid;
	}
	public void setHosid(int hosid) {
		this.hosid = hosid;
	}
	public int getSbp() {
		return sbp;
	}
	public void setSbp(int sbp) {
		this.sbp = sbp;
	}
	public int getDbp() {
		return dbp;
	}
	public void setDbp(int dbp) {
		this.dbp = dbp;
	}
	public int getMean() {
		return mean;
	}
	public void setMean(int mean) {
		this.mean = mean;
	}
	public int getRate() {
		return rate;
	}
	public void setRate(int rate) {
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
	/**
	 * @return 返回 serialVersionUID 变量的值
	 */
	public static Long getSerialversionuid() {
		// Autoboxes the constant into a Long; every call returns the same value.
		return serialVersionUID;
	}
    
  
	

    
	
}
