// Stands in for com.polites.android.GestureImageView (jasonpolites' gesture-imageview, which no
// registry serves): an ImageView that a pinch zooms (1x to 5x) and a drag pans while zoomed.
package com.polites.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class GestureImageView extends ImageView {
    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(1f, Math.min(5f, getScaleX() * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                if (scale == 1f) {
                    setTranslationX(0);
                    setTranslationY(0);
                }
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && getScaleX() > 1f) {
            setTranslationX(getTranslationX() + event.getX() - lastX);
            setTranslationY(getTranslationY() + event.getY() - lastY);
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
