/*
 * Plain holder of the shop's head image url, nickname, phone and shop info id. It is the shop-side
 * counterpart of ExtChatCustomInfo, which has a user id in place of the shop id.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.model;

import java.io.Serializable;

/**
 * The shop side of a chat, carried in the messages' "ShopInfo" attribute under these names.
 */
public class ExtChatShopInfo implements Serializable {

	/**
	 * Declared explicitly so serialized copies are not rejected over a version number derived from
	 * the class shape.
	 */
	private static final long serialVersionUID = -2207712542167480034L;

	private String IMGURL;
	private String NICKNAME;
	private String PHONE;
	private String SHOPINFOID;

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

	public String getSHOPINFOID() {
		return SHOPINFOID;
	}

	public void setSHOPINFOID(String SHOPINFOID) {
		this.SHOPINFOID = SHOPINFOID;
	}

}
