/*
 * Adds its own ZBar decoding to the library scan view. The constructor builds an ImageScanner with
 * every library format enabled, and processData uses it on each camera preview frame. A frame is
 * first decoded within the on-screen scan box. If that finds nothing, it is decoded again with the
 * box grown on every side. The first non-empty symbol text found is returned to the library, which
 * passes it to the activity's delegate.
 */
package com.fenbetor.egodrug.purchaser.module.barcode;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.fenbetor.android.utils.StringUtil2;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ScanView extends ZBarView {
    public ScanView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public ScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupReader();
    }

    private ImageScanner scanner;
    private final String tag ="ScanView";
    private final int enlargeType=10;
    private final int shrinkType =11;
    private final int normalType=12;

    @Override
    public void setupReader() {
        // Called from the constructor; decodeImage relies on this scanner.
        scanner = new ImageScanner();
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3); // >=3 每三个像素扫描一次
        // 先关闭所有码制，再逐个开启支持的格式
        scanner.setConfig(0, Config.ENABLE, 0);

        // Turns on each format from the library's list by its ZBar symbol id, after the line above
        // disabled them all.
        for (cn.bingoogolapple.qrcode.zbar.BarcodeFormat format : cn.bingoogolapple.qrcode.zbar.BarcodeFormat.ALL_FORMAT_LIST) {
            scanner.setConfig(format.getId(), Config.ENABLE, 1);
        }
    }

    @Override
    public String processData(byte[] data, int width, int height, boolean isRetry) {
        Log.e(tag,"processData");
        // An empty result from the exact box triggers one more attempt with the enlarged crop; the
        // shrink type is never requested here.
        String result = decodeRegion(data, width, height, isRetry,normalType);
        Log.e(tag,"截图：正常"+result);
        if (StringUtil2.isEmpty(result)){
            result = decodeRegion(data, width, height, isRetry,enlargeType);
            Log.e(tag,"截图：偏大"+result);
        }
        return result;
    }

    private String decodeRegion(byte[] data, int width, int height, boolean isRetry,int type) {
        // "Y800" makes ZBar read the data as 8-bit grayscale.
        Image barcode = new Image(width, height, "Y800");
        Rect rect = mScanBoxView.getScanBoxAreaRect(height);
        // With no box, with a retry frame, or with a box that extends past the frame, no crop is
        // set and the whole frame is scanned.
        if (rect != null && !isRetry){
            if ((rect.left+rect.width())<=width && (rect.top+rect.height())<=height) {
                // The margin is 10% of the box width and is also applied vertically. For example,
                // a box at (200, 300) sized 500x400 gives a margin of 50, so the enlarged crop is
                // (150, 250) sized 600x500.
                int changeWidth = (int) (rect.width()*0.1);
                if (type==enlargeType) {
                    // 扫描框离边缘太近时无法放大，直接放弃本次识别
                    if (rect.left<= changeWidth || rect.top<= changeWidth)
                        return "";
                    barcode.setCrop(rect.left- changeWidth, rect.top- changeWidth, rect.width()+ changeWidth *2, rect.height()+ changeWidth *2);
                }
                else if (type==shrinkType)
                    barcode.setCrop(rect.left+ changeWidth, rect.top+ changeWidth, rect.width()- changeWidth *2, rect.height()- changeWidth *2);
                else
                    barcode.setCrop(rect.left, rect.top, rect.width(), rect.height());
            }
        }
        barcode.setData(data);

        return decodeImage(barcode);

    }

    private String decodeImage(Image barcode) {

        String result = null;
        // scanImage returns the number of symbols found, so 0 leaves the result null.
        if (scanner.scanImage(barcode) != 0) {
            SymbolSet syms = scanner.getResults();
            for (Symbol sym : syms) {
                String symData = sym.getData();
                if (!TextUtils.isEmpty(symData)) {
                    result = symData;
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Only logs and then hands the frame to the library, which calls processData.
        Log.e(tag,"onPreviewFrame");
        super.onPreviewFrame(data, camera);
    }
}
