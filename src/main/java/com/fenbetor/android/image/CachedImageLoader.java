/*
 * Process-wide image loader singleton, created lazily with double-checked locking on the volatile
 * instance; displayImageSafely turns a null URI into an empty string before handing it to the
 * library's displayImage.
 */
package com.fenbetor.android.image;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CachedImageLoader extends ImageLoader {

	private static volatile CachedImageLoader instance;

	public static CachedImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new CachedImageLoader();
				}
			}
		}
		return instance;
	}

	public void displayImageSafely(String uri, ImageView imageView, DisplayImageOptions options) {
		uri = uri == null ? "" : uri;
		displayImage(uri, imageView, options);
	}
	
}
