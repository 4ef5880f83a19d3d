package com.fenbetor.android.utils;

import android.content.Context;

/**
 * Keeps the application context for helpers that have none of their own.
 */
public class ContextHolder {
	private static Context context;

	public static void init(Context appContext) {
		context = appContext;
	}

	public static Context getContext() {
		return context;
	}
}
