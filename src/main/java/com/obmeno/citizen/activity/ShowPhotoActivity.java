/*
 * Shows one remote image in a zoomable view under a toolbar with a fixed title and up navigation.
 * onCreate reads the "image_url" extra before calling initViews, because initViews immediately
 * starts the Picasso load into imageTarget. That target hides the progress bar whether the load
 * succeeds or fails. onDestroy cancels the same request so no callback reaches the activity after
 * it is torn down.
 */
package com.obmeno.citizen.activity;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.sanand.R;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.polites.android.GestureImageView;

public class ShowPhotoActivity extends AppCompatActivity {

    private TextView titleView;
    private ProgressBar progressBar;
    private GestureImageView photoView;
    private String imageUrl;

    /**
     * Held in a field so onDestroy can cancel exactly this request, since Picasso identifies the
     * request by its target object.
     */
    private Target imageTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Only the decoded bitmap is ever shown, because onPrepareLoad and onBitmapFailed
            // ignore the placeholder and error drawables configured on the request.
            photoView.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // On failure the view keeps whatever it showed before, and only the spinner is
            // removed.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_photo);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // When the intent carries no extras, imageUrl stays null.
            imageUrl = extras.getString("image_url");
        }

        initViews();

        UMApp.getInstance().trackScreen(getString(R.string.title_activity_show_photo), this);
    }

    void initViews() {
        Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(actionBar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleView = (TextView) findViewById(R.id.tvActionBarTitle);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        photoView = (GestureImageView) findViewById(R.id.ivIssuePhoto);

        // The spinner is shown before the request is made, so it stays visible until one of the
        // target callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        Picasso.with(this).load(imageUrl).error(R.drawable.img_place_holder).placeholder(R.drawable.img_place_holder).into(imageTarget);

        setupTitle();
    }

    void setupTitle() {
        Typeface typeface = UMApp.getInstance().getTypeface(3);
        titleView.setTypeface(typeface);
        titleView.setText(getString(R.string.title_activity_show_photo));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelled before super.onDestroy so neither callback touches photoView or progressBar
        // after the views are gone.
        Picasso.with(this).cancelRequest(imageTarget);
        super.onDestroy();
    }
}
