/*
 * A plain holder for one past visit in a prescription history list: hospital, department, visit
 * id, visit date and the prescription id. It does nothing beyond storing and returning values, and
 * its toString prints all five fields.
 */
package com.fenbetor.egodrug.purchaser.model;

public class PrescriptionHistory {

	/**
	 * Prints the five fields, quoting the three strings. Because prescriptionInfoId is a
	 * primitive, it shows 0 when never set.
	 */
	@Override
	public String toString() {
		return "PrescriptionHistory{" +
				"hospName='" + hospName + '\'' +
				", deptName='" + deptName + '\'' +
				", outpatientId=" + outpatientId +
				", seeDate='" + seeDate + '\'' +
				", prescriptionInfoId=" + prescriptionInfoId +
				'}';
	}

	/**
	 * 医院名称
	 */
	private String hospName;

	/**
	 * 科室名称
	 */
	private String deptName;

	/**
	 * 就诊医院id
	 */
	private Long outpatientId;

	/**
	 * 看诊日期
	 */
	private String seeDate;

	/**
	 *	就诊处方id
	 */
	private long prescriptionInfoId ;


	public void setHospName(String hospName) {
		this.hospName = hospName;
	}

	/**
	 * Takes a primitive long, so this id can never be null. When the setter is not called, it
	 * stays 0.
	 */
	public void setPrescriptionInfoId(long prescriptionInfoId) {
		this.prescriptionInfoId = prescriptionInfoId;
	}

	public void setSeeDate(String seeDate) {
		this.seeDate = seeDate;
	}

	public void setOutpatientId(Long outpatientId) {
		this.outpatientId = outpatientId;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getHospName() {
		return hospName;
	}

	public String getDeptName() {
		return deptName;
	}

	public double getPrescriptionInfoId() {
		return prescriptionInfoId;
	}

	public String getSeeDate() {
		return seeDate;
	}

	public Long getOutpatientId() {
		return outpatientId;
	}
}
