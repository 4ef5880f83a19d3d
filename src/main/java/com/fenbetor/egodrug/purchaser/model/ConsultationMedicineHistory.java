/*
 * Serializable history entry of a consultation or medication-advice record, held as plain fields
 * with setters and getters. Numbers are boxed Integer and Long, so a field never set stays null
 * instead of 0, and dates are kept as unparsed Strings. toString prints the main fields but leaves
 * out userConsultationId and resourcesLocal.
 */
package com.fenbetor.egodrug.purchaser.model;

import java.io.Serializable;

/**
 * 会诊和用药建议历史
 */
public class ConsultationMedicineHistory implements Serializable {

	private static final long serialVersionUID = 6783496003017770300L;

	private String content;

	private Long userid;

	/**
	 * A code and its display name are stored separately; nothing here keeps consultationTypeCode
	 * and consultationTypeName, or statusCode and statusName, in step.
	 */
	private Integer consultationTypeCode;

	private String consultationTypeName;

	private Integer statusCode;

	private String statusName;

	private String startDate;

	/**
	 * Both counts are nullable Integers; unboxing a null one for arithmetic throws
	 * NullPointerException, so callers check first.
	 */
	private Integer shopNum;

	private Integer shopOfferNum;
	
	/**
	 * Kept as a raw String; unlike ConsultationMedicineInfo, this class offers no accessor that
	 * parses it.
	 */
	private String resources;

	private Integer resourceTypeCode;

	private String msgId;

	/**
	 * voiceLen is an Integer here but an int in ConsultationMedicineInfo, so passing a null value
	 * to that setter throws on unboxing.
	 */
	private Integer voiceLen;

	private String createDate;

	private Long createUserid;

	private String updateDate;

	private Long updateUserid;

	/**
	 * Read-only here: the class declares no setter for userConsultationId.
	 */
	public Long getUserConsultationId() {
		return userConsultationId;
	}

	private Long userConsultationId;
	
	/**
	 * resourcesLocal has its own accessors and is independent of resources; setting one does not
	 * change the other.
	 */
	private String resourcesLocal;
	
	
	public void setResourcesLocal(String resourcesLocal) {
		this.resourcesLocal = resourcesLocal;
	}
	
	public String getResourcesLocal() {
		return resourcesLocal;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getContent() {
		return content;
	}

	/**
	 * Text fields are wrapped in quotes and numbers are not, so a null shows as 'null' in quotes
	 * for text and as bare null for numbers.
	 */
	@Override
	public String toString() {
		return "ConsultationMedicineHistory{" +
				"content='" + content + '\'' +
				", userid=" + userid +
				", consultationTypeCode=" + consultationTypeCode +
				", consultationTypeName='" + consultationTypeName + '\'' +
				", statusCode=" + statusCode +
				", statusName='" + statusName + '\'' +
				", startDate='" + startDate + '\'' +
				", shopNum=" + shopNum +
				", shopOfferNum=" + shopOfferNum +
				", resources='" + resources + '\'' +
				", resourceTypeCode=" + resourceTypeCode +
				", msgId='" + msgId + '\'' +
				", voiceLen=" + voiceLen +
				", createDate='" + createDate + '\'' +
				", createUserid=" + createUserid +
				", updateDate='" + updateDate + '\'' +
				", updateUserid=" + updateUserid +
				'}';
	}

	public void setUpdateUserid(Long updateUserid) {
		this.updateUserid = updateUserid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public void setConsultationTypeCode(Integer consultationTypeCode) {
		this.consultationTypeCode = consultationTypeCode;
	}

	public void setConsultationTypeName(String consultationTypeName) {
		this.consultationTypeName = consultationTypeName;
	}

	public void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setShopNum(Integer shopNum) {
		this.shopNum = shopNum;
	}

	public void setShopOfferNum(Integer shopOfferNum) {
		this.shopOfferNum = shopOfferNum;
	}

	public void setResources(String resources) {
		this.resources = resources;
	}

	public void setResourceTypeCode(Integer resourceTypeCode) {
		this.resourceTypeCode = resourceTypeCode;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setVoiceLen(Integer voiceLen) {
		this.voiceLen = voiceLen;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setCreateUserid(Long createUserid) {
		this.createUserid = createUserid;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public Long getUserid() {
		return userid;
	}

	public Integer getConsultationTypeCode() {
		return consultationTypeCode;
	}

	public String getConsultationTypeName() {
		return consultationTypeName;
	}

	public Integer getStatusCode() {
		return statusCode;
	}

	public String getStatusName() {
		return statusName;
	}

	public String getStartDate() {
		return startDate;
	}

	public Integer getShopNum() {
		return shopNum;
	}

	public Integer getShopOfferNum() {
		return shopOfferNum;
	}

	public String getResources() {
		return resources;
	}

	public Integer getResourceTypeCode() {
		return resourceTypeCode;
	}

	public String getMsgId() {
		return msgId;
	}

	public Integer getVoiceLen() {
		return voiceLen;
	}

	public String getCreateDate() {
		return createDate;
	}

	public Long getCreateUserid() {
		return createUserid;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public Long getUpdateUserid() {
		return updateUserid;
	}
}
