package com.fenbetor.android.utils;

import android.content.Context;

/**
 * Whether the user has left the app.
 */
public class AppForegroundUtil {

	public static boolean isAppInBackground(Context context) {
		return !RootUtil.isAppRunning(context);
	}
}
