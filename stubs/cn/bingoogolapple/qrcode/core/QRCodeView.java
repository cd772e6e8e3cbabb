// Stand-in for BGAQRCode-Android (cn.bingoogolapple.qrcode.core.QRCodeView): the scan view's result callbacks; the scanning itself is done by ZXingLite's CaptureActivity here.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * This stub never opens the camera and never calls the delegate, unlike BGAQRCode-Android, where
 * the view runs the camera itself and reports each decode through Delegate.
 */
public abstract class QRCodeView extends FrameLayout {

    public interface Delegate {
        /** result is null when nothing could be read */
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    protected Delegate mDelegate;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }
}
