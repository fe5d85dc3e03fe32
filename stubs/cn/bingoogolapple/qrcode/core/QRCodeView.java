/*
 * Keeps the camera, spotting and flashlight only as flags. The camera flag follows the camera
 * permission, spotting and the flashlight turn on only while that flag is set, and stopCamera
 * clears all three.
 */
package cn.bingoogolapple.qrcode.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Stand-in for the BGA QR code scanner view (not served). There is no camera here: the camera
 * "opens" when the app holds the camera permission, and a decoded text is handed in through
 * {@link #onDecoded(String)} (what the decoder does with each frame); while spotting, it reaches
 * the delegate once, as the real view does, and spotting stops until it is started again.
 */
public class QRCodeView extends RelativeLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private Delegate delegate;
    private boolean cameraOpen;
    private boolean spotting;
    private boolean flashlightOn;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        cameraOpen = getContext().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!cameraOpen && delegate != null) {
            delegate.onScanQRCodeOpenCameraError();
        }
    }

    public void startSpotAndShowRect() {
        spotting = cameraOpen;
    }

    public void stopCamera() {
        spotting = false;
        cameraOpen = false;
        flashlightOn = false;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    public void openFlashlight() {
        flashlightOn = cameraOpen;
    }

    public void closeFlashlight() {
        flashlightOn = false;
    }

    public boolean isFlashlightOn() {
        return flashlightOn;
    }


    /**
     * A text the decoder read from a camera frame.
     */
    public void onDecoded(final String text) {
        if (!spotting || delegate == null) {
            return;
        }
        spotting = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onScanQRCodeSuccess(text);
                }
            }
        });
    }
}
