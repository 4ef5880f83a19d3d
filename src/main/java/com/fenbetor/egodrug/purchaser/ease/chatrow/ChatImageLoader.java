/*
 * Loads round avatars into chat rows through a single shared instance. The screen first stores two
 * urls on that instance; each row then calls setUserAvatar, which picks one url by isSelf and
 * hands it to Glide. Glide applies Transform, which crops the bitmap to a centred square and
 * paints it as a circle. The urls live in process-wide state, so whatever was set last applies to
 * every row until it is set again.
 */
package com.fenbetor.egodrug.purchaser.ease.chatrow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Avatars of the chat rows: the user's own head image on sent messages, the shop's logo on
 * received ones, each drawn as a circle. The chat screen sets both urls when it opens.
 */
public class ChatImageLoader {

    /**
     * Created lazily by getInstance and kept for the life of the process, so the urls outlive any
     * one chat screen.
     */
    private static ChatImageLoader instance;

    private String shopAvatarUrl;
    private String customAvatarUrl;

    /**
     * Synchronized so that two threads calling it for the first time cannot each create their own
     * instance.
     */
    public static synchronized ChatImageLoader getInstance() {
        if (instance == null) {
            instance = new ChatImageLoader();
        }
        return instance;
    }

    public void setShopAvatarUrl(String shopAvatarUrl) {
        this.shopAvatarUrl = shopAvatarUrl;
    }

    public void setCustomAvatarUrl(String customAvatarUrl) {
        this.customAvatarUrl = customAvatarUrl;
    }

    /**
     * Without a url the row keeps the avatar its layout shows.
     */
    public void setUserAvatar(Context context, ImageView imageView, boolean isSelf) {
        // true picks the user's own url, false picks the shop's.
        String url = isSelf ? customAvatarUrl : shopAvatarUrl;
        // Returns before any Glide call, so the view keeps whatever image it already had.
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        // A new Transform is made on each call, but getId returns the same key for all of them, so
        // Glide caches their results as one transformation.
        Glide.with(context).load(url).transform(new Transform(context)).into(imageView);
    }

    /**
     * Crops a bitmap to the largest centred circle.
     */
    public static class Transform extends BitmapTransformation {

        public Transform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Takes the largest centred square, e.g. for 300x200: size is 200, x is (300-200)/2 =
            // 50, y is 0.
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            int x = (toTransform.getWidth() - size) / 2;
            int y = (toTransform.getHeight() - size) / 2;
            // Bitmap.createBitmap may return the source itself when the region covers the whole
            // bitmap, which the recycle check below depends on.
            Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);

            // Reuses a pooled bitmap when Glide has one of this size; null means none is free, so
            // a new one is allocated.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // CLAMP only affects pixels outside the square, and the circle never reaches them;
            // ARGB_8888 leaves the corners outside the circle transparent.
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            // For size 200 the circle has centre (100,100) and radius 100, touching all four
            // edges.
            float radius = size / 2f;
            canvas.drawCircle(radius, radius, radius, paint);
            // Only the intermediate copy is recycled; toTransform itself belongs to Glide.
            if (squared != toTransform) {
                squared.recycle();
            }
            return result;
        }

        @Override
        public String getId() {
            // The class name is the cache key, so every Transform is treated as the same
            // transformation.
            return getClass().getName();
        }
    }
}
