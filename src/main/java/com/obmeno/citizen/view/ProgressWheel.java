/*
 * Draws a light gray full ring and, on top of it, an arc in the primary color whose sweep in
 * degrees is the value of progress, starting at twelve o'clock. The counter methods only change
 * progress and request a redraw; onDraw turns the value into the arc.
 */
package com.obmeno.citizen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.obmeno.sanand.R;

/**
 * A ring with an arc drawn clockwise from the top. Each incrementProgress adds one step of 5
 * degrees (a full ring is 72 steps); resetCount empties it. Both may be called from a background
 * thread, since they only post a redraw.
 */
public class ProgressWheel extends View {

    private static final int STEP = 5;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Volatile because the counter methods may write it off the UI thread while onDraw reads it on
     * the UI thread.
     */
    private volatile int progress = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = 6 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public void incrementProgress() {
        // Capped at 360, so calls past a full ring leave it full.
        progress = Math.min(360, progress + STEP);
        postInvalidate();
    }

    public void resetCount() {
        progress = 0;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the stroke inside the view. At density 2 the stroke
        // is 12 px, so the ring runs 6 px in from the edges of the largest square that fits.
        float inset = rimPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        bounds.set(inset, inset, size - inset, size - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        canvas.drawArc(bounds, -90, progress, false, barPaint);
    }
}
