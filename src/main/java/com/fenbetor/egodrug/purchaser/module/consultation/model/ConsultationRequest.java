package com.fenbetor.egodrug.purchaser.module.consultation.model;

/**
 * A medicine enquiry sent to shops as a chat message: its text, photo or voice, and the user's
 * details that MessageFactory attaches to the message.
 */
public class ConsultationRequest {

	private String medicineText; // 询问的药品
	private String photoUrl;
	private String voicePath;
	private int voiceDuration;
	private String type; // quote：报价
	private String consultationType;
	private String userid;
	private String nickname;
	private String phone; // 用户名（手机号）
	private String imgUrl; // 用户头像
	private String pushid;
	private String lat;
	private String lng;
	private boolean needDelivery;
	private int isPrivate;
	private String prescriptionId;
	private String prescriptionInfoId;
	private String drugListJson; // 处方药品列表 JSON

	public String getMedicineText() {
		return medicineText;
	}

	public void setMedicineText(String medicineText) {
		this.medicineText = medicineText;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getVoicePath() {
		return voicePath;
	}

	public int getVoiceDuration() {
		return voiceDuration;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setConsultationType(String consultationType) {
		this.consultationType = consultationType;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserId(String userid) {
		this.userid = userid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * The user name is the phone number the user signed in with; it goes out as PHONE.
	 */
	public String getPhone() {
		return phone;
	}

	public void setUsername(String username) {
		this.phone = username;
	}

	/**
	 * The user's head image; it goes out as IMGURL.
	 */
	public String getImgUrl() {
		return imgUrl;
	}

	public void setHeadimg(String headimg) {
		this.imgUrl = headimg;
	}

	public void setPushid(String pushid) {
		this.pushid = pushid;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public boolean isNeedDelivery() {
		return needDelivery;
	}

	public void setNeedDelivery(boolean needDelivery) {
		this.needDelivery = needDelivery;
	}

	public int getIsPrivate() {
		return isPrivate;
	}

	public String getPrescriptionId() {
		return prescriptionId;
	}

	public String getPrescriptionInfoId() {
		return prescriptionInfoId;
	}

	public String getDrugListJson() {
		return drugListJson;
	}
}
