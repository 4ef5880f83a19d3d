/*
 * A serializable record for one prescribed medicine line on an outpatient prescription. It holds
 * identifiers, usage and frequency, dates, drug catalogue codes, quantities with their units, and
 * audit fields. The class only stores values and does no parsing, validation or date arithmetic,
 * so every value stays exactly as the producer supplied it. The only logic is toString, which
 * prints every instance field.
 */
package com.fenbetor.egodrug.purchaser.model;

import java.io.Serializable;

public class PrescriptionDetails implements Serializable{
	/**
	 * Fixes the serialized form's version, so previously serialized instances still deserialize
	 * after the class changes. Changing this value makes those older streams fail to load.
	 */
	private static final long serialVersionUID = 6947941865777342763L;
	/**
	 * 处方药品id
	 */
	private String prescriptionInfoId;
	/**
	 * 面诊类型名称
	 */
	private String prescriptionTypeName;
	/**
	 * 门诊医嘱明细id
	 */
	private Long outpatientMedicineId;
	/**
	 * 门诊就诊id
	 */
	private Long outpatientId;
	/**
	 * 组号
	 */
	private String groupNo;
	/**
	 * 用法名称
	 */
	private String method;
	/**
	 * 用法说明
	 */
	private String methodDetail;
	/**
	 * 频率代号
	 */
	private String freqCode;
	/**
	 * 频率名称
	 */
	private String freqName;
	/**
	 * 用药开始日期
	 */
	private String startDate;
	/**
	 * 用药结束日期
	 */
	private String endDate;
	/**
	 * 用药天数
	 */
	private int totalDay;
	/**
	 * 门诊
	 */
	private Long bmMedicineId;
	/**
	 * 木星项目编码
	 */
	private String piatsCode;
	/**
	 * 本地药品参考代码
	 */
	private String localMedicineCode;
	/**
	 * 木星药品参考代码
	 */
	private String bmMedicineCode;
	/**
	 * 药品俗名名称
	 */
	private String commonName;
	/**
	 * 医院中药类型代码
	 */
	private String cnMedicineTypeCode;
	/**
	 * 医院中药类型名称
	 */
	private String cnMedicineTypeName;
	/**
	 * 药品类型代码
	 */
	private String medicineTypeCode;
	/**
	 * 药品类型名称
	 */
	private String medicineTypeName;
	/**
	 * 剂型名称
	 */
	private String dosageForm;
	/**
	 * 药品规格
	 */
	private String specification;
	/**
	 * 生产企业(汉字)
	 */
	private String manufacturer;
	/**
	 * 药品名称
	 */
	private String productName;
	/**
	 * 数量
	 */
	private double totalQuantity;
	/**
	 * 数量单位
	 */
	private String totalUnit;
	/**
	 * 每次剂量
	 */
	private double doseQuantity;
	/**
	 * 剂量单位
	 */
	private String doseUnit;
	/**
	 * 送药日期
	 */
	private String sendDate;
	/**
	 * 备注
	 */
	private String remarks;
	/**
     * 创建人id
     */
    private Long createUserid;
    /**
     * 创建时间
     */
    private String createDate;
    /**
     * 更新人id
     */
    private Long updateUserid;
    /**
     * 更新时间
     */
    private String updateDate;
    
    /**
     * As a primitive, this flag is 0 until it is set, so an instance that never receives it reads
     * as "not the newest data".
     */
    private int isNearData ;//是否是最新数据0否，1是
    
	/**
	 * Returns the raw flag. Per the field comment, 1 means newest and 0 means not, but nothing
	 * here rejects other values.
	 */
	public int getIsNearData() {
		return isNearData;
	}
	public void setIsNearData(int isNearData) {
		this.isNearData = isNearData;
	}
	/**
	 * The update and create timestamps are plain strings in whatever format the producer uses.
	 * Comparing or sorting them needs parsing by the caller.
	 */
	public String getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}
	/**
	 * The user ids are boxed Longs, so they can be null. Unboxing a null into a long throws a
	 * NullPointerException.
	 */
	public Long getUpdateUserid() {
		return updateUserid;
	}
	public void setUpdateUserid(Long updateUserid) {
		this.updateUserid = updateUserid;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public Long getCreateUserid() {
		return createUserid;
	}
	public void setCreateUserid(Long createUserid) {
		this.createUserid = createUserid;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	/**
	 * Like the other dates here, the send date is a string and is not checked against startDate or
	 * endDate.
	 */
	public String getSendDate() {
		return sendDate;
	}
	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}
	public String getDoseUnit() {
		return doseUnit;
	}
	public void setDoseUnit(String doseUnit) {
		this.doseUnit = doseUnit;
	}
	/**
	 * The per-dose amount is only meaningful together with doseUnit. For example, 0.5 with a unit
	 * of "g" means half a gram per dose.
	 */
	public double getDoseQuantity() {
		return doseQuantity;
	}
	public void setDoseQuantity(double doseQuantity) {
		this.doseQuantity = doseQuantity;
	}
	public String getTotalUnit() {
		return totalUnit;
	}
	public void setTotalUnit(String totalUnit) {
		this.totalUnit = totalUnit;
	}
	/**
	 * The total amount pairs with totalUnit in the same way, and is kept as a double so fractional
	 * totals such as 1.5 boxes survive.
	 */
	public double getTotalQuantity() {
		return totalQuantity;
	}
	public void setTotalQuantity(double totalQuantity) {
		this.totalQuantity = totalQuantity;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getManufacturer() {
		return manufacturer;
	}
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	public String getSpecification() {
		return specification;
	}
	public void setSpecification(String specification) {
		this.specification = specification;
	}
	public String getDosageForm() {
		return dosageForm;
	}
	public void setDosageForm(String dosageForm) {
		this.dosageForm = dosageForm;
	}
	public String getMedicineTypeName() {
		return medicineTypeName;
	}
	public void setMedicineTypeName(String medicineTypeName) {
		this.medicineTypeName = medicineTypeName;
	}
	/**
	 * The code and name fields come in pairs (medicine type, hospital herbal type, frequency).
	 * Nothing keeps the two halves of a pair in step, so a caller setting one should set the
	 * other.
	 */
	public String getMedicineTypeCode() {
		return medicineTypeCode;
	}
	public void setMedicineTypeCode(String medicineTypeCode) {
		this.medicineTypeCode = medicineTypeCode;
	}
	public String getCnMedicineTypeName() {
		return cnMedicineTypeName;
	}
	public void setCnMedicineTypeName(String cnMedicineTypeName) {
		this.cnMedicineTypeName = cnMedicineTypeName;
	}
	public String getCnMedicineTypeCode() {
		return cnMedicineTypeCode;
	}
	public void setCnMedicineTypeCode(String cnMedicineTypeCode) {
		this.cnMedicineTypeCode = cnMedicineTypeCode;
	}
	public String getCommonName() {
		return commonName;
	}
	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}
	public String getBmMedicineCode() {
		return bmMedicineCode;
	}
	public void setBmMedicineCode(String bmMedicineCode) {
		this.bmMedicineCode = bmMedicineCode;
	}
	public String getLocalMedicineCode() {
		return localMedicineCode;
	}
	public void setLocalMedicineCode(String localMedicineCode) {
		this.localMedicineCode = localMedicineCode;
	}
	public String getPiatsCode() {
		return piatsCode;
	}
	public void setPiatsCode(String piatsCode) {
		this.piatsCode = piatsCode;
	}
	/**
	 * The day count is stored as given and is not derived from startDate and endDate. It is 0 when
	 * never set.
	 */
	public int getTotalDay() {
		return totalDay;
	}
	public void setTotalDay(int totalDay) {
		this.totalDay = totalDay;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	/**
	 * The start date is kept as text with no parsing, so an empty or malformed string is accepted
	 * silently.
	 */
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getFreqName() {
		return freqName;
	}
	public void setFreqName(String freqName) {
		this.freqName = freqName;
	}
	/**
	 * freqCode is the machine-readable key and freqName is its display label. Only the stored
	 * values are returned; nothing maps one to the other.
	 */
	public String getFreqCode() {
		return freqCode;
	}
	public void setFreqCode(String freqCode) {
		this.freqCode = freqCode;
	}
	public String getMethodDetail() {
		return methodDetail;
	}
	public void setMethodDetail(String methodDetail) {
		this.methodDetail = methodDetail;
	}
	public String getMethod() {
		return method;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	public String getGroupNo() {
		return groupNo;
	}
	public void setGroupNo(String groupNo) {
		this.groupNo = groupNo;
	}
	/**
	 * The visit id is a nullable Long, unlike the primitive counts in this class, so absence shows
	 * up as null rather than 0.
	 */
	public Long getOutpatientId() {
		return outpatientId;
	}
	public void setOutpatientId(Long outpatientId) {
		this.outpatientId = outpatientId;
	}
	public Long getOutpatientMedicineId() {
		return outpatientMedicineId;
	}
	public void setOutpatientMedicineId(Long outpatientMedicineId) {
		this.outpatientMedicineId = outpatientMedicineId;
	}
	public Long getBmMedicineId() {
		return bmMedicineId;
	}
	public void setBmMedicineId(Long bmMedicineId) {
		this.bmMedicineId = bmMedicineId;
	}
	public String getPrescriptionTypeName() {
		return prescriptionTypeName;
	}
	public void setPrescriptionTypeName(String prescriptionTypeName) {
		this.prescriptionTypeName = prescriptionTypeName;
	}
	/**
	 * This id is a String here, while PrescriptionHistory stores its prescriptionInfoId as a
	 * primitive long. Linking the two records needs an explicit conversion.
	 */
	public String getPrescriptionInfoId() {
		return prescriptionInfoId;
	}
	public void setPrescriptionInfoId(String prescriptionInfoId) {
		this.prescriptionInfoId = prescriptionInfoId;
	}
	/**
	 * Builds a single-line dump of every instance field. String fields are wrapped in single
	 * quotes and numbers are not, so a null string prints as 'null' while a null Long prints as
	 * null.
	 */
	@Override
	public String toString() {
		return "PrescriptionDetails{" +
				"prescriptionInfoId='" + prescriptionInfoId + '\'' +
				", prescriptionTypeName='" + prescriptionTypeName + '\'' +
				", outpatientMedicineId=" + outpatientMedicineId +
				", outpatientId=" + outpatientId +
				", groupNo='" + groupNo + '\'' +
				", method='" + method + '\'' +
				", methodDetail='" + methodDetail + '\'' +
				", freqCode='" + freqCode + '\'' +
				", freqName='" + freqName + '\'' +
				", startDate='" + startDate + '\'' +
				", endDate='" + endDate + '\'' +
				", totalDay=" + totalDay +
				", bmMedicineId=" + bmMedicineId +
				", piatsCode='" + piatsCode + '\'' +
				", localMedicineCode='" + localMedicineCode + '\'' +
				", bmMedicineCode='" + bmMedicineCode + '\'' +
				", commonName='" + commonName + '\'' +
				", cnMedicineTypeCode='" + cnMedicineTypeCode + '\'' +
				", cnMedicineTypeName='" + cnMedicineTypeName + '\'' +
				", medicineTypeCode='" + medicineTypeCode + '\'' +
				", medicineTypeName='" + medicineTypeName + '\'' +
				", dosageForm='" + dosageForm + '\'' +
				", specification='" + specification + '\'' +
				", manufacturer='" + manufacturer + '\'' +
				", productName='" + productName + '\'' +
				", totalQuantity=" + totalQuantity +
				", totalUnit='" + totalUnit + '\'' +
				", doseQuantity=" + doseQuantity +
				", doseUnit='" + doseUnit + '\'' +
				", sendDate='" + sendDate + '\'' +
				", remarks='" + remarks + '\'' +
				", createUserid=" + createUserid +
				", createDate='" + createDate + '\'' +
				", updateUserid=" + updateUserid +
				", updateDate='" + updateDate + '\'' +
				", isNearData=" + isNearData +
				'}';
	}
}
