package com.fenbetor.ylzpayment.sdk.util;

/**
 * Text colours for Color.parseColor; the same values as res.color.Colors.
 */
public class ColorString {
	public static String theme = "#1e8be0";
	public static String black = "#333333";
	public static String red = "#e53935";
}
