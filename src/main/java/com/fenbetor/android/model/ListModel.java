package com.fenbetor.android.model;

/**
 * A page of a list: the rows and whether another page follows.
 */
public class ListModel<T> {
	private T list;
	private boolean hasNextPage;

	public T getList() {
		return list;
	}

	public boolean isHasNextPage() {
		return hasNextPage;
	}
}
