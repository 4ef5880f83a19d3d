package com.fenbetor.egodrug.purchaser.model;

/**
 * A home tab banner.
 */
public class BannerModel {

	private String imgUrl;

	public String getImgUrl() {
		return imgUrl;
	}

}
