// Stand-in for the QR scanning SDK's scanner (com.cmcm.smart.sdk.qrcode): camera preview frames decoded with zxing.
package com.cmcm.smart.sdk.qrcode;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public final class QrCodeScanner implements Camera.PreviewCallback {
    public final Activity activity;
    public final CameraManager cameraManager = new CameraManager();
    public final InactivityTimer inactivityTimer;
    public ScanResultCallback callback;
    public int titleBarHeight;
    private final SurfaceView surfaceView;
    private final ViewfinderView viewfinderView;
    private final QRCodeReader reader = new QRCodeReader();
    private volatile boolean scanEnabled = true;
    /** A code was decoded: no more until the scanner is shown again (resume). */
    private volatile boolean decoded;

    public QrCodeScanner(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.viewfinderView = viewfinderView;
        this.inactivityTimer = new InactivityTimer(activity);
        cameraManager.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    public void setScanEnabled(boolean enabled) {
        scanEnabled = enabled;
    }

    /** Opens the camera and starts decoding its preview frames. */
    public void resume() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        decoded = false;
        viewfinderView.frame = cameraManager.framingRect;
        viewfinderView.invalidate();
        try {
            cameraManager.open(surfaceView.getHolder(), this);
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
        inactivityTimer.onActivity();
    }

    public void pause() {
        cameraManager.close();
        inactivityTimer.shutdown();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!scanEnabled || decoded || data == null) {
            return;
        }
        int width = cameraManager.previewWidth;
        int height = cameraManager.previewHeight;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            decoded = true;
            inactivityTimer.onActivity();
            if (callback != null) {
                callback.onResult(result);
            }
        } catch (NotFoundException e) {
            // no code in this frame; the next frame is tried
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }
}
