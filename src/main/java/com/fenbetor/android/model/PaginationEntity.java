package com.fenbetor.android.model;

import java.util.List;

/**
 * A page of records.
 */
public class PaginationEntity<T> {
	private List<T> items;

	public List<T> getItems() {
		return items;
	}
}
