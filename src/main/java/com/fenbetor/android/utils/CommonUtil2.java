package com.fenbetor.android.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Logging, toasts and the network check of the old HTTP path.
 */
public class CommonUtil2 {

	/**
	 * A debug line only: the message is of no use to the user.
	 */
	public static void ignoreMessage(String message) {
		Log.d("CommonUtil2", String.valueOf(message));
	}

	public static void showToastText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToastResId(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static boolean isNetworkConnected(Context context) {
		return NetworkUtil.isNetworkAvailable(context);
	}
}
