/*
 * Sets up the water connection details screen: onCreate reads the launching extras and initViews
 * binds the toolbar and every field view of the connection and billing sections. Nothing here
 * loads data or writes to these field views, so they show what the layout itself holds. The
 * toolbar's up arrow acts as back.
 */
package com.obmeno.citizen.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeno.sanand.R;

/**
 * Water connection report details
 */
public class DisplayWaterConnetionDetailsActivity extends AppCompatActivity {

    /**
     * Package-private, unlike the view fields; filled from the intent extras in onCreate.
     */
    String title;
    String registrationNumber;

    private TextView actionBarTitleText;
    private TextView downloadCertificateText;
    private TextView statusText;
    private TextView registrationText;
    private TextView englishNameText;
    private TextView hindiNameText;
    private TextView mobileNumberText;
    private TextView buildingNameText;
    private TextView houseNumberText;
    private TextView floorText;
    private TextView streetText;
    private TextView localityText;
    private TextView zoneText;
    private TextView wardText;
    private TextView propertyIdText;
    private TextView shopIdText;
    private TextView postalCodeText;

    private TextView propertyTypeText;
    private TextView rateTypeText;
    private TextView billingAddressText;

    private LinearLayout billingDetailsLayout;
    private TextView billingBuildingNameText;
    private TextView billingHouseNumberText;
    private TextView billingFloorText;
    private TextView billingStreetText;
    private TextView billingLocalityText;
    private TextView billingZoneText;
    private TextView billingWardText;
    private TextView billingPropertyIdText;
    private TextView billingShopIdText;
    private TextView billingPostalCodeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_water_connetion_details);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // Only one extra is read: if the title key is present the registration number is
            // skipped, and registrationNumber is set only when no title key exists.
            if (bundle.containsKey("title")) {
                this.title = bundle.getString("title");
            }  else if (bundle.containsKey("registrationNumber")) {
                this.registrationNumber = bundle.getString("registrationNumber");
            }
        }
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden so the custom title text view in the toolbar shows the
        // screen title instead.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        actionBarTitleText = (TextView) findViewById(R.id.tvActionBarTitle);
        // When no title extra was read, title is null and the text view shows empty text.
        actionBarTitleText.setText(title);

        downloadCertificateText = (TextView) findViewById(R.id.downloadCertificate);
        statusText = (TextView) findViewById(R.id.statusValue);
        registrationText = (TextView) findViewById(R.id.registrationValue);
        englishNameText = (TextView) findViewById(R.id.tvEnglishNameValue);
        hindiNameText = (TextView) findViewById(R.id.tvHindiNameValue);
        mobileNumberText = (TextView) findViewById(R.id.tvMobileNumberValue);
        buildingNameText = (TextView) findViewById(R.id.tvBuildingNameValue);
        houseNumberText = (TextView) findViewById(R.id.tvHouseNumberValue);
        floorText = (TextView) findViewById(R.id.tvFloorValue);
        streetText = (TextView) findViewById(R.id.tvStreetValue);
        localityText = (TextView) findViewById(R.id.tvLocalityValue);
        zoneText = (TextView) findViewById(R.id.tvZoneValue);
        wardText = (TextView) findViewById(R.id.tvWardValue);
        propertyIdText = (TextView) findViewById(R.id.tvPropertyIdValue);
        shopIdText = (TextView) findViewById(R.id.tvShopIdValue);
        postalCodeText = (TextView) findViewById(R.id.tvPostalCodeValue);
        propertyTypeText = (TextView) findViewById(R.id.tvPropertyTypeValue);
        rateTypeText = (TextView) findViewById(R.id.tvRateTypeValue);
        billingAddressText = (TextView) findViewById(R.id.tvBillingAddressValue);

        // The billing section holds its own address fields under one layout, mirroring the
        // connection address fields one for one.
        billingDetailsLayout = (LinearLayout) findViewById(R.id.llBillingDetails);
        billingBuildingNameText = (TextView) findViewById(R.id.tvBillingBuildingNameValue);
        billingHouseNumberText = (TextView) findViewById(R.id.tvBillingHouseNumberValue);
        billingFloorText = (TextView) findViewById(R.id.tvBillingFloorValue);
        billingStreetText = (TextView) findViewById(R.id.tvBillingStreetValue);
        billingLocalityText = (TextView) findViewById(R.id.tvBillingLocalityValue);
        billingZoneText = (TextView) findViewById(R.id.tvBillingZoneValue);
        billingWardText = (TextView) findViewById(R.id.tvBillingWardValue);
        billingPropertyIdText = (TextView) findViewById(R.id.tvBillingPropertyIdValue);
        billingShopIdText = (TextView) findViewById(R.id.tvBillingShopIdValue);
        billingPostalCodeText = (TextView) findViewById(R.id.tvBillingPostalCodeValue);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar's up arrow is routed to the normal back behavior; other items go to the
            // superclass.
            case android.R.id.home: {
                this.onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
