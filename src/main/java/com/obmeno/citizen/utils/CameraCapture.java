/*
 * Thin wrapper over an android.hardware.Camera that the caller has already opened. Every call
 * reads or writes the camera's current Parameters, so a setting takes effect at once. Each new
 * wrapper overwrites sharedCamera.
 */
package com.obmeno.citizen.utils;

import android.hardware.Camera;

import java.util.List;

/**
 * Flash, zoom and still capture on an open camera. The last camera wrapped is kept in
 * sharedCamera, where screens reach it for face detection.
 */
public class CameraCapture {

    public static Camera sharedCamera;

    private final Camera camera;

    public CameraCapture(Camera camera) {
        this.camera = camera;
        sharedCamera = camera;
    }

    public boolean isFlashSupported() {
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        // A device with no flash modes reports null, which counts as unsupported.
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_ON);
    }

    public void setFlash(boolean on) {
        Camera.Parameters params = camera.getParameters();
        params.setFlashMode(on ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
        // getParameters returns a copy, so the change takes effect only once it is written back
        // with setParameters.
        camera.setParameters(params);
    }

    public boolean isZoomSupported() {
        return camera.getParameters().isZoomSupported();
    }

    /** The JPEG comes back through the callback; the preview stops until restarted. */
    public void takePicture(Camera.PictureCallback callback) {
        camera.takePicture(null, null, callback);
    }
}
