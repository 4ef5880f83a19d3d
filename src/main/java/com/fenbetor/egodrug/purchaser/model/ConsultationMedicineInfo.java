/*
 * Serializable consultation entry combining request details, attached resources, origin flags and
 * a location. Besides plain accessors, getHuanxinUrl and getShareSecret parse the resources JSON
 * text with Gson on every call and read one key from its first element, returning an empty string
 * when anything is absent. Primitive ints default to 0, while the Boolean flags, Long ids and
 * coordinates stay null until set.
 */
package com.fenbetor.egodrug.purchaser.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fenbetor.android.utils.StringUtil2;

import java.io.Serializable;

public class ConsultationMedicineInfo implements Serializable{

	private static final long serialVersionUID = -4257753037405054543L;

	private Long userid;
	/**
	 * Primitive fields default to 0, so a 0 cannot be told apart from a missing code or count.
	 */
	private int consultationTypeCode;	
	private String consultationTypeName;
	private int statusCode;
	private String statusName;
	private String startDate;
	private int shopNum;
	private String content;
	private String resources;
	private int resourceTypeCode;
	private String createDate;
	private Long createUserid;
	private Long userConsultationId;
	private String msgId;
	private int voiceLen;
	/**
	 * resourcesLocal is separate from resources and is not read by the JSON helpers below.
	 */
	private String resourcesLocal;
	/**
	 * The boxed flags read null when never set; unboxing a null from getFromConsultation or
	 * getFromHistory into a boolean throws NullPointerException.
	 */
	private Boolean isFromConsultation;
	private Boolean isFromHistory;
	private Long prescriptionInfoId;
	/**
	 * Coordinates are nullable Doubles, so a missing location reads as null rather than 0.0.
	 */
	private Double lng;
	private Double lat;
	private int isdelivery;
	
	
	public Long getPrescriptionInfoId() {
		return prescriptionInfoId;
	}

	public void setPrescriptionInfoId(Long prescriptionInfoId) {
		this.prescriptionInfoId = prescriptionInfoId;
	}

	public int getVoiceLen() {
		return voiceLen;
	}

	public void setVoiceLen(int voiceLen) {
		this.voiceLen = voiceLen;
	}

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public int getConsultationTypeCode() {
		return consultationTypeCode;
	}

	public void setConsultationTypeCode(int consultationTypeCode) {
		this.consultationTypeCode = consultationTypeCode;
	}

	public String getConsultationTypeName() {
		return consultationTypeName;
	}

	public void setConsultationTypeName(String consultationTypeName) {
		this.consultationTypeName = consultationTypeName;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public int getShopNum() {
		return shopNum;
	}

	public void setShopNum(int shopNum) {
		this.shopNum = shopNum;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getResources() {
		return resources;
	}

	public void setResources(String resources) {
		this.resources = resources;
	}

	public int getResourceTypeCode() {
		return resourceTypeCode;
	}

	public void setResourceTypeCode(int resourceTypeCode) {
		this.resourceTypeCode = resourceTypeCode;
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
	
	public Long getUserConsultationId() {
		return userConsultationId;
	}

	public void setUserConsultationId(Long userConsultationId) {
		this.userConsultationId = userConsultationId;
	}
	
	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	
	/**
	 * Example: resources [{"huanxinUrl":"u"}] gives "u"; [], [null], a first object without the
	 * key, or resources that StringUtil2.isEmpty reports empty give "". Text that is not a JSON
	 * array, or a first element that is not an object, makes Gson throw instead of returning "".
	 */
	public String getHuanxinUrl(){
		String huanxinUrl = "";
		if(StringUtil2.isEmpty(resources)){
			return huanxinUrl;
		}
		JsonArray resourceArray = new Gson().fromJson(resources,JsonArray.class);
		// Only index 0 is inspected; later elements are ignored.
		if(resourceArray.size()>0){
			JsonObject firstResource = resourceArray.get(0).isJsonNull() ? null : resourceArray.get(0).getAsJsonObject();
			if(firstResource==null || firstResource.isJsonNull()){
				return huanxinUrl;
			}
            if(firstResource.has("huanxinUrl")){
				huanxinUrl = firstResource.get("huanxinUrl").getAsString();
			}
		}
		return huanxinUrl;
	}
	
	/**
	 * Same lookup as getHuanxinUrl for the key shareSecret; the text is parsed again, so reading
	 * both values parses resources twice.
	 */
	public String getShareSecret(){
		String shareSecret = "";
		if(StringUtil2.isEmpty(resources)){
			return shareSecret;
		}
		JsonArray resourceArray = new Gson().fromJson(resources,JsonArray.class);
		if(resourceArray.size()>0){
			JsonObject  firstResource = resourceArray.get(0).isJsonNull() ? null : resourceArray.get(0).getAsJsonObject();
			if(firstResource==null || firstResource.isJsonNull()){
				return shareSecret;
			}
            if(firstResource.has("shareSecret")){
				shareSecret = firstResource.get("shareSecret").getAsString();
			}
		}
		return shareSecret;
	}

	public String getResourcesLocal() {
		return resourcesLocal;
	}

	public void setResourcesLocal(String resourcesLocal) {
		this.resourcesLocal = resourcesLocal;
	}

	/**
	 * The getter and setter drop the is prefix of the field name: code that maps by property sees
	 * fromConsultation, and code that maps by field sees isFromConsultation.
	 */
	public Boolean getFromConsultation() {
		return isFromConsultation;
	}

	public void setFromConsultation(Boolean fromConsultation) {
		isFromConsultation = fromConsultation;
	}

	public Boolean getFromHistory() {
		return isFromHistory;
	}

	public void setFromHistory(Boolean fromHistory) {
		isFromHistory = fromHistory;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

    public int getIsdelivery() {
        return isdelivery;
    }

    public void setIsdelivery(int isdelivery) {
        this.isdelivery = isdelivery;
    }
}
