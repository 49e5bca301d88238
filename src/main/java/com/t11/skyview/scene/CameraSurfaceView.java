/*
 * Shows a camera preview on a SurfaceView and keeps its rotation matched to the display. A camera
 * may be assigned before or after the surface exists: setCamera attaches at once only when
 * surfaceCreated is true, otherwise the surfaceCreated callback attaches whichever camera is set
 * by then. Surface changes re-apply the orientation.
 */
package com.t11.skyview.scene;

import android.app.Activity;
import android.hardware.Camera;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

@Keep
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public final String TAG = "Camera";

    public Activity activity;
    public Camera camera;

    /**
     * True only between the holder's create and destroy callbacks, so setCamera never binds the
     * preview to a surface that is not live.
     */
    public boolean surfaceCreated;

    public CameraSurfaceView(Activity context) {
        super(context);

        this.activity = context;

        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
    }

    private void refreshCameraOrientation() {
        if (camera != null) {
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

            // Maps display rotation to preview rotation, e.g. a device at ROTATION_0 gets 90
            // degrees and one at ROTATION_90 gets 0; an unrecognised rotation returns without
            // touching the camera.
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 90;
                    break;
                case Surface.ROTATION_90:
                    degrees = 0;
                    break;
                case Surface.ROTATION_180:
                    degrees = 270;
                    break;
                case Surface.ROTATION_270:
                    degrees = 180;
                    break;
                default:
                    return;
            }

            camera.setDisplayOrientation(degrees);
        }
    }

    private void attachCameraToSurface(Camera camera) throws IOException {
        if (camera != null) {
            // Orientation is refreshed right after binding, so every attach also applies the
            // current display rotation.
            camera.setPreviewDisplay(getHolder());
            refreshCameraOrientation();
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;

        if (this.surfaceCreated) {
            try {
                attachCameraToSurface(this.camera);
            } catch (IOException e) {
                Log.e(TAG, "Error setting camera preview: " + e.getMessage());
            }
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        this.surfaceCreated = true;

        // The Surface has been created, now tell the camera where to draw the preview.
        try {
            attachCameraToSurface(camera);
        } catch (IOException e) {
            Log.e(TAG, "Error setting camera preview: " + e.getMessage());
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        this.surfaceCreated = false;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        refreshCameraOrientation();
    }
}
