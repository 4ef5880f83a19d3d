/*
 * Shows remote images in ImageView widgets, loading each one on a new background thread. A URL is
 * looked up first in an in-memory map of soft references, then in a file under CACHE_PATH named
 * from the URL, and finally fetched over HTTP. Each hit at a lower level is written back to the
 * faster levels. The view's tag records the URL last requested for it, and a loaded bitmap is
 * posted to the UI thread only while the tag still matches. Empty URLs and failed loads show the
 * bundled placeholder jktpay_sdk_ylz.png.
 */
package com.fenbetor.ylzpayment.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.fenbetor.ylzpayment.sdk.config.HttpConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class ImageLoad {
    /**
     * The directory sits directly under the external storage root, resolved once when the class
     * loads.
     */
    private static final String CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/ylzpayImg";
    Context mContext;
    /**
     * A concurrent map is used because several display threads may read and write it at once. Soft
     * references let the garbage collector reclaim bitmaps under memory pressure, after which
     * lookups fall through to disk.
     */
    Map<String, SoftReference<Bitmap>> imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
    public ImageLoad(Context context){
        mContext = context;
    }
    /**
     * 展示网络图片
     */
    public void display(final ImageView iv, final String url) {
        if(TextUtils.isEmpty(url)) {
            // An empty tag makes any thread still loading an earlier URL for this view fail its
            // tag check, so the placeholder stays.
            iv.setTag("");
            iv.setImageBitmap(new ResourceUtil().getBitmap("jktpay_sdk_ylz.png"));
        } else {
            // The tag is set on the calling thread before the worker starts. For example,
            // display(iv, A) then display(iv, B) leaves tag B, so when A's thread finishes, its
            // bitmap is discarded.
            iv.setTag(url);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bMap = getBitmapFromCache(url);
                    if (bMap == null) {
                        // A disk hit is promoted into memory; disk is not rewritten because the
                        // file already exists.
                        bMap = getBitmapFromLocal(url);
                        if (bMap != null)
                            addBitmapToCache(url, bMap);
                    }
                    if (bMap == null) {
                        byte[] bytes = new byte[0];
                        try {
                            // Fetched by POST with an empty body. The key argument plays no part
                            // in sendSSLHttpPostByByte. On failure bytes stays empty and the
                            // placeholder is shown.
                            bytes = HttpUtil.sendSSLHttpPostByByte("", url, HttpConfig.HTTP_CONNECTION_TIMEOUT, HttpConfig.HTTP_SO_TIMEOUT, "123");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // decodeByteArray returns null for bytes that are not an image, which also
                        // leads to the placeholder.
                        if (bytes != null && bytes.length > 0) {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            bMap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, new BitmapFactory.Options());
                        }
                        if (bMap != null) {
                            // Network results go to both memory and disk, so the next display of
                            // the same URL avoids the fetch.
                            addBitmapToCache(url, bMap);
                            setBitmapToLocal(url, bMap);
                        }
                    }
                    if(bMap!=null) {
                        // The tag is read at the end of the load, so only the URL most recently
                        // requested for this view is drawn.
                        if(((String)iv.getTag()).equals(url)) {
                            final Bitmap bMap1 = bMap;
                            iv.post(new Runnable() {
                                @Override
                                public void run() {
                                    iv.setImageBitmap(bMap1);
                                }
                            });
                        }
                    }else if(((String)iv.getTag()).equals(url))
                        iv.post(new Runnable() {
                            @Override
                            public void run() {
                                iv.setImageBitmap(new ResourceUtil().getBitmap("jktpay_sdk_ylz.png"));

                            }
                        });
                }
            }).start();
        }
    }

    /**
     * 把图片加入放到内存中
     */
    public void addBitmapToCache(String url, Bitmap bitmap) {
        // Replaces any earlier entry for the same URL.
        SoftReference<Bitmap> bm = new SoftReference<Bitmap>(bitmap);
        imageCache.put(url, bm);
    }

    /**
     * 取缓存中的图片
     */
    public Bitmap getBitmapFromCache(String url) {
        SoftReference<Bitmap> bm = imageCache.get(url);
        Bitmap bitmap = null;
        if(bm != null) {
            // get returns null once the bitmap has been collected, so a cleared entry reads as a
            // miss.
            bitmap = bm.get();
        }
        return bitmap;
    }
    /**
     * 从本地取图片（内存卡）
     */
    public Bitmap getBitmapFromLocal(String url) {
        Bitmap bitmap = null;
        try {
            // The file name comes from MD5Utils.getMD5String of the URL, the same name
            // setBitmapToLocal writes.
            String mPicName = MD5Utils.getMD5String(url);
            File pictureFile = new File(CACHE_PATH, mPicName);
            // A missing file throws FileNotFoundException, which is caught below, so a disk miss
            // returns null.
            FileInputStream fis = new FileInputStream(pictureFile);
            try {
                bitmap = BitmapFactory.decodeStream(fis);
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 把图片保存到本地（内存卡）
     */
    public void setBitmapToLocal(String url, Bitmap bitmap) {
        try {
            String mPicName = MD5Utils.getMD5String(url);
            // 创建存放目录
            File filePath = new File(CACHE_PATH, mPicName);
            File parent = filePath.getParentFile();
            // The cache directory is created on the first save.
            if (!parent.exists()) {
                parent.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(filePath);
            try {
                // PNG is lossless, so the quality value 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            // Write failures are only logged; the bitmap stays in the memory cache.
            e.printStackTrace();
        }
    }


}
