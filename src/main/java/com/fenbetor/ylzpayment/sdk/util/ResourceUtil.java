/*
 * Loads files bundled on the classpath. getResource opens a stream through this class, and
 * getBitmap builds a path under the res folder of GlobalNames.packageURL, then decodes that stream
 * into an Android Bitmap.
 */
package com.fenbetor.ylzpayment.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * 获取资源文件
 * 
 */
public class ResourceUtil {

	public InputStream getResource(String path) {
		return getClass().getResourceAsStream(path);
	}

	public Bitmap getBitmap(String imgName) {
		InputStream input = this.getResource(GlobalNames.packageURL
				+ "/res/" + imgName);
		// A resource that cannot be found gives null instead of an exception.
		if (input == null) {
			return null;
		} else {
			try {
				return BitmapFactory.decodeStream(input);
			} finally {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static void main(String[] args) throws IOException {
		ResourceUtil util = new ResourceUtil();
		util.getResource("/com/fenbetor/ylzpayment/app/res/res.txt");
	}
}
