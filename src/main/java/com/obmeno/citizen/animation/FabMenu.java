/*
 * Wraps one Animator from ViewAnimationUtils, created in the constructor and driven by start,
 * cancel and the setters. The centre and radii are kept only so reverse can build a second,
 * independent animator.
 */
package com.obmeno.citizen.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Interpolator;

/**
 * A circular reveal of a view, grown from startRadius to endRadius around (centerX, centerY).
 * reverse() gives the same circle shrinking back, with the duration and easing set on it later.
 */
public class FabMenu {

    /**
     * Mirrors the four Animator callbacks, without the Animator argument.
     */
    public interface Listener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }

    private final View target;
    private final int centerX;
    private final int centerY;
    private final float startRadius;
    private final float endRadius;
    private final Animator animator;

    FabMenu(View target, int centerX, int centerY, float startRadius, float endRadius) {
        this.target = target;
        this.centerX = centerX;
        this.centerY = centerY;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
        // Created at once, so the view, centre and radii are fixed here; nothing runs until
        // start().
        animator = ViewAnimationUtils.createCircularReveal(target, centerX, centerY, startRadius, endRadius);
    }

    public boolean isRunning() {
        return animator.isRunning();
    }

    public void cancel() {
        // Cancelling an Animator fires onAnimationCancel and then onAnimationEnd on its listeners.
        animator.cancel();
    }

    public FabMenu reverse() {
        // Radii are swapped, so 0→300 becomes 300→0. The new animator has none of this one's
        // listeners, duration or interpolator.
        return new FabMenu(target, centerX, centerY, endRadius, startRadius);
    }

    /**
     * Each call adds another adapter, so a listener added twice is called twice.
     */
    public void addListener(final Listener listener) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onAnimationRepeat();
            }
        });
    }

    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    /**
     * In milliseconds, as Animator.setDuration takes.
     */
    public void setDuration(int duration) {
        animator.setDuration(duration);
    }

    public void start() {
        animator.start();
    }
}
