package com.fenbetor.ylzpayment.sdk.util;

import android.app.Activity;
import android.content.Intent;

public class ViewUtil {
	/**
	 * Closes the screen handing the caller the result text (extra "result", RESULT_OK).
	 */
	public static void finishWithResult(Activity activity, String result) {
		activity.setResult(Activity.RESULT_OK, new Intent().putExtra("result", result));
		activity.finish();
	}
}
