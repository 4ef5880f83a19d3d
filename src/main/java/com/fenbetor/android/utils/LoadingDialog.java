package com.fenbetor.android.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one loading dialog of the old HTTP path.
 */
public class LoadingDialog {
	private static ProgressDialog dialog;

	public static void show(Context context) {
		dismiss();
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.setCancelable(true);
		dialog.show();
	}

	public static void dismiss() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				try {
					dialog.dismiss();
				} catch (IllegalArgumentException e) {
					// its window is already gone
				}
			}
			dialog = null;
		}
	}
}
