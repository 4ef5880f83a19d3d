package com.fenbetor.ylzpay.utils;

import android.graphics.Color;

/**
 * The cashier's settings, shared by its classes.
 */
public class PayWomen {
	/** Logs and the debug toasts. */
	public static boolean isDebug = false;
	/** The cashier itself acts on payment results (success page, close, toast). */
	public static boolean useMyResult = true;
	/** paymentColor replaces the cashier's blue. */
	public static boolean isDefine = false;
	public static int paymentColor = Color.parseColor("#2fa1f2");
	public static String packageName;
}
