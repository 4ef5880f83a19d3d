package com.fenbetor.egodrug.purchaser.model;

/**
 * One labelled line of a medicine's details (key, e.g. 通用名, and its value). A line made from a
 * key and a value matches; match says whether the line applies and is shown.
 */
public class MapModel {

	private String key;
	private String value;
	private boolean match;

	public MapModel(String key, String value) {
		this.key = key;
		this.value = value;
		this.match = true;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public boolean isMatch() {
		return match;
	}
}
