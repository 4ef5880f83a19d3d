/*
 * Holds one charge line of an outpatient payment's detail, such as a drug or other item, with
 * every value kept as a String, including quantity, unit price and fees. Any arithmetic needs
 * parsing first. The class is Serializable with a fixed serialVersionUID, and toString prints all
 * sixteen fields in declaration order for logging.
 */
package com.fenbetor.egodrug.purchaser.model;

import java.io.Serializable;

/**
 * 门诊缴费历史详情实体
 * 
 */
public class OutpatientDetail implements Serializable {
	
	/**
	 * Keeping this constant unchanged lets previously serialized instances still deserialize;
	 * changing it makes them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -1693980779782765645L;
	
	private String itemUnit;// 单位
	private String itemNum;// 数量
	private String doctorName;// 医生名称
	private String ssid;// 病人ID
	private String specification;// 规格
	private String medicineTypeName;// 药品类型名称
	private String outpatientMedicineId;// 门诊医嘱ID
	private String itemName;// 名称
	/**
	 * Price, quantity, fee and self-paid amount are text. To total a line, parse them first; for
	 * example, "3.50" times "2" gives 7.00 once both are converted, and BigDecimal avoids float
	 * rounding.
	 */
	private String price;// 单价
	private String invoiceItemName;// 发票项目名称
	private String isMedicareName;// 是否医保名称
	private String itemCode;// 医院项目编码
	/**
	 * Nothing here checks that itemFee equals price times itemNum; each value is stored exactly as
	 * set.
	 */
	private String itemFee;// 收费
	private String personal;// 自负
	private String regCode;// 挂号流水号
	private String isOtcName;// OTC名称 =空时显示 否 ="是"时显示是

	public String getItemUnit() {
		return itemUnit;
	}

	public void setItemUnit(String itemUnit) {
		this.itemUnit = itemUnit;
	}

	public String getItemNum() {
		return itemNum;
	}

	public void setItemNum(String itemNum) {
		this.itemNum = itemNum;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public String getMedicineTypeName() {
		return medicineTypeName;
	}

	public void setMedicineTypeName(String medicineTypeName) {
		this.medicineTypeName = medicineTypeName;
	}

	public String getOutpatientMedicineId() {
		return outpatientMedicineId;
	}

	public void setOutpatientMedicineId(String outpatientMedicineId) {
		this.outpatientMedicineId = outpatientMedicineId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getInvoiceItemName() {
		return invoiceItemName;
	}

	public void setInvoiceItemName(String invoiceItemName) {
		this.invoiceItemName = invoiceItemName;
	}

	public String getIsMedicareName() {
		return isMedicareName;
	}

	public void setIsMedicareName(String isMedicareName) {
		this.isMedicareName = isMedicareName;
	}

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getItemFee() {
		return itemFee;
	}

	public void setItemFee(String itemFee) {
		this.itemFee = itemFee;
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

	public String getIsOtcName() {
		return isOtcName;
	}

	public void setIsOtcName(String isOtcName) {
		this.isOtcName = isOtcName;
	}

	/**
	 * Static, so it reads the class constant, not instance state; the long is autoboxed to a Long
	 * on each call.
	 */
	public static Long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public String toString() {
		// StringBuilder.append of a null String writes the text "null", so unset fields show as
		// field=null instead of throwing.
		StringBuilder builder = new StringBuilder();
		builder.append("OutpatientDetail [itemUnit=");
		builder.append(itemUnit);
		builder.append(", itemNum=");
		builder.append(itemNum);
		builder.append(", doctorName=");
		builder.append(doctorName);
		builder.append(", ssid=");
		builder.append(ssid);
		builder.append(", specification=");
		builder.append(specification);
		builder.append(", medicineTypeName=");
		builder.append(medicineTypeName);
		builder.append(", outpatientMedicineId=");
		builder.append(outpatientMedicineId);
		builder.append(", itemName=");
		builder.append(itemName);
		builder.append(", price=");
		builder.append(price);
		builder.append(", invoiceItemName=");
		builder.append(invoiceItemName);
		builder.append(", isMedicareName=");
		builder.append(isMedicareName);
		builder.append(", itemCode=");
		builder.append(itemCode);
		builder.append(", itemFee=");
		builder.append(itemFee);
		builder.append(", personal=");
		builder.append(personal);
		builder.append(", regCode=");
		builder.append(regCode);
		builder.append(", isOtcName=");
		builder.append(isOtcName);
		builder.append("]");
		return builder.toString();
	}

}
