/*
 * Formats a span of milliseconds as hours:minutes:seconds.
 */
package com.fenbetor.android.utils;

import java.util.Locale;

/**
 * Time spans as text.
 */
public class DateUtil {

	/**
	 * 3725000 ms gives "01:02:05".
	 */
	public static String formatDuration(long millis) {
		// Negative input counts as zero and leftover milliseconds are dropped, so 999 ms gives
		// "00:00:00"; hours are not capped at 24.
		long seconds = Math.max(0, millis) / 1000;
		return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
