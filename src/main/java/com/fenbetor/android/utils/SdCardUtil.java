/*
 * Tells whether external storage is mounted with read and write access.
 */
package com.fenbetor.android.utils;

import android.os.Environment;

/**
 * External storage.
 */
public class SdCardUtil {

	public static boolean isMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
