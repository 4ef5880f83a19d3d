/*
 * Starts driving navigation to a coordinate in an installed Baidu or Gaode map app, by building
 * that app's URI and sending a view intent pinned to its package. Installation is checked through
 * the context kept by ContextHolder, so ContextHolder.init must run first. Baidu is preferred when
 * both apps are present.
 */
package com.fenbetor.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Navigation to a place in the map apps installed on the phone (Baidu, Gaode).
 */
public class MapAppUtils {
	private static final String BAIDU = "com.baidu.BaiduMap";
	private static final String GAODE = "com.autonavi.minimap";

	private static boolean isInstalled(String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for a package not on the phone, which
			// becomes false.
			ContextHolder.getContext().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * How many of the supported map apps are installed.
	 */
	public static int getInstalledMapAppCount() {
		// 0, 1 or 2; for example 1 when only Gaode is present.
		return (isInstalled(BAIDU) ? 1 : 0) + (isInstalled(GAODE) ? 1 : 0);
	}

	/**
	 * Navigates with Baidu if it is installed, else with Gaode; false when neither is.
	 */
	public static boolean openInstalledMapNavigation(Context context, double lat, double lng, String name) {
		if (isInstalled(BAIDU)) {
			return openBaiduNavigation(context, lat, lng, name);
		}
		// The && calls openGaodeNavigation only when Gaode is installed.
		return isInstalled(GAODE) && openGaodeNavigation(context, lat, lng, name);
	}

	public static boolean openBaiduNavigation(Context context, double lat, double lng, String name) {
		// The name is URI-encoded, with null sent as empty; coord_type tells Baidu that lat and
		// lng are in its bd09ll coordinate system.
		return open(context, BAIDU, "baidumap://map/direction?destination=latlng:" + lat + "," + lng + "|name:"
				+ Uri.encode(name == null ? "" : name) + "&coord_type=bd09ll&mode=driving");
	}

	public static boolean openGaodeNavigation(Context context, double lat, double lng, String name) {
		return open(context, GAODE, "androidamap://route?sourceApplication=" + Uri.encode(context.getPackageName())
				+ "&dlat=" + lat + "&dlon=" + lng + "&dname=" + Uri.encode(name == null ? "" : name) + "&dev=1&t=0");
	}

	private static boolean open(Context context, String packageName, String uri) {
		if (!isInstalled(packageName)) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// Pinning the package sends the intent to that map app, not to a chooser or another
		// handler.
		intent.setPackage(packageName);
		// NEW_TASK lets a context that is not an activity start the map app.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
}
