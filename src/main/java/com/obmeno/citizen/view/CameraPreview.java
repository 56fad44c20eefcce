/*
 * The opened camera is held in camera, which release sets to null and which every method checks
 * before use. The surface callbacks start and stop the preview. The pinch detector and applyZoom
 * both go through setZoom, which turns the stored 0-100 level into the device's own zoom index.
 */
package com.obmeno.citizen.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obmeno.citizen.utils.Logger;

import java.io.IOException;
import java.util.Collections;

/**
 * Live preview of one camera. The constructor opens the camera (Camera.open throws when it is in
 * use or missing), the preview starts once the surface exists and release() gives the camera
 * back. Zoom is set as a 0-100 level, from a seek bar or by pinching; pinching reports the new
 * level to the OnZoomListener. After a zoom is applied the camera refocuses on the point given to
 * setCenter.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    /** NoBlank keeps the preview showing while a picture is taken. */
    public enum BlankMode {
        NoBlank
    }

    public interface OnZoomListener {
        void onZoomChanged(int zoomValue);
    }

    public interface PreviewReadyListener {
        void onPreviewReady();
    }

    private static final int MAX_LEVEL = 100;

    /**
     * Kept so displayOrientation can look up the sensor's mounting angle and facing by this id.
     */
    private final int cameraId;
    private Camera camera;
    private int centerX;
    private int centerY;
    private int zoomLevel = 0;
    private OnZoomListener zoomListener;
    private PreviewReadyListener readyListener;
    private final ScaleGestureDetector scaleDetector;

    public CameraPreview(Context context, int cameraId, BlankMode blankMode) {
        super(context);
        this.cameraId = cameraId;
        camera = Camera.open(cameraId);
        getHolder().addCallback(this);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales the current level by the pinch factor and adds the factor's change as a
                // share of the full range, so pinching also works from zero. At level 20 with
                // factor 1.1 this gives 22 + 10 = 32, and at level 0 it gives 10.
                int level = Math.round(zoomLevel * detector.getScaleFactor() + (detector.getScaleFactor() - 1) * MAX_LEVEL);
                setZoom(Math.max(0, Math.min(MAX_LEVEL, level)));
                if (zoomListener != null) {
                    zoomListener.onZoomChanged(zoomLevel);
                }
                return true;
            }
        });
    }

    public Camera getCamera() {
        return camera;
    }

    public void setCenter(int x, int y) {
        centerX = x;
        centerY = y;
    }

    public void setOnZoomCallback(OnZoomListener listener) {
        zoomListener = listener;
    }

    public void setOnPreviewReady(PreviewReadyListener listener) {
        readyListener = listener;
    }

    /** Sets the zoom level (0-100, scaled to the camera's own zoom steps). */
    public void setZoom(int level) {
        zoomLevel = level;
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        if (params.isZoomSupported()) {
            // Integer arithmetic maps the level onto the camera's steps: with getMaxZoom() of 30,
            // level 50 gives 15 and level 3 gives 0.
            params.setZoom(params.getMaxZoom() * level / MAX_LEVEL);
            camera.setParameters(params);
        }
    }

    /** Sets the zoom level and refocuses on the centre point. */
    public void applyZoom(int level) {
        setZoom(level);
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        // Focus areas are set only when the camera supports at least one and the view has been
        // laid out, since the conversion divides by the width and the height.
        if (params.getMaxNumFocusAreas() > 0 && getWidth() > 0 && getHeight() > 0) {
            // Focus areas use -1000..1000 on both axes across the preview.
            int x = Math.max(-900, Math.min(900, centerX * 2000 / getWidth() - 1000));
            // Clamping to plus or minus 900 keeps the 200-wide square inside -1000..1000. A centre
            // at x 540 on a view 1080 pixels wide maps to 540 * 2000 / 1080 - 1000 = 0.
            int y = Math.max(-900, Math.min(900, centerY * 2000 / getHeight() - 1000));
            params.setFocusAreas(Collections.singletonList(new Camera.Area(new Rect(x - 100, y - 100, x + 100, y + 100), 1000)));
            camera.setParameters(params);
        }
        try {
            // The focus run has no callback, and any RuntimeException it throws is only logged.
            camera.autoFocus(null);
        } catch (RuntimeException e) {
            Logger.error("autoFocus " + e.getMessage());
        }
    }

    public void release() {
        if (camera != null) {
            // stopPreview comes before release. Setting camera to null makes later setZoom,
            // applyZoom, surfaceCreated and surfaceDestroyed calls leave the camera alone.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scaleDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(displayOrientation());
            camera.startPreview();
            if (readyListener != null) {
                readyListener.onPreviewReady();
            }
        } catch (IOException e) {
            Logger.error("setPreviewDisplay " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // Only the preview stops here; the camera stays open, so surfaceCreated can restart
            // the preview on the same instance.
            camera.stopPreview();
        }
    }

    /** The rotation that shows the sensor image upright on the current screen rotation. */
    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        if (getContext() instanceof Activity) {
            switch (((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90: degrees = 90; break;
                case Surface.ROTATION_180: degrees = 180; break;
                case Surface.ROTATION_270: degrees = 270; break;
            }
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored, so the two angles are added and the sum is inverted: a
            // front sensor at 270 with the screen at 0 gives (360 - 270) % 360 = 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // For a back camera the screen rotation is subtracted: a sensor at 90 with the screen at
        // 90 gives 0. Adding 360 keeps the result from going negative.
        return (info.orientation - degrees + 360) % 360;
    }
}
