package com.fenbetor.ylzpay.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ResourceUtil {
    /**
     * 获取classpath目录下的文件
     * @param context
     * @param path
     * @return
     */
    public InputStream getResource(Context context,String path){
        InputStream is = null;
        try {
            is = ResourceUtil.class.getResource(path).openStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * 获取图片Bitmap
     * @param context
     * @param name
     * @return
     */
    public Bitmap getBitmap(Context context,String name){
        // Images come from the classpath under /com/fenbetor/ylzpay/sdk/res/, not Android
        // resources; a missing file makes getResource return null, and so this method too.
        InputStream is = null;
        is = getResource(context, "/com/fenbetor/ylzpay/sdk/res/"+name);
        if(is == null)
            return null;
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
