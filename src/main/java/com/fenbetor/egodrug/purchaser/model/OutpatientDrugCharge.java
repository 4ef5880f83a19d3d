/*
 * Holds one drug charge line of a payment detail. It has nearly the same fields as
 * OutpatientDetail, but quantity is an int and fee and unit price are floats, so this form can be
 * used in arithmetic without parsing. It is not Serializable and has no toString, and nothing here
 * derives one field from another.
 */
package com.fenbetor.egodrug.purchaser.model;

/**
 * 门诊缴费历史详情列表项实体
 * 
 */
public class OutpatientDrugCharge {
	private String outpatientMedicineId;// 门诊医嘱ID
	public String getOutpatientMedicineId() {
		return outpatientMedicineId;
	}
	public void setOutpatientMedicineId(String outpatientMedicineId) {
		this.outpatientMedicineId = outpatientMedicineId;
	}
	public String getItemUnit() {
		return itemUnit;
	}
	public void setItemUnit(String itemUnit) {
		this.itemUnit = itemUnit;
	}
	private String itemUnit;// 用量单位
	private String itemCode;// 项目编码
	private String specification;// 规格
	private String personal;// 自负
	private String regCode;// 就诊标识
	private String ssid;// 病患编号
	/**
	 * Holds text like the other *Name fields, not a boolean.
	 */
	private String isMedicareName;
	/**
	 * The quantity is a whole number. Converting from OutpatientDetail's string itemNum needs
	 * Integer.parseInt, which throws NumberFormatException on text such as "1.5" or "".
	 */
	private int itemNum;// 用药数量
	/**
	 * Fee and price are floats, so a value such as 0.1 is stored approximately; round when
	 * displaying or comparing. Nothing here checks that itemFee equals price times itemNum.
	 */
	private float itemFee;// 收费
	private String doctorName;// 医生名称
	private String itemName;// 项目名称
	private float price;// 单价
	private String invoiceItemName;// 发票项目名称
	private String medicineTypeName;// 处方类型名称
	private String isOtcName;// OTC名称
	public String getItemCode() {
		return itemCode;
	}
	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}
	public String getSpecification() {
		return specification;
	}
	public void setSpecification(String specification) {
		this.specification = specification;
	}
	public String getPersonal() {
		return personal;
	}
	public void setPersonal(String personal) {
		this.personal = personal;
	}
	public String getRegCode() {
		return regCode;
	}
	public void setRegCode(String regCode) {
		this.regCode = regCode;
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public String getIsMedicareName() {
		return isMedicareName;
	}
	public void setIsMedicareName(String isMedicareName) {
		this.isMedicareName = isMedicareName;
	}

	
	public int getItemNum() {
		return itemNum;
	}
	public void setItemNum(int itemNum) {
		this.itemNum = itemNum;
	}
	public float getItemFee() {
		return itemFee;
	}
	public void setItemFee(float itemFee) {
		this.itemFee = itemFee;
	}

	
	public String getDoctorName() {
		return doctorName;
	}
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	
	
	
	
	public String getInvoiceItemName() {
		return invoiceItemName;
	}
	public void setInvoiceItemName(String invoiceItemName) {
		this.invoiceItemName = invoiceItemName;
	}
	public String getMedicineTypeName() {
		return medicineTypeName;
	}
	public void setMedicineTypeName(String medicineTypeName) {
		this.medicineTypeName = medicineTypeName;
	}
	public String getIsOtcName() {
		return isOtcName;
	}
	public void setIsOtcName(String isOtcName) {
		this.isOtcName = isOtcName;
	}


	
}
