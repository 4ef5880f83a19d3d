/*
 * Reports whether the device has an active, connected network.
 */
package com.fenbetor.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether a network connection is up.
 */
public class NetworkUtil {

	public static boolean isNetworkAvailable() {
		// Reads the context kept by ContextHolder, so ContextHolder.init must have run.
		return isNetworkAvailable(ContextHolder.getContext());
	}

	static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No manager and no active network both give false.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
