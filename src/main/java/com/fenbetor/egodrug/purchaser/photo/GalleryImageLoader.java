package com.fenbetor.egodrug.purchaser.photo;

import android.widget.ImageView;

import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;

/**
 * Loads the gallery's local image files into their ImageViews through the app's image loader. The
 * loader runs its own threads and memory cache, so the thread count and order asked for are not used.
 */
public class GalleryImageLoader {

    public enum Type {
        FIFO, LIFO
    }

    private static final GalleryImageLoader instance = new GalleryImageLoader();

    public static GalleryImageLoader getInstance(int threadCount, Type type) {
        return instance;
    }

    public void loadImage(String path, ImageView imageView) {
        CachedImageLoader.getInstance().displayImage("file://" + path, imageView, ImageOptions.loadingOptions());
    }
}
