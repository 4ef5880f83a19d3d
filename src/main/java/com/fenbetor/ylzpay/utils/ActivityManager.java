/*
 * Keeps a static map of activities under caller-chosen keys. Adding under an existing key replaces
 * the earlier activity.
 */
package com.fenbetor.ylzpay.utils;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class ActivityManager {
	
	// 按key保存的activity
	private static Map<String,Activity> activityMap = new HashMap<String, Activity>();
	
	
	
	// 加入activity
	public static void addActivity(String key , Activity activity) {
		activityMap.put(key, activity) ; 
	}
	
	// 关闭并移除activity
	public static void removeActivity(String key) {
		// The key must be registered: otherwise get returns null and finish() throws
		// NullPointerException.
		activityMap.get(key).finish();
		activityMap.remove(key);
	}
	
}
