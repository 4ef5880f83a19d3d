/*
 * Shows short or long toasts through the context kept by ContextHolder, so ContextHolder.init must
 * run before any call.
 */
package com.fenbetor.android.utils;

import android.widget.Toast;

/**
 * Toasts on the application context.
 */
public class ToastUtil {

	public static void showToastMessage(String message) {
		Toast.makeText(ContextHolder.getContext(), message, Toast.LENGTH_SHORT).show();
	}

	public static void showToastContent(String content) {
		showToastMessage(content);
	}

	public static void showToastResId(int resId) {
		// The resource is turned into text first, then shown like any message.
		showToastMessage(ContextHolder.getContext().getString(resId));
	}

	public static void showLongToast(String message) {
		Toast.makeText(ContextHolder.getContext(), message, Toast.LENGTH_LONG).show();
	}
}
