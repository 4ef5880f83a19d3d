/*
 * Holds the signed-in user's details as read from the back end; most fields are read-only, and
 * setters exist just for the nickname, head image, consultation flag and id, message id, creation
 * date and binding state.
 */
package com.fenbetor.android.model;

/**
 * The signed-in user, kept by the app's session as JSON.
 */
public class UserInfo {
	/**
	 * Boxed, so it is null when the reply carries no id, while the int flags below default to 0
	 * instead.
	 */
	private Long userid;
	private String username;
	private String nickname;
	private String headimg;
	private String phoneNumber;
	private String pushid;
	private String huanxinid;
	private String huanxinpassword;
	private int isConsultation;
	private Long userConsultationId;
	private String groupId;
	private String msgId;
	/**
	 * Kept as the text the back end sent; no date parsing happens here.
	 */
	private String createDate;
	private int isAuth;

	public Long getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadimg() {
		return headimg;
	}

	/**
	 * The logo is the user's head image.
	 */
	public void setLogoImg(String logoImg) {
		// Writes the same field getHeadimg reads, so getHeadimg returns the new logo afterwards.
		this.headimg = logoImg;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getPushid() {
		return pushid;
	}

	public String getHuanxinid() {
		return huanxinid;
	}

	public String getHuanxinpassword() {
		return huanxinpassword;
	}

	public int getIsConsultation() {
		return isConsultation;
	}

	public void setIsConsultation(int isConsultation) {
		this.isConsultation = isConsultation;
	}

	public Long getUserConsultationId() {
		return userConsultationId;
	}

	public void setUserConsultationId(Long userConsultationId) {
		this.userConsultationId = userConsultationId;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCreateDate() {
		return createDate;
	}

	/**
	 * 1 = the social-insurance card is bound, 0 = not bound.
	 */
	public int getIsAuth() {
		return isAuth;
	}

	public void setIsAuth(int isAuth) {
		this.isAuth = isAuth;
	}
}
