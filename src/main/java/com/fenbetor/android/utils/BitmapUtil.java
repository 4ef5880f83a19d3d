package com.fenbetor.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Shrinks images before they are uploaded.
 */
public class BitmapUtil {
	private static BitmapUtil instance;
	private final Context context;

	private BitmapUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized BitmapUtil getInstance(Context context) {
		if (instance == null) {
			instance = new BitmapUtil(context);
		}
		return instance;
	}

	/**
	 * The image at the path, scaled down by a power of two until it fits maxWidth x maxHeight, as
	 * JPEG bytes of the given quality; empty when the file is no image.
	 */
	public static byte[] compressImageFile(String path, float maxWidth, float maxHeight, int quality) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (bitmap != null) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			bitmap.recycle();
		}
		return out.toByteArray();
	}
}
