/*
 * Shows one shop passed in the Serializable "shop_details" extra, with three rating bars that
 * start at zero. A view-details action fetches the shop's item list with ShopDetailsTask and shows
 * it in a ListDialogFragment. Submit sends the three ratings with RatingSubmitTask. On success it
 * sets RESULT_OK and finishes, and the list screen reloads on that result. Both actions need a
 * non-null details id from the shop.
 */
package com.obmeno.citizen.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.ShopItemListResponse;
import com.obmeno.citizen.model.Shop;
import com.obmeno.citizen.fragment.ListDialogFragment;
import com.obmeno.citizen.task.RatingSubmitTask;
import com.obmeno.citizen.task.ShopDetailsTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.view.TypefaceTextView;
import com.obmeno.sanand.R;

public class ShopFiftySixDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set only from the intent extra; setupViews and onClick dereference it, so the extra must be
     * present.
     */
    private Shop shop;
    private AppCompatRatingBar hygieneRating, behaviorRating, qualityRating;
    private Button submit, viewDetailsButton;
    private ImageView shopImage;
    private ShopDetailsTask detailsTask;
    private RatingSubmitTask submitTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_fifty_six_details);

        Intent intent = getIntent();
        // The extra is read before setupViews, which uses the shop for the title, image and button
        // state.
        if (intent.hasExtra("shop_details")) {
            shop = (Shop) intent.getSerializableExtra("shop_details");
        }

        setupViews();
    }

    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TypefaceTextView) findViewById(R.id.tvActionBarTitle)).setText(shop.getName());

        shopImage = (ImageView) findViewById(R.id.shop_img);
        hygieneRating = (AppCompatRatingBar) findViewById(R.id.rating_hygine);
        behaviorRating = (AppCompatRatingBar) findViewById(R.id.rating_behavior);
        qualityRating = (AppCompatRatingBar) findViewById(R.id.rating_quality);
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        viewDetailsButton = (Button) findViewById(R.id.view_details);
        // The details id is what both actions send to the server, so without it the view-details
        // button is hidden and never gets a listener.
        if (shop.getDetails() == null || shop.getDetails().getId() == null) {
            viewDetailsButton.setVisibility(View.GONE);
        } else {
            viewDetailsButton.setOnClickListener(this);
        }

        // All three bars start at zero, so untouched bars are submitted as 0.0.
        hygieneRating.setRating(0f);
        behaviorRating.setRating(0f);
        qualityRating.setRating(0f);

        // The image URL is CitizenApi.shopsUrl followed by the shop's image value; the launcher
        // icon shows until loading ends, and no disk cache is used.
        RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(CitizenApi.shopsUrl + shop.getImage()).placeholder(R.mipmap.ic_launcher);
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE).into(shopImage);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_details: {
                // The id is checked again even though the button is hidden without it, and it is
                // passed to the task as a string.
                if (shop.getDetails() != null && shop.getDetails().getId() != null) {
                    detailsTask = new ShopDetailsTask(ShopFiftySixDetailsActivity.this, getString(R.string.progress_fetch_shop_list), new TaskCallbacks.ResultListener() {
                        @Override
                        public void onResult(boolean success, boolean cancelled) {
                            if (success) {
                                ShopItemListResponse result = detailsTask.getResult();
                                FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                                ListDialogFragment fragment = ListDialogFragment.newInstance(result);
                                // The fetched ShopItemListResponse is shown in a list dialog tagged
                                // "dialog".
                                fragment.show(fm, "dialog");
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ShopFiftySixDetailsActivity.this);
                                builder.setCancelable(false);
                                builder.setMessage(submitTask != null ? submitTask.getResult().getMessage() : "Error")
                                        .setPositiveButton(ShopFiftySixDetailsActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                builder.create().show();
                            }
                        }
                    }, true, null, String.valueOf(shop.getDetails().getId()));
                    // Runs on the thread pool, so it does not wait behind other AsyncTasks.
                    detailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            break;

            case R.id.submit: {
                // The submit button is always clickable, but without a details id this click does
                // nothing.
                if (shop.getDetails() != null && shop.getDetails().getId() != null) {
                    submitTask = new RatingSubmitTask(ShopFiftySixDetailsActivity.this, new TaskCallbacks.ResultListener() {
                        @Override
                        public void onResult(boolean success, boolean cancelled) {
                            if (success) {
                                // RESULT_OK tells the list screen to reload before this screen
                                // closes.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ShopFiftySixDetailsActivity.this);
                                builder.setCancelable(false);
                                builder.setMessage(submitTask.getResult().getMessage())
                                        .setPositiveButton(ShopFiftySixDetailsActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                builder.create().show();
                            }
                        }
                    }, getString(R.string.progress_submit_rating), true);
                    // Each value comes from String.valueOf on a float, so a bar at 3.5 is sent as
                    // "3.5" and an untouched bar as "0.0".
                    submitTask.setShopId(String.valueOf(shop.getDetails().getId()));
                    submitTask.setHygieneRating(String.valueOf(hygieneRating.getRating()));
                    submitTask.setBehaviorRating(String.valueOf(behaviorRating.getRating()));
                    submitTask.setQualityRating(String.valueOf(qualityRating.getRating()));
                    submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            break;
        }
    }
}
