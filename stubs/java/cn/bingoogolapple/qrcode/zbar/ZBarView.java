// Stand-in for BGA QRCode's ZBarView: the QRCodeView whose decoder a subclass sets up (setupReader, called
// when the view is made) and runs on each frame (processData).
package cn.bingoogolapple.qrcode.zbar;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public abstract class ZBarView extends QRCodeView {

    public ZBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupReader();
    }

    public abstract void setupReader();
}
