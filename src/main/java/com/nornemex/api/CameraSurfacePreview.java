/*
 * Wraps one android.hardware.Camera around this SurfaceView's holder: openCamera opens it and
 * starts the preview, focusCamera and takePicture act on it, and closeCamera stops and releases
 * it. Every method does nothing while no camera is held, so focus and take calls made before open
 * or after close are ignored.
 */
package com.nornemex.api;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The camera's preview surface; CameraViewSupport drives it from its handler.
 */
public class CameraSurfacePreview extends SurfaceView {

    private Camera mCamera = null;

    public CameraSurfacePreview(Context context) {
        super(context);
    }

    public void openCamera() {
        if (mCamera == null) {
            mCamera = Camera.open();
            try {
                mCamera.setPreviewDisplay(getHolder());
            } catch (IOException e) {
                // A failure to attach the holder is only logged, and the preview is started
                // regardless.
                Log.d("Morpho", "Error setting camera preview: " + e.getMessage());
            }
            mCamera.startPreview();
        }
    }

    public void closeCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void focusCamera() {
        if (mCamera != null) {
            mCamera.autoFocus(null);
        }
    }

    public void takePicture(Camera.PictureCallback jpegCallback) {
        if (mCamera != null) {
            mCamera.takePicture(null, null, jpegCallback);
        }
    }
}
