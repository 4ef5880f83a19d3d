// Stand-in for BGA QRCode's ScanBoxView: the scan box drawn over the camera view (a centred square, the rest
// dimmed), and that box in a preview frame's coordinates.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class ScanBoxView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect framingRect = new Rect();

    public ScanBoxView(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int size = (int) (Math.min(w, h) * 0.6f);
        int left = (w - size) / 2;
        int top = (h - size) / 2;
        framingRect.set(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, getWidth(), framingRect.top, paint);
        canvas.drawRect(0, framingRect.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom, paint);
        canvas.drawRect(framingRect.right, framingRect.top, getWidth(), framingRect.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.GREEN);
        canvas.drawRect(framingRect, paint);
    }

    /** The box scaled to a preview frame of the given height; null before the view is laid out. */
    public Rect getScanBoxAreaRect(int previewHeight) {
        if (getHeight() == 0) {
            return null;
        }
        float ratio = previewHeight / (float) getHeight();
        return new Rect((int) (framingRect.left * ratio), (int) (framingRect.top * ratio),
                (int) (framingRect.right * ratio), (int) (framingRect.bottom * ratio));
    }
}
