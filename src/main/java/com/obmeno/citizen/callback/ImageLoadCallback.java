/*
 * Picasso calls onSuccess or onError once a load ends. Both hide the progress bar passed in, so
 * the spinner disappears either way.
 */
package com.obmeno.citizen.callback;

import android.view.View;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;

/**
 * Picasso callback that hides the row's progress bar once the image has loaded or failed.
 */
public class ImageLoadCallback implements Callback {

    private final ProgressBar progressBar;

    public ImageLoadCallback(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onSuccess() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError() {
        // The bar is also hidden on failure, so it never spins indefinitely.
        progressBar.setVisibility(View.GONE);
    }
}
