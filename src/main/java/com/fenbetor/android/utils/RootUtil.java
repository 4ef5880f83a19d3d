/*
 * Answers two questions about the running app: whether its build is debuggable and whether any of
 * its processes is in the foreground.
 */
package com.fenbetor.android.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.List;

/**
 * Build and process facts about the app.
 */
public class RootUtil {

	public static boolean isDebuggable(Context context) {
		// True when the debuggable flag is set in the app's ApplicationInfo.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * Whether one of the app's processes is in the foreground.
	 */
	public static boolean isAppRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// A null list counts as not in the foreground.
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// startsWith also matches the app's own extra processes, which are named like
				// package:name.
				if (process.processName.startsWith(context.getPackageName())
						&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}
}
