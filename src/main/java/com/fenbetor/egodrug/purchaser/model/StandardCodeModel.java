package com.fenbetor.egodrug.purchaser.model;

/**
 * A standard code (name and value) of a dictionary type, e.g. the medicine features filter.
 */
public class StandardCodeModel {

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

}
