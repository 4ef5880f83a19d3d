package com.fenbetor.android.utils;

import android.webkit.MimeTypeMap;

/**
 * The MIME type of a file by its extension; binary when unknown.
 */
public class MimeTypeUtil {

	public static String getMimeType(String fileName) {
		int dot = fileName.lastIndexOf('.');
		String type = dot < 0 ? null
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase());
		return type == null ? "application/octet-stream" : type;
	}
}
