package com.fenbetor.android.cache;

import android.content.Context;

import com.fenbetor.android.db.BaseSQLiteHelper;

/**
 * The app's data cache: a named store in the cache database, with a mode chosen at start.
 */
public class CacheManager {
	private static String name;
	private static Context context;
	private static BaseSQLiteHelper helper;
	private static int mode;

	public static void init(String cacheName, Context appContext, BaseSQLiteHelper sqliteHelper) {
		name = cacheName;
		context = appContext;
		helper = sqliteHelper;
	}

	public static void setMode(int cacheMode) {
		mode = cacheMode;
	}
}
