package com.fenbetor.android.model;

/**
 * The newest release as the back end reports it, and whether this install should update.
 */
public class UpdateResultModel {
	private long versionCode;
	private String versionName;
	private String updateDesc;
	private String downloadUrl;
	private int isForce;
	private int isUpdate;

	public String getVersionName() {
		return versionName;
	}

	public String getUpdateDesc() {
		return updateDesc;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public int getIsForce() {
		return isForce;
	}

	public int getIsUpdate() {
		return isUpdate;
	}
}
