/*
 * Serializable holder for one electrocardiogram exam record: the ids exano, hosid and isaid, a set
 * of measured values, a result text and exadate. There is no logic; each field is reached only
 * through its getter and setter, which store and return values unchanged, so ints read 0 and
 * Strings read null until set.
 */
package com.fenbetor.egodrug.purchaser.model;

import java.io.Serializable;

public class ElectrocarDiogramBean implements Serializable{
	/**
	 * A fixed version id keeps streams written by earlier builds readable after recompiling, as
	 * long as field changes stay within Java serialization's compatibility rules.
	 */
	private static final long serialVersionUID = 2062226487956610120L;
	private String exano;

	private int hosid;
	
    /**
     * Every measurement from here down to sv1 is a String, so values pass through exactly as
     * received, with no unit, range or number checks.
     */
    private String  heartRate	;//心率

	private String pAxis	;//P轴

	private String qrsAxis	;//qrs轴

	private String tAxis	;//t轴

	private String qrsInterphase	;//qrs波群间期

	private String qrsDuration	;//qrs波群时限

	private String qtInterphase	;//QT 间期

	private String qtcInterphase	;//QTc间期

	private String rv5	;//RV5

	private String sv1	;//SV1

	private String exaresult	;//检查结果

	private int isaid	;//电图流水ID

	private String exadate	;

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

	public String getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(String heartRate) {
		this.heartRate = heartRate;
	}

	public String getpAxis() {
		return pAxis;
	}

	public void setpAxis(String pAxis) {
		this.pAxis = pAxis;
	}

	public String getQrsAxis() {
		return qrsAxis;
	}

	public void setQrsAxis(String qrsAxis) {
		this.qrsAxis = qrsAxis;
	}

	public String gettAxis() {
		return tAxis;
	}

	public void settAxis(String tAxis) {
		this.tAxis = tAxis;
	}

	public String getQrsInterphase() {
		return qrsInterphase;
	}

	public void setQrsInterphase(String qrsInterphase) {
		this.qrsInterphase = qrsInterphase;
	}

	public String getQrsDuration() {
		return qrsDuration;
	}

	public void setQrsDuration(String qrsDuration) {
		this.qrsDuration = qrsDuration;
	}

	public String getQtInterphase() {
		return qtInterphase;
	}

	public void setQtInterphase(String qtInterphase) {
		this.qtInterphase = qtInterphase;
	}

	public String getQtcInterphase() {
		return qtcInterphase;
	}

	public void setQtcInterphase(String qtcInterphase) {
		this.qtcInterphase = qtcInterphase;
	}

	public String getRv5() {
		return rv5;
	}

	public void setRv5(String rv5) {
		this.rv5 = rv5;
	}

	public String getSv1() {
		return sv1;
	}

	public void setSv1(String sv1) {
		this.sv1 = sv1;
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
	 * Static, so it needs no instance; the long constant is autoboxed to Long on return.
	 */
	public static Long getSerialversionuid() {
		return serialVersionUID;
	}
    
    
    
}
