// Stand-in for BGA QRCode's ZBarView: a QRCodeView that decodes frames with ZBar's ImageScanner (whose stand-in
// hands on to ZXing), in the scan box unless retrying.
package cn.bingoogolapple.qrcode.zbar;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

public class ZBarView extends QRCodeView {
    private ImageScanner mScanner;

    public ZBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupReader();
    }

    public void setupReader() {
        mScanner = new ImageScanner();
        mScanner.setConfig(0, Config.X_DENSITY, 3);
        mScanner.setConfig(0, Config.Y_DENSITY, 3);
        mScanner.setConfig(0, Config.ENABLE, 0);
        for (BarcodeFormat format : BarcodeFormat.ALL_FORMAT_LIST) {
            mScanner.setConfig(format.getId(), Config.ENABLE, 1);
        }
    }

    @Override
    public String processData(byte[] data, int width, int height, boolean isRetry) {
        Image image = new Image(width, height, "Y800");
        Rect rect = mScanBoxView.getScanBoxAreaRect(height);
        if (rect != null && !isRetry && rect.right <= width && rect.bottom <= height) {
            image.setCrop(rect.left, rect.top, rect.width(), rect.height());
        }
        image.setData(data);
        if (mScanner.scanImage(image) != 0) {
            for (Symbol symbol : mScanner.getResults()) {
                if (symbol.getData() != null && !symbol.getData().isEmpty()) {
                    return symbol.getData();
                }
            }
        }
        return null;
    }
}
