package com.fenbetor.egodrug.purchaser.model;

import java.io.Serializable;

/**
 * A medicine zone shown on the home tab; passed to HomeMedicineTypeActivity as an extra.
 */
public class MedicineZoneModel implements Serializable {

	private static final long serialVersionUID = -6184235702337105470L;

	private long medicineZoneId;
	private String medicineZoneName;
	private String medicineZoneSubName;
	private String imgUrl; // 首页图片
	private String cfImgUrl; // 专区横幅图片，以;分隔
	private int statusCode; // 1启用

	public long getMedicineZoneId() {
		return medicineZoneId;
	}

	public String getMedicineZoneName() {
		return medicineZoneName;
	}

	public String getMedicineZoneSubName() {
		return medicineZoneSubName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getCfImgUrl() {
		return cfImgUrl;
	}

	public int getStatusCode() {
		return statusCode;
	}

}
