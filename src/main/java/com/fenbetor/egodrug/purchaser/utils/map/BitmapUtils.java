/*
 * Builds map marker icons from drawable resources scaled to a size given in dp, and converts dp to
 * pixels with the app's display density. createMarkerIcon decodes the resource, converts both
 * dimensions through dpToPx, scales the bitmap, and wraps it as a BitmapDescriptor.
 */
package com.fenbetor.egodrug.purchaser.utils.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;

/**
 * 地图标记图标与 dp 换算工具
 */

public class BitmapUtils {

    /**
     * Fallback density, used only when the display reports a density of zero.
     */
    private static float defaultDensity = 1.5f;

    public static BitmapDescriptor createMarkerIcon(int resId, float width, float height) {

        Bitmap source = BitmapFactory.decodeResource(EgoDrugApplication.getInstance().getResources(), resId);
        int widthPx = dpToPx(width);
        int heightPx = dpToPx(height);
        Bitmap bitmap = Bitmap.createScaledBitmap(source, widthPx, heightPx, true);
        return BitmapDescriptorFactory
                .fromBitmap(bitmap);
    }

    
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(float dpValue) {
        float scale = EgoDrugApplication.getInstance().getResources().getDisplayMetrics().density;
        int pix;
        if (scale == 0.0f) {
            pix = (int) (defaultDensity * dpValue + 0.5f);        
        } else {
            // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
            // density 2.75 gives 27.5 + 0.5 = 28 px.
            pix = (int) (dpValue * scale + 0.5f);        
        }
        return pix;
    }
}
