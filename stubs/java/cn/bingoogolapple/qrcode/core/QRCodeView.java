/* Stand-in for BGAQRCode (cn.bingoogolapple.qrcode.core.QRCodeView), not served by any registry. A camera
   stand-in: no preview and no decoder; it keeps the camera/spot state the app drives and shows the scan box's
   tip text. deliverScan(text) plays the part of the decoder (a run or test calls it to simulate a scan): while
   spotting it stops spotting and hands the text to Delegate.onScanQRCodeSuccess. startCamera() reports
   onScanQRCodeOpenCameraError when the device has no camera. */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Map;

public abstract class QRCodeView extends FrameLayout {
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private final ScanBoxView scanBoxView;
    private Delegate delegate;
    private BarcodeType barcodeType = BarcodeType.HIGH_FREQUENCY;
    private boolean cameraOpen;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        scanBoxView = new ScanBoxView(context);
        addView(scanBoxView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setType(BarcodeType barcodeType, Map<?, ?> hintMap) {
        // The type is kept and the hint map dropped, but here they change nothing, since no
        // decoder runs; in BGAQRCode they choose the formats decoded.
        this.barcodeType = barcodeType != null ? barcodeType : BarcodeType.HIGH_FREQUENCY;
    }

    public void changeToScanBarcodeStyle() {
        scanBoxView.setBarcodeStyle(true);
    }

    public void startCamera() {
        if (cameraOpen) {
            return;
        }
        PackageManager pm = getContext().getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        cameraOpen = true;
    }

    public void startSpotAndShowRect() {
        spotting = true;
        scanBoxView.setVisibility(VISIBLE);
    }

    public void stopSpot() {
        spotting = false;
    }

    public void stopCamera() {
        spotting = false;
        cameraOpen = false;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /**
     * Simulates the decoder finding a code. Delivered only while spotting (after startSpotAndShowRect(), before
     * stopSpot()/stopCamera()), like a real scan; returns whether the delegate was told.
     */
    public boolean deliverScan(String text) {
        if (!spotting || delegate == null) {
            return false;
        }
        spotting = false;
        delegate.onScanQRCodeSuccess(text);
        return true;
    }

    /** Simulates the ambient light sensor of the camera preview. */
    public void deliverAmbientBrightness(boolean isDark) {
        if (delegate != null) {
            delegate.onCameraAmbientBrightnessChanged(isDark);
        }
    }
}
