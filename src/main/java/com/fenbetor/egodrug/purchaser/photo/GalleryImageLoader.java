package com.fenbetor.egodrug.purchaser.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads local image files into ImageViews for the gallery: decoded down to the view's size on a
 * pool of worker threads, kept in a memory cache, and set on the main thread only if the view
 * still shows the same path. With Type.LIFO the image asked for last is decoded first, so the
 * rows on screen come before the ones scrolled past.
 */
public class GalleryImageLoader {

    public enum Type {
        FIFO, LIFO
    }

    private static final int DEFAULT_SIZE = 200;

    private static GalleryImageLoader instance;

    private final LruCache<String, Bitmap> cache;
    private final ExecutorService pool;
    private final LinkedList<Runnable> tasks = new LinkedList<>();
    private final Type type;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private GalleryImageLoader(int threadCount, Type type) {
        this.type = type;
        this.pool = Executors.newFixedThreadPool(threadCount);
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized GalleryImageLoader getInstance(int threadCount, Type type) {
        if (instance == null) {
            instance = new GalleryImageLoader(threadCount, type);
        }
        return instance;
    }

    public void loadImage(final String path, final ImageView imageView) {
        imageView.setTag(path);
        Bitmap bitmap = cache.get(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        final int width = imageView.getWidth() > 0 ? imageView.getWidth() : DEFAULT_SIZE;
        final int height = imageView.getHeight() > 0 ? imageView.getHeight() : DEFAULT_SIZE;
        synchronized (tasks) {
            tasks.add(new Runnable() {
                @Override
                public void run() {
                    final Bitmap decoded = decode(path, width, height);
                    if (decoded == null) {
                        return;
                    }
                    cache.put(path, decoded);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (path.equals(imageView.getTag())) {
                                imageView.setImageBitmap(decoded);
                            }
                        }
                    });
                }
            });
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Runnable task;
                synchronized (tasks) {
                    task = type == Type.LIFO ? tasks.pollLast() : tasks.pollFirst();
                }
                if (task != null) {
                    task.run();
                }
            }
        });
    }

    private static Bitmap decode(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
