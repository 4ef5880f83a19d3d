/*
 * Decodes an image file into a Bitmap and returns null when the file is absent or cannot be
 * decoded. Also exposes one shared LruCache that callers fill themselves.
 */
package com.velbera.yfhyd.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

public class BitmapUtil {

	public static final LruCache<String, Bitmap> bitmapCache;

	static {
		// maxMemory is in bytes, so dividing by 1024 gives kilobytes; for example, a 256 MB limit
		// gives 262144 and a cacheSize of 32768.
		final int maxMem = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// An eighth of the maximum heap size in kilobytes.
		final int cacheSize = maxMem / 8;
		bitmapCache = new LruCache<String, Bitmap>(cacheSize);
	}

	public static enum Extension {png, jpg}

	public static Bitmap getImage(String absPath) {
		Bitmap image = null;
		if (FileUtil.exists(absPath)) {
			final long start = System.currentTimeMillis();
			image = BitmapFactory.decodeFile(absPath);
			long elapsed = System.currentTimeMillis() - start;
		}
		return image;
	}

}
