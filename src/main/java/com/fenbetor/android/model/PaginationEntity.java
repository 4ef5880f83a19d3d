/*
 * One page of records as the back end sends it, with whether another page follows.
 */
package com.fenbetor.android.model;

import java.util.List;

/**
 * A page of records.
 */
public class PaginationEntity<T> {
	private List<T> items;
	private boolean hasNextPage;

	public List<T> getItems() {
		return items;
	}

	public boolean getHasNextPage() {
		return hasNextPage;
	}
}
