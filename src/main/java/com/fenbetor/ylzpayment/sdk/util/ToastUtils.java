/*
 * Shows a short or long toast from any thread. On the main thread the toast is shown at once; from
 * any other thread it is posted to the main looper and appears later.
 */
package com.fenbetor.ylzpayment.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts, shown on the main thread whichever thread asks.
 */
public class ToastUtils {
	public static void showMessage(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showMessageLong(Context context, String msg) {
		show(context, msg, Toast.LENGTH_LONG);
	}

	private static void show(final Context context, final String msg, final int duration) {
		// On the main thread, posting would only add a delay, so the toast is shown directly.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, duration).show();
			return;
		}
		// Toast.makeText needs a thread with a Looper, so calls from worker threads are posted to
		// the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, duration).show();
			}
		});
	}
}
