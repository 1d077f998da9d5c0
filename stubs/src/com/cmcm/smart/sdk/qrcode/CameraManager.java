// Stand-in for the QR scanning SDK's camera manager (com.cmcm.smart.sdk.qrcode): opens the camera and keeps the framing rect.
package com.cmcm.smart.sdk.qrcode;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

public final class CameraManager {
    public Camera camera;
    public Rect framingRect;
    int screenWidth;
    public int previewWidth = 640;
    public int previewHeight = 480;

    /** Places a width x height frame, centred horizontally, top pixels below the screen top. */
    public void setFramingRect(int width, int height, int top) {
        int left = Math.max(0, (screenWidth - width) / 2);
        framingRect = new Rect(left, top, left + width, top + height);
    }

    void open(SurfaceHolder holder, Camera.PreviewCallback callback) throws Exception {
        if (camera != null) {
            return;
        }
        camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(previewWidth, previewHeight);
        camera.setParameters(parameters);
        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback(callback);
        camera.startPreview();
    }

    void close() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
