/*
 * Shows a URL's image in an ImageView by trying three tiers in turn: a soft-reference memory map,
 * a file under external storage named by the URL's MD5 string, and a download via
 * NetUtils.getByte. A hit in a lower tier is copied into the tiers above it, so the next display
 * of that URL stops sooner. Each display call starts a new thread, and the view's tag holds the
 * URL it last asked for, so a late result for an older URL is dropped. An empty URL or a failed
 * load shows the bundled placeholder image.
 */
package com.fenbetor.ylzpay.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.fenbetor.ylzpayment.sdk.util.MD5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片的内存缓存和本地缓存
 * <p/>
 * 内存有OOM的问题
 * 本地和文件的读取过程有IO耗时的问题
 * 需要处理网络请求
 */
public class ImageLoad {

    /**
     * Soft references let the garbage collector clear bitmaps under memory pressure; a cleared
     * entry reads as a miss, and the loader falls through to the file. The map is synchronized
     * because every display call writes to it from its own worker thread.
     */
    Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

    Context mContext;

    public ImageLoad(Context context) {
        mContext = context;
    }

    public void display(final ImageView imageView, final String url) {

        if (TextUtils.isEmpty(url)) {
            // Clearing the tag makes any worker still running for an earlier URL fail its tag
            // check, so it cannot overwrite this placeholder.
            imageView.setTag("");
            imageView.setImageBitmap(new ResourceUtil().getBitmap(mContext, "onepay_sdk_ylz.png"));
        } else {
            // The tag records the URL this view wants now, and the worker compares against it
            // before posting a bitmap.
            imageView.setTag(url);
            new Thread(new Runnable() {
                @Override
                public void run() {

                    /**
                     * 内存缓存
                     */
                    Bitmap cachedBitmap = getBitmapFromCache(url);

                    /**
                     * 本地缓存
                     */
                    if (cachedBitmap == null) {
                        cachedBitmap = getBitmapFromLocal(url);
                        if (cachedBitmap != null) {
                            /**
                             * 加入内存缓存
                             */
                            addBitmapToCache(url, cachedBitmap);
                        }
                    }
                    /**
                     * 网络获取
                     */
                    if (cachedBitmap == null) {
                        // This blocks the worker thread, and getByte returns null for a non-200
                        // status or any exception.
                        byte[] data = NetUtils.getByte(url);
                        final Bitmap bitmap;
                        if (data != null && data.length > 0) {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, new BitmapFactory.Options());
                        } else {
                            bitmap = null;
                        }

                        // Only a decoded bitmap is cached: decodeByteArray returns null for
                        // undecodable bytes, which leaves both caches empty, so the next display
                        // tries the download again.
                        if (bitmap != null) {
                            /**
                             * 加入内存缓存
                             */
                            addBitmapToCache(url, bitmap);
                            /**
                             * 本地缓存
                             */
                            setBitmapToLocal(url, bitmap);
                        }
                        cachedBitmap = bitmap;
                    }

                    // A final copy is needed so the posted Runnables can capture the result.
                    final Bitmap bMap=cachedBitmap;

                    /**
                     * 设置图片
                     */
                    if (bMap != null) {
                        // If the view was bound to another URL while this thread worked, the tag
                        // differs and the result is discarded.
                        if (((String) imageView.getTag()).equals(url)) {
                            // post runs setImageBitmap on the view's UI thread rather than on this
                            // worker.
                            imageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageBitmap(bMap);
                                }
                            });
                        }
                    } else {
                        if (((String) imageView.getTag()).equals(url)) {
                            imageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageBitmap(new ResourceUtil().getBitmap(mContext, "onepay_sdk_ylz.png"));
                                }
                            });
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 存入缓存
     *
     * @param url
     * @param bitmap
     */
    public void addBitmapToCache(String url, Bitmap bitmap) {
        SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(bitmap);
        imageCache.put(url, softBitmap);
    }

    /**
     * 从内存缓存中获取Bitmap
     *
     * @param url
     * @return
     */
    public Bitmap getBitmapFromCache(String url) {
        SoftReference<Bitmap> softBitmap = imageCache.get(url);
        if (softBitmap == null) {
            return null;
        }
        return softBitmap.get();
    }

    /**
     * Computed once at class load from the external storage root, with cached files kept in the
     * ylzpayImg folder there.
     */
    private static final String CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ylzpayImg";

    /**
     * 从缓存文件中获取Bitmap
     *
     * @param url
     * @return
     */
    public Bitmap getBitmapFromLocal(String url) {

        Bitmap bitmap = null;

        try {
            /**
             * 计算文件名
             */
            String fileName = MD5Utils.getMD5String(url);
            File file = new File(CACHE_PATH, fileName);

            // A missing file throws FileNotFoundException, and the catch turns it into a null
            // return, which is the normal miss path.
            FileInputStream is = new FileInputStream(file);
            try {
                bitmap = BitmapFactory.decodeStream(is);
            } finally {
                // The finally block closes the stream even if decoding throws.
                is.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 存图片到缓存文件
     *
     * @param url
     * @param bitmap
     */
    public void setBitmapToLocal(String url, Bitmap bitmap) {

        try {
            /**
             * 计算文件名
             */
            String fileName = MD5Utils.getMD5String(url);
            File file = new File(CACHE_PATH, fileName);

            /**
             * 存放文件目录
             */
            File dirFile = file.getParentFile();
            // The folder is created on the first write. If mkdirs fails, the target becomes an
            // empty path, opening it throws, and the catch skips the write.
            if (!dirFile.exists()) {
                if (!dirFile.mkdirs()) {
                    file = new File("");
                }
            }


            // quality: hint to the compressor, 0-100. 0 meaning compress for
            // small size, 100 meaning compress for max quality. Some
            // formats, like PNG which is lossless, will ignore the
            // quality setting

            FileOutputStream os = new FileOutputStream(file);
            try {
                // PNG is lossless, so a later getBitmapFromLocal decodes the same pixels that were
                // downloaded.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            } finally {
                os.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
