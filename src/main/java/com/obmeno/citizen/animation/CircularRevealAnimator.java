/*
 * Only wraps the package-private FabMenu constructor; the animator is built here but runs only on
 * start().
 */
package com.obmeno.citizen.animation;

import android.view.View;

/**
 * Builds the reveal used by the home screen's floating menu.
 */
public class CircularRevealAnimator {

    public static FabMenu createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return new FabMenu(view, centerX, centerY, startRadius, endRadius);
    }
}
