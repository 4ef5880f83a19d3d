/*
 * Plain holder of the chatting user's head image url, nickname, phone and user id, mirrored by
 * ExtChatShopInfo for the shop side.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.model;

import java.io.Serializable;

/**
 * The user side of a chat, carried in the messages' "CustomInfo" attribute under these names.
 */
public class ExtChatCustomInfo implements Serializable {

	/**
	 * Fixed, so Java serialization does not derive the version from the class shape and reject
	 * copies written before a compatible change.
	 */
	private static final long serialVersionUID = 8860349161427305417L;

	private String IMGURL;
	private String NICKNAME;
	private String PHONE;
	private String userid;

	public String getIMGURL() {
		return IMGURL;
	}

	public void setIMGURL(String IMGURL) {
		this.IMGURL = IMGURL;
	}

	public String getNICKNAME() {
		return NICKNAME;
	}

	public void setNICKNAME(String NICKNAME) {
		this.NICKNAME = NICKNAME;
	}

	public String getPHONE() {
		return PHONE;
	}

	public void setPHONE(String PHONE) {
		this.PHONE = PHONE;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

}
