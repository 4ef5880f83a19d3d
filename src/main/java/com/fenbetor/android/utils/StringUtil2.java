package com.fenbetor.android.utils;

import android.os.Build;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text helpers shared by the screens.
 */
public class StringUtil2 {
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static boolean isNotEmpty(String text) {
		return !isEmpty(text);
	}

	/**
	 * Holds something other than blanks or the word "null".
	 */
	public static boolean isValid(String text) {
		return text != null && text.trim().length() > 0 && !"null".equalsIgnoreCase(text.trim());
	}

	public static boolean isMobileNumber(String text) {
		return text != null && MOBILE.matcher(text).matches();
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 12.5 gives "¥12.50".
	 */
	public static String formatPrice(double price) {
		return String.format(Locale.CHINA, "¥%.2f", price);
	}

	public static void setPriceText(TextView view, double price) {
		view.setText(formatPrice(price));
	}

	/**
	 * Null when the text is empty or doesn't fit the pattern.
	 */
	public static Date parseDate(String pattern, String text) {
		if (isEmpty(text)) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * "" for a null date.
	 */
	public static String formatDate(String pattern, Date date) {
		return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * The non-empty pieces of the text between separators; an empty list for empty text.
	 */
	public static List<String> splitToList(String text, String separator) {
		List<String> list = new ArrayList<String>();
		if (!isEmpty(text)) {
			for (String part : text.split(Pattern.quote(separator))) {
				if (part.length() > 0) {
					list.add(part);
				}
			}
		}
		return list;
	}
}
