/*
 * Holds the type name and image url of one qualification certificate, passed along as part of a
 * Serializable extra.
 */
package com.fenbetor.egodrug.purchaser.model;

import java.io.Serializable;

/**
 * One qualification certificate of a shop (ShopInfoBean.qualificationList).
 */
public class ShopQualificationItemModel implements Serializable {

	/**
	 * Fixed so that serialized forms still read back after compatible class changes.
	 */
	private static final long serialVersionUID = 7731207467711092180L;

	private String qualificationTypeName;
	private String imgUrl;

	public String getQualificationTypeName() {
		return qualificationTypeName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

}
