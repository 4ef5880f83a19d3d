package com.fenbetor.ylzpay.utils;

import android.content.Context;

/**
 * dp to pixels, for the cashier, the wallet SDK and the app's screens.
 */
public class DensityUtil {
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
