// Stand-in for BGA QRCode's QRCodeView: a view around the camera device with a scan box. While spotting, each
// preview frame the camera gives (onPreviewFrame; a test may call it) goes through processData, again on the
// whole frame if the box gave nothing; a text found goes to the delegate and spotting waits for the next
// startSpot, else the next frame is asked for.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout implements Camera.PreviewCallback {
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    protected Camera mCamera;
    protected ScanBoxView mScanBoxView;
    protected Delegate mDelegate;
    protected boolean mSpotAble;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScanBoxView = new ScanBoxView(context);
        mScanBoxView.setVisibility(GONE);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void showScanRect() {
        mScanBoxView.setVisibility(VISIBLE);
    }

    /** Opens the back camera; if it can't be had, the delegate hears onScanQRCodeOpenCameraError. */
    public void startCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            mCamera.startPreview();
        } catch (Exception e) {
            mCamera = null;
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    public void stopCamera() {
        stopSpot();
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void startSpot() {
        mSpotAble = true;
        startCamera();
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    public void stopSpot() {
        mSpotAble = false;
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(null);
        }
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!mSpotAble) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        String result = processData(data, size.width, size.height, false);
        if (result == null || result.isEmpty()) {
            result = processData(data, size.width, size.height, true);
        }
        if (result != null && !result.isEmpty()) {
            mSpotAble = false;
            if (mDelegate != null) {
                mDelegate.onScanQRCodeSuccess(result);
            }
        } else if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    /** The text decoded from a greyscale (NV21 luminance) frame, or null; a retry decodes the whole frame. */
    public abstract String processData(byte[] data, int width, int height, boolean isRetry);
}
