package com.obmeno.citizen.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.obmeno.citizen.UMApp;
import com.obmeno.sanand.R;

/**
 * Pages through the introduction images; "Skip" or "Done" on the last page closes it.
 */
public class IntroductionActivity extends AppCompatActivity {

    private final Integer[] images = UMApp.getIntroImages();
    private ViewPager pager;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);

        pager = (ViewPager) findViewById(R.id.vpIntro);
        nextButton = (Button) findViewById(R.id.btnNext);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(IntroductionActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setImageResource(images[position]);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The last page turns "Next" into "Done".
                nextButton.setText(position == images.length - 1 ? R.string.done : R.string.next);
            }
        });
    }

    public void onNextClick(View view) {
        if (pager.getCurrentItem() < images.length - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else {
            finish();
        }
    }

    public void onSkipClick(View view) {
        finish();
    }
}
