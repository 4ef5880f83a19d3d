/*
 * Holds one medicine record as a serializable bean: identifiers for the shop, user, medicine and
 * class, catalog text, price, quantity and integer flag fields. Most accessors read or write a
 * single field directly. A few getters compute their result instead: getMedicineName and
 * getManufacturer fall back to a second field when their own is empty, and
 * getMedicineAttributesName and getMedicineTypeName turn stored codes into display labels. Either
 * constructor can be used, and no call order is required, but fields the full constructor skips
 * keep Java defaults until their setters run.
 */
package com.fenbetor.egodrug.purchaser.db.entity;

import com.fenbetor.android.utils.StringUtil2;

import java.io.Serializable;

public class MedicineBean implements Serializable {

	/**
	 * Fixed so that serialized instances match this class; changing the value makes Java reject
	 * instances serialized before the change with InvalidClassException.
	 */
	private static final long serialVersionUID = 2315171713538585634L;

	private Long index;  //索引
	
	private Long shopid; //店铺编号

	private Long userid; //用户编号

	private Long medicineId;//药品编号
	
	private Long shopMedicineId;
	
	private Long bmMedicineId;
	
	private String bmMedicineCode;//关联药品代码

	private Long medicineClassId; // 药品类别编号

	private String medicineClassCode; // 药品类别代码

	private String medicineClassName; // 药品类别名称

	private Long parentId; // 父编号

	private String medicineName; // 药品名称
	
	private String introduce; // 描述

	/**
	 * getMedicineTypeName builds its label from this code.
	 */
	private String medicineTypeCode; // 类型代码    01-西药，0201-中成药

	/**
	 * Stored by the constructor and the setter, but getMedicineTypeName never reads it and derives
	 * its label from medicineTypeCode instead.
	 */
	private String medicineTypeName; // 药品类型名称

	private String imgUrl; // 图片路径

	private float price; // 价格

	private String imgUrls; // 图片路径
	
	/**
	 * The full constructor does not take this value, so it stays 0 until setNumber is called;
	 * getQuantity returns the same value.
	 */
	private int number; //药品数量
	
	private String commonName; // 通用名 

	private String productName; // 商品名 

	private String specification; // 规格 

	private String manufacturer; // 生产厂家 

	private String dosageForm; // 剂型 

	private String description; // 药品说明 

	private String medicineCode; // 绑定码 

	private String barCode; // 条形码 

	private String place; // 产地 

	private String approvalNumber; // 批准文号 

	private String piatsCode; // piat代码 

	/**
	 * The full constructor does not set this, so it stays 0 by default, and
	 * getMedicineAttributesName maps 0 to "OTC".
	 */
	private int medicineAttributesCode; // 药品性质代码 

	private int isTcm;

	private int isNarcosis; // 麻精  0不是,1是

	private String indications; // 适应症 

	private String className; // 分类名称  

	private String classCode; // 分类代码

	private String manual; // 服用方法

	private int isRecommend; // 首页推荐 0/1

	private int isAdded; // 是否已经加入  0/1

	/**
	 * Unlike the other 0/1 flags, this one is a String, so callers compare text rather than
	 * numbers.
	 */
	private String isCollect; //是否被收藏

	private Long shopInfoId; // 连锁店id
	
	private String commonEnName; //英文名
	
	private String commonPyName; //拼音码
	
	/**
	 * Used by getManufacturer as the fallback when manufacturer is empty.
	 */
	private String manufacturerName;//生产厂家
	
	/**
	 * A primitive long that is not a constructor parameter, so it reads 0 unless
	 * setDrugstoreInfoId is called.
	 */
	private long drugstoreInfoId;//药店id
	
	/**
	 * Not a constructor parameter, so it defaults to 0 until setIsDelete runs.
	 */
	private int isDelete;//删除标记
	
	private String shopName;//店铺名称

	/**
	 * Assigns its 39 parameters to the fields of the same names, in the order shown; imgUrls comes
	 * sixth, between shopMedicineId and bmMedicineId. Many neighbouring parameters share a type,
	 * such as the String run from commonName to piatsCode, so the compiler does not catch two
	 * swapped arguments. number, medicineAttributesCode, isCollect, commonEnName, commonPyName,
	 * manufacturerName, drugstoreInfoId and isDelete are not set here and keep null or 0.
	 */
	public MedicineBean(Long index, Long shopid, Long userid, Long medicineId, Long shopMedicineId, String imgUrls,
			Long bmMedicineId, String bmMedicineCode, Long medicineClassId, String medicineClassCode,
			String medicineClassName, Long parentId, String medicineName, String introduce, String medicineTypeCode,
			String medicineTypeName, String imgUrl, float price, String commonName, String productName,
			String specification, String manufacturer, String dosageForm, String description, String medicineCode,
			String barCode, String place, String approvalNumber, String piatsCode, int isTcm, int isNarcosis,
			String indications, String className, String classCode, String manual, int isRecommend, int isAdded,
			Long shopInfoId, String shopName) {
		super();
		this.index = index;
		this.shopid = shopid;
		this.userid = userid;
		this.medicineId = medicineId;
		this.shopMedicineId = shopMedicineId;
		this.imgUrls = imgUrls;
		this.bmMedicineId = bmMedicineId;
		this.bmMedicineCode = bmMedicineCode;
		this.medicineClassId = medicineClassId;
		this.medicineClassCode = medicineClassCode;
		this.medicineClassName = medicineClassName;
		this.parentId = parentId;
		this.medicineName = medicineName;
		this.introduce = introduce;
		this.medicineTypeCode = medicineTypeCode;
		this.medicineTypeName = medicineTypeName;
		this.imgUrl = imgUrl;
		this.price = price;
		this.commonName = commonName;
		this.productName = productName;
		this.specification = specification;
		this.manufacturer = manufacturer;
		this.dosageForm = dosageForm;
		this.description = description;
		this.medicineCode = medicineCode;
		this.barCode = barCode;
		this.place = place;
		this.approvalNumber = approvalNumber;
		this.piatsCode = piatsCode;
		this.isTcm = isTcm;
		this.isNarcosis = isNarcosis;
		this.indications = indications;
		this.className = className;
		this.classCode = classCode;
		this.manual = manual;
		this.isRecommend = isRecommend;
		this.isAdded = isAdded;
		this.shopInfoId = shopInfoId;
		this.shopName = shopName;
	}

	/**
	 * Leaves every reference field null and every numeric field 0; callers fill the bean through
	 * the setters.
	 */
	public MedicineBean() {
		super();
	}
	
	public Long getIndex() {
		return index;
	}

	public void setIndex(Long index) {
		this.index = index;
	}

	public Long getShopid() {
		return shopid;
	}

	public void setShopid(Long shopid) {
		this.shopid = shopid;
	}

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}
	
	public Long getShopMedicineId() {
		return shopMedicineId;
	}

	public void setShopMedicineId(Long shopMedicineId) {
		this.shopMedicineId = shopMedicineId;
	}
	
	public Long getBmMedicineId() {
		return bmMedicineId;
	}

	public void setBmMedicineId(Long bmMedicineId) {
		this.bmMedicineId = bmMedicineId;
	}

	
	public String getBmMedicineCode() {
		return bmMedicineCode;
	}

	public void setBmMedicineCode(String bmMedicineCode) {
		this.bmMedicineCode = bmMedicineCode;
	}

	
	
	public Long getMedicineClassId() {
		return medicineClassId;
	}

	public void setMedicineClassId(Long medicineClassId) {
		this.medicineClassId = medicineClassId;
	}

	public String getMedicineClassCode() {
		return medicineClassCode;
	}

	public void setMedicineClassCode(String medicineClassCode) {
		this.medicineClassCode = medicineClassCode;
	}

	public String getMedicineClassName() {
		return medicineClassName;
	}

	public void setMedicineClassName(String medicineClassName) {
		this.medicineClassName = medicineClassName;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public Long getMedicineId() {
		return medicineId;
	}

	public void setMedicineId(Long medicineId) {
		this.medicineId = medicineId;
	}

	public String getMedicineName() {
		// Returns commonName whenever StringUtil2.isEmpty reports medicineName empty. For example,
		// medicineName "" with commonName "Aspirin" gives "Aspirin", so this getter can return a
		// value other than the one passed to setMedicineName.
		return StringUtil2.isEmpty(medicineName)?commonName:medicineName;//名称为空时使用通用名
	}

	public void setMedicineName(String medicineName) {
		this.medicineName = medicineName;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getCommonName() {
		return commonName;
	}

	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public String getManufacturer() {
		// Works like getMedicineName: when StringUtil2.isEmpty reports manufacturer empty,
		// manufacturerName is returned, so records that fill only manufacturerName still show a
		// maker.
		return StringUtil2.isEmpty(manufacturer)?manufacturerName:manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getDosageForm() {
		return dosageForm;
	}

	public void setDosageForm(String dosageForm) {
		this.dosageForm = dosageForm;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMedicineCode() {
		return medicineCode;
	}

	/**
	 * Writes the same field as setMedicineCode below; the two spellings differ only in the case of
	 * the letter c.
	 */
	public void setMedicinecode(String medicinecode) {
		this.medicineCode = medicinecode;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getApprovalNumber() {
		return approvalNumber;
	}

	public void setApprovalNumber(String approvalNumber) {
		this.approvalNumber = approvalNumber;
	}

	public String getPiatsCode() {
		return piatsCode;
	}

	public void setPiatsCode(String piatsCode) {
		this.piatsCode = piatsCode;
	}

	public int getMedicineAttributesCode() {
		return medicineAttributesCode;
	}

	public void setMedicineAttributesCode(int medicineAttributesCode) {
		this.medicineAttributesCode = medicineAttributesCode;
	}

	
	/**
	 * Maps the stored code to a label. Codes 0, 2 and 3 give "OTC", code 1 gives the prescription
	 * label, and 9 or any other value gives an empty string. A bean whose code was never set reads
	 * as "OTC" because the field defaults to 0.
	 */
	public String getMedicineAttributesName() {
		String medicineAttributesName = "";
		// With no default branch, an unmatched code leaves the result at the initial empty string.
		switch (medicineAttributesCode) {
		case 0:
			medicineAttributesName = "OTC";
			break;

		case 1:
			medicineAttributesName = "处方";
			break;
		case 2:
			medicineAttributesName = "OTC";
			break;
		case 3:
			medicineAttributesName = "OTC";
			break;
		case 9:
			medicineAttributesName = "";
			break;

		}
		return medicineAttributesName;
	}

	public int getIsTcm() {
		return isTcm;
	}

	public void setIsTcm(int isTcm) {
		this.isTcm = isTcm;
	}

	public int getIsNarcosis() {
		return isNarcosis;
	}

	public void setIsNarcosis(int isNarcosis) {
		this.isNarcosis = isNarcosis;
	}

	public String getIndications() {
		return indications;
	}

	public void setIndications(String indications) {
		this.indications = indications;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassCode() {
		return classCode;
	}

	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}

	public String getManual() {
		return manual;
	}

	public void setManual(String manual) {
		this.manual = manual;
	}

	public int getIsRecommend() {
		return isRecommend;
	}

	public void setIsRecommend(int isRecommend) {
		this.isRecommend = isRecommend;
	}

	public int getIsAdded() {
		return isAdded;
	}

	public void setIsAdded(int isAdded) {
		this.isAdded = isAdded;
	}

	public Long getShopInfoId() {
		return shopInfoId;
	}

	public void setShopInfoId(Long shopInfoId) {
		this.shopInfoId = shopInfoId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	/**
	 * Delegates to getNumber, so both names always return the same quantity, including any
	 * override of getNumber.
	 */
	public int getQuantity() {
		return getNumber();
	}
	
	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getImgUrls() {
		return imgUrls;
	}

	public void setImgUrls(String imgUrls) {
		this.imgUrls = imgUrls;
	}

	public void setMedicineCode(String medicineCode) {
		this.medicineCode = medicineCode;
	}

	/**
	 * Computes the label from medicineTypeCode and ignores the stored medicineTypeName. "01" gives
	 * the Western-medicine label and "0201" the Chinese-patent-medicine label, while "0202",
	 * "0209", any other code and null give an empty string. For example, after
	 * setMedicineTypeCode("0201") this returns the Chinese-patent-medicine label whatever
	 * setMedicineTypeName stored.
	 */
	public String getMedicineTypeName() {
		String medicineTypeName = "";

		// The check is needed because a switch on a null String throws NullPointerException; a
		// null code falls through to the empty result instead.
		if (medicineTypeCode !=null) {
			switch (medicineTypeCode) {
			case "01":
				medicineTypeName = "西药";
				break;
			case "0201":
				medicineTypeName = "中成药";
				break;
			case "0202":
				medicineTypeName = "";
				break;
			case "0209":
				medicineTypeName = "";
				break;

			}
		}
		return medicineTypeName;
	}
	/**
	 * Only sets the stored field, which getMedicineTypeName does not use, so this call does not
	 * change the label that getter returns.
	 */
	public void setMedicineTypeName(String medicineTypeName) {
		this.medicineTypeName = medicineTypeName;
	}

	public String getMedicineTypeCode() {
		return medicineTypeCode;
	}

	/**
	 * This value alone decides what getMedicineTypeName returns.
	 */
	public void setMedicineTypeCode(String medicineTypeCode) {
		this.medicineTypeCode = medicineTypeCode;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(String isCollect) {
		this.isCollect = isCollect;
	}

	public String getCommonEnName() {
		return commonEnName;
	}

	public void setCommonEnName(String commonEnName) {
		this.commonEnName = commonEnName;
	}

	public String getCommonPyName() {
		return commonPyName;
	}

	public void setCommonPyName(String commonPyName) {
		this.commonPyName = commonPyName;
	}

	public String getManufacturerName() {
		return manufacturerName;
	}

	/**
	 * Only getManufacturer reads this field as a fallback; when manufacturer is non-empty, the
	 * value set here does not appear in getManufacturer.
	 */
	public void setManufacturerName(String manufacturerName) {
		this.manufacturerName = manufacturerName;
	}

	public long getDrugstoreInfoId() {
		return drugstoreInfoId;
	}

	public void setDrugstoreInfoId(long drugstoreInfoId) {
		this.drugstoreInfoId = drugstoreInfoId;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

}
