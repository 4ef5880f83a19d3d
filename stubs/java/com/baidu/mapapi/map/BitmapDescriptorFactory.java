// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: marker pictures from bitmaps, drawables and assets
// (through the context given to SDKInitializer); a picture that can't be had is a plain red dot.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.mapapi.SDKInitializer;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        Context context = SDKInitializer.getContext();
        Bitmap bitmap = context == null ? null : BitmapFactory.decodeResource(context.getResources(), resourceId);
        return new BitmapDescriptor(bitmap != null ? bitmap : dot());
    }

    public static BitmapDescriptor fromAssetWithDpi(String assetName) {
        Context context = SDKInitializer.getContext();
        Bitmap bitmap = null;
        if (context != null) {
            try (InputStream in = context.getAssets().open(assetName)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                bitmap = null;
            }
        }
        return new BitmapDescriptor(bitmap != null ? bitmap : dot());
    }

    private static Bitmap dot() {
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        new Canvas(bitmap).drawCircle(12, 12, 11, paint);
        return bitmap;
    }
}
