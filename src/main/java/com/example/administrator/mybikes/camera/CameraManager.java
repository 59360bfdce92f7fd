/*
 * Holds one process-wide camera driver for the scanner. init must run before get returns anything
 * other than null. The expected order is openDriver with a surface, then startPreview, then
 * requestPreviewFrame once for each frame wanted, and finally closeDriver. The previewing flag
 * makes repeated start and stop calls do nothing, and frame requests are ignored unless preview is
 * running. The back camera is opened once and kept until closeDriver; its display orientation is
 * set from the screen rotation at open time, and continuous-picture focus is turned on where the
 * device supports it.
 */
package com.example.administrator.mybikes.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;

/**
 * The scanner's camera driver: one back camera, opened for a preview surface, handing single
 * preview frames on request.
 */
public final class CameraManager {
    /**
     * Set only by init and never reset, even when closeDriver releases the camera.
     */
    private static CameraManager cameraManager;
    private final Context context;
    private Camera camera;
    private boolean previewing;

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Keeps the application context, so the singleton does not hold on to the activity that called
     * init.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    /**
     * Returns null until init has been called.
     */
    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() returns null on a device without a back-facing camera, which is turned
            // into an IOException here.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
            // Back camera sensors are mounted at 90 degrees to the natural orientation.
            int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            // Rotation 0 gives 450 % 360 = 90, rotation 1 (90°) gives 0, and rotation 3 (270°)
            // gives 180. The orientation is fixed at open time and is not updated on later
            // rotations.
            camera.setDisplayOrientation((450 - rotation * 90) % 360);
            Camera.Parameters parameters = camera.getParameters();
            // Focus mode is changed only if the device lists continuous-picture; otherwise the
            // default focus mode is left as is.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
        }
        // Runs on every call, so an open camera can be bound again to a new surface holder.
        camera.setPreviewDisplay(holder);
    }

    public void startPreview() {
        // Without the previewing flag, startPreview would run again on a camera that is already
        // previewing.
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null && previewing) {
            // A one-shot callback delivers a single frame, so the caller must request again for
            // each frame.
            camera.setOneShotPreviewCallback(callback);
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Clears any pending one-shot request before stopping, so no frame from this preview
            // is delivered later.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    public void closeDriver() {
        if (camera != null) {
            // Stops preview first, so previewing is false again before the camera is released and
            // a later open starts clean.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public Camera getCamera() {
        return camera;
    }
}
