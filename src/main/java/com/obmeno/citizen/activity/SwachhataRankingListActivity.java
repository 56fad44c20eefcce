package com.obmeno.citizen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeno.sanand.R;

/**
 * Menu of ranking categories. Each tile opens that category's form.
 */
public class SwachhataRankingListActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout welfareView, schoolView, governmentOfficesView, hospitalView, marketAssociationsView, hotelsView;
    private String title;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swachhata_ranking_list);
        // The "title" extra is optional. Without it, `title` stays null and the toolbar shows no
        // title text.
        Bundle  extras=getIntent().getExtras();
        if (extras!=null && extras.containsKey("title"))
        {
            title=extras.getString("title");
        }
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView = (TextView) toolbar.findViewById(R.id.tvActionBarTitle);
        titleView.setText(title);
        welfareView = (LinearLayout) findViewById(R.id.llWelfareView);
        schoolView = (LinearLayout) findViewById(R.id.llSchoolView);
        governmentOfficesView = (LinearLayout) findViewById(R.id.llGovernmentOfficesView);
        hospitalView = (LinearLayout) findViewById(R.id.llHospitalView);
        marketAssociationsView = (LinearLayout) findViewById(R.id.llMarketAssociationsView);
        hotelsView = (LinearLayout) findViewById(R.id.llHotelsView);

        welfareView.setOnClickListener(this);
        schoolView.setOnClickListener(this);
        governmentOfficesView.setOnClickListener(this);
        hospitalView.setOnClickListener(this);
        marketAssociationsView.setOnClickListener(this);
        hotelsView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each case finishes this screen after starting the form, so going back from a form does
        // not return to this list.
        switch (view.getId()) {
            case R.id.llWelfareView:
                startActivity(new Intent(this, SwachhataRankingWelfareActivity.class));
                finish();
                break;
            case R.id.llSchoolView:
                startActivity(new Intent(this, SwachhataRankingSchoolActivity.class));
                finish();
                break;
            case R.id.llGovernmentOfficesView:
                startActivity(new Intent(this, SwachhataRankingGovermentOfficeActivity.class));
                finish();
                break;
            case R.id.llHospitalView:
                startActivity(new Intent(this, SwachhataRankingHospitalActivity.class));
                finish();
                break;
            case R.id.llMarketAssociationsView:
                startActivity(new Intent(this, SwachhataRankingMarketAssociationActivity.class));
                finish();
                break;
            case R.id.llHotelsView:
                startActivity(new Intent(this, SwachhataRankingHotelsActivity.class));
                finish();
                break;
        }
    }

    /**
     * The toolbar's up arrow behaves the same as the back button.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
