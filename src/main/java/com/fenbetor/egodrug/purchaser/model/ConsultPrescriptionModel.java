package com.fenbetor.egodrug.purchaser.model;

/**
 * A prescription as the prescription list shows it: the detail plus the patient and the visit
 * date.
 */
public class ConsultPrescriptionModel extends PrescriptionDetailModel {

	private static final long serialVersionUID = 5087463372902566319L;

	private String name; // 患者姓名
	private String sexName;
	private int age;
	private String seeDate; // 就诊日期

	public String getName() {
		return name;
	}

	public String getSexName() {
		return sexName;
	}

	public int getAge() {
		return age;
	}

	public String getSeeDate() {
		return seeDate;
	}

}
