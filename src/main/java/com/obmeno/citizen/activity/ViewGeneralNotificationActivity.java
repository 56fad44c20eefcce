/*
 * Shows a general notification's title and body, taken from the extra_content_title and
 * extra_content intent extras, under a fixed toolbar title; both default to empty strings when the
 * extras are absent.
 */
package com.obmeno.citizen.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.obmeno.sanand.R;

public class ViewGeneralNotificationActivity extends AppCompatActivity {

    private TextView titleView, titleText, contentText;
    private String content = "", contentTitle="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generalnotification);
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null) {
            if (bundle.containsKey("extra_content"))
                content=bundle.getString("extra_content");
            if (bundle.containsKey("extra_content_title"))
                contentTitle=bundle.getString("extra_content_title");
        }
        setupViews();
    }

    /**
     * Must run after the extras are read in onCreate, because it copies content and contentTitle
     * into the views once and never refreshes them.
     */
    void setupViews(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        titleView.setText(getString(R.string.title_genral_notification));

        titleText = (TextView) findViewById(R.id.tvNotificationTitle);
        contentText= (TextView)findViewById(R.id.tvNotificationContent);
        contentText.setText(content);
        titleText.setText(contentTitle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
