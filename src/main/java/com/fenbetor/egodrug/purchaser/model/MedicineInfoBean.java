/*
 * Extends MedicineBean with per-use data for a medicine: cart selection, prescription dosage and
 * dates, cabinet aisle location and stock counts. Every added member is a private field with a
 * plain getter and setter, and none of them computes or checks anything. Related values such as
 * dose, total and days are therefore each set on their own. The fields stockNum, productId, unit
 * and productCode are declared after some accessors; Java allows this and the order has no effect.
 */
package com.fenbetor.egodrug.purchaser.model;

import com.fenbetor.egodrug.purchaser.db.entity.MedicineBean;

public class MedicineInfoBean extends MedicineBean {
	/**
	 * 是否选中，默认不选中，false
	 */
	private boolean isCheck;
	/**
	 * 购物车id
	 */
	private long userCartId;
	/**
	 * 门诊处方药品id
	 */
	private Long outpatientMedicineId;
	/**
	 * 总数量
	 */
	private int totalQuantity;
	/**
	 * 总数量单位
	 */
	private String totalUnit;
	/**
	 * 剂量数
	 */
	private int doseQuantity;
	/**
	 * 剂量单位
	 */
	private String doseUnit;
	/**
	 * 期限天数
	 */
	private int totalDay;
	/**
	 * 用法详细说明
	 */
	private String methodDetail;
	/**
	 * 开始日期
	 */
	private String startDate;
	/**
	 * 结束日期
	 */
	private String endDate;
	/**
	 * 药品频次名称
	 */
	private String freqName;
	/**
	 * 药品在柜组对应的数量
	 */
	private int goodsAisleRemainder;
	/**
	 * 所在药柜的编号 
	 */
	private String cabinetNumber;
	/**
	 * 药品所在柜组的code
	 */
	private String goodsAisleCode;
	/**
	 * 商家库存数量
	 */
	private int shopAddedNums;
	/**
	 * 药柜库存数量
	 */
	private int syjAddedNums;
	/**
	 * Boxed Long, so a missing prescription medicine id can be null, while userCartId is a
	 * primitive long that reads 0 when unset.
	 */
	public Long getOutpatientMedicineId() {
		return outpatientMedicineId;
	}
	public void setOutpatientMedicineId(Long outpatientMedicineId) {
		this.outpatientMedicineId = outpatientMedicineId;
	}
	/**
	 * Shop and cabinet counts are stored separately; nothing here adds them up or compares them
	 * with stockNum.
	 */
	public int getShopAddedNums() {
		return shopAddedNums;
	}
	public void setShopAddedNums(int shopAddedNums) {
		this.shopAddedNums = shopAddedNums;
	}
	
	public int getSyjAddedNums() {
		return syjAddedNums;
	}
	public void setSyjAddedNums(int syjAddedNums) {
		this.syjAddedNums = syjAddedNums;
	}
	/**
	 * 库存数量
	 */
	private int stockNum;
	/**
	 * 药品id
	 */
	private long productId;
	/**
	 * 药品单位
	 */
	private String unit;
	/**
	 * 药品编号
	 */
	private String productCode;
	/**
	 * Nothing is derived here: setting doseQuantity or totalDay does not change totalQuantity, so
	 * the three values agree only if callers set them that way.
	 */
	public int getTotalQuantity() {
		return totalQuantity;
	}
	public void setTotalQuantity(int totalQuantity) {
		this.totalQuantity = totalQuantity;
	}
	public String getTotalUnit() {
		return totalUnit;
	}
	public void setTotalUnit(String totalUnit) {
		this.totalUnit = totalUnit;
	}
	public int getDoseQuantity() {
		return doseQuantity;
	}
	public void setDoseQuantity(int doseQuantity) {
		this.doseQuantity = doseQuantity;
	}
	public String getDoseUnit() {
		return doseUnit;
	}
	public void setDoseUnit(String doseUnit) {
		this.doseUnit = doseUnit;
	}
	public int getTotalDay() {
		return totalDay;
	}
	public void setTotalDay(int totalDay) {
		this.totalDay = totalDay;
	}
	public String getMethodDetail() {
		return methodDetail;
	}
	public void setMethodDetail(String methodDetail) {
		this.methodDetail = methodDetail;
	}
	/**
	 * Dates are plain Strings with no parsing, and nothing checks them against totalDay.
	 */
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getFreqName() {
		return freqName;
	}
	public void setFreqName(String freqName) {
		this.freqName = freqName;
	}
	public int getStockNum() {
		return stockNum;
	}
	public void setStockNum(int stockNum) {
		this.stockNum = stockNum;
	}
	public long getUserCartId() {
		return userCartId;
	}
	public void setUserCartId(long userCartId) {
		this.userCartId = userCartId;
	}
	/**
	 * This boolean getter uses the is prefix, so under JavaBeans naming the property is check; the
	 * field starts false.
	 */
	public boolean isCheck() {
		return isCheck;
	}
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	public long getProductId() {
		return productId;
	}
	public void setProductId(long productId) {
		this.productId = productId;
	}
	public String getProductCode() {
		return productCode;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	/**
	 * Aisle quantity, cabinet number and aisle code are independent fields, and no link to
	 * syjAddedNums is kept here.
	 */
	public int getGoodsAisleRemainder() {
		return goodsAisleRemainder;
	}
	public void setGoodsAisleRemainder(int goodsAisleRemainder) {
		this.goodsAisleRemainder = goodsAisleRemainder;
	}
	public String getCabinetNumber() {
		return cabinetNumber;
	}
	public void setCabinetNumber(String cabinetNumber) {
		this.cabinetNumber = cabinetNumber;
	}
	public String getGoodsAisleCode() {
		return goodsAisleCode;
	}
	public void setGoodsAisleCode(String goodsAisleCode) {
		this.goodsAisleCode = goodsAisleCode;
	}
	
}
