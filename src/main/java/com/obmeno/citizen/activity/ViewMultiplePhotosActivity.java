/*
 * Shows a swipeable gallery of the CertificateInfo images passed in the image_urls extra, one
 * PhotoFragment per image, with a circle indicator tied to the pager. The list is read in onCreate
 * and its size is fixed into the adapter in setupViews. getItem later looks entries up by position
 * in that same list, so the list must not shrink after the adapter is built.
 */
package com.obmeno.citizen.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.fragment.PhotoFragment;
import com.obmeno.citizen.model.CertificateInfo;
import com.obmeno.sanand.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class ViewMultiplePhotosActivity extends AppCompatActivity {

    private TextView titleText;
    private ViewPager viewPager;
    private PhotosPagerAdapter pagerAdapter;
    private CirclePageIndicator pageIndicator;
    /**
     * Starts as an empty list, so without the extra the pager has zero pages.
     */
    ArrayList<CertificateInfo> imageUrls = new ArrayList<>();
    private int pageCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_multiple_photos);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("image_urls"))
                imageUrls = (ArrayList<CertificateInfo>) bundle.getSerializable("image_urls");
        }

        setupViews();
    }

    void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleText = (TextView) findViewById(R.id.tvActionBarTitle);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pageCount = imageUrls.size();
        pagerAdapter = new PhotosPagerAdapter(getSupportFragmentManager(), pageCount);
        // On each touch the pager asks its parent not to intercept the event, so horizontal swipes
        // reach the pager; returning false keeps normal touch handling.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                viewPager.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        viewPager.setAdapter(pagerAdapter);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.circlePageIndicator);
        pageIndicator.setViewPager(viewPager);
        applyTypeface();
    }

    void applyTypeface() {
        Typeface robotoMedium = UMApp.getInstance().getTypeface(3);
        titleText.setTypeface(robotoMedium);
        titleText.setText(getString(R.string.title_activity_show_photo));
    }

    /**
     * Adapter class to pager view
     */
    public class PhotosPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Page count fixed at construction from imageUrls.size().
         */
        private final int count;

        public PhotosPagerAdapter(FragmentManager fm, int count) {
            super(fm);
            this.count = count;
        }


        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter may destroy and rebuild off-screen pages, so getItem
            // builds a fresh PhotoFragment from the image URL each time it is asked.
            return PhotoFragment.newInstance(imageUrls.get(position).getUrl());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
