package com.fenbetor.ylzpayment.sdk.dto;

import java.io.Serializable;

/**
 * A list entry grouped under a letter ("A".."Z", "#").
 */
public class Item implements Serializable {
	private String sortLetters;

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
