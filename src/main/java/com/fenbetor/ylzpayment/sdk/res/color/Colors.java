/*
 * Fixed ARGB colour ints shared by the SDK's drawables and views, held as opaque values with an
 * 0xff top byte.
 */
package com.fenbetor.ylzpayment.sdk.res.color;

/**
 * The SDK's colours (ARGB).
 */
public class Colors {
	public static final int THEME = 0xff1e8be0;
	public static final int WHITE = 0xffffffff;
	public static final int TEXT_COLOR_IMPORTANT_BEST = 0xff1a1a1a;
	public static final int TEXT_COLOR_COMMON = 0xff333333;
	public static final int TEXT_COLOR_ASSIST = 0xff999999;
	public static final int TEXT_COLOR_USENESS = 0xffc0c0c0;
	/**
	 * An alpha byte of 0x80 is 128 of 255, so this is black at about half opacity, for dimming
	 * whatever lies behind.
	 */
	public static final int BACKGROUND_HALF_TRANSPARENT = 0x80000000;
	public static final int BACKGROUND_GRAY_1 = 0xfff0f1f6;
	public static final int DIVIDER_LINE_1 = 0xffe5e5e5;
	public static final int BUTTON_UNABLE = 0xffa9cbe8;
}
