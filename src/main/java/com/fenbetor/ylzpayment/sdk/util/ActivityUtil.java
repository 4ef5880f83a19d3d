/*
 * Hands a URL to whichever app handles ACTION_VIEW; if no app can open it, startActivity throws
 * ActivityNotFoundException.
 */
package com.fenbetor.ylzpayment.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ActivityUtil {
	/**
	 * Opens the page in the browser.
	 */
	public static void openWebUrl(String url, Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
