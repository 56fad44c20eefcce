/*
 * Shows one parking place's details, taking every value from static AppState fields that
 * ParkingListActivity fills just before starting it. onCreate fills the text views and loads the
 * image with Picasso. The route handler opens SearchLocationActivity with the place's coordinates
 * and address.
 */
package com.obmeno.citizen.smartparking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmeno.citizen.activity.SearchLocationActivity;
import com.obmeno.citizen.smartparking.utils.AppState;
import com.obmeno.citizen.smartparking.utils.BaseActivity;
import com.obmeno.sanand.R;
import com.squareup.picasso.Picasso;
import com.google.android.gms.maps.model.LatLng;

public class ParkingViewActivity extends BaseActivity {
    TextView carCountText,carAvailableText,bikeCountText,bikeAvailableText,parkingNameText,parkingAddressText,carChargeText,bikeChargeText;
    Button reachButton;
    ImageView parkingImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_view);
        setupToolbar("Parking Place", true);
        carCountText = (TextView)findViewById(R.id.count);
        carAvailableText = (TextView)findViewById(R.id.count1);
        bikeCountText = (TextView)findViewById(R.id.bcount);
        bikeAvailableText = (TextView)findViewById(R.id.bcount1);
        parkingNameText = (TextView)findViewById(R.id.parkingname);
        parkingAddressText = (TextView)findViewById(R.id.parkingaddress);
        parkingImage = (ImageView)findViewById(R.id.img_view);
        carChargeText = (TextView)findViewById(R.id.carcharge);
        bikeChargeText = (TextView)findViewById(R.id.bikecharge);
        reachButton = (Button)findViewById(R.id.btn_howtoreach);
        // R.id.count receives the available car count and count1 the capacity; the bike views
        // follow the same pattern.
        carCountText.setText(AppState.carAvailable);
        carAvailableText.setText(AppState.carCapacity);
        bikeCountText.setText(AppState.bikeAvailable);
        bikeAvailableText.setText(AppState.bikeCapacity);
        parkingNameText.setText(AppState.parkingName);
        parkingAddressText.setText(AppState.parkingAddress);
        // Each charge is shown with the R.string.rs text as a prefix.
        bikeChargeText.setText(getResources().getString(R.string.rs) + AppState.bikeCharge);
        carChargeText.setText(getResources().getString(R.string.rs) + AppState.carCharge);
        Picasso.with(this).load(AppState.imageUrl).into(parkingImage);

    }

    /**
     * Public and taking a View, the signature an XML android:onClick handler needs.
     */
    public void onHowtoreachclicked(View view) {
        // Coordinates are kept as strings in AppState and parsed to doubles here; LatLng is
        // Parcelable, so it can travel as an extra, and the map flag is sent as false.
        Intent intent = new Intent(getApplicationContext(), SearchLocationActivity.class).putExtra("extra.lat.long", new LatLng(Double.parseDouble(AppState.parkingLatitude), Double.parseDouble(AppState.parkingLongitude))).putExtra("extra.address", AppState.parkingAddress).putExtra("extra.map.enable", false);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
      super.onBackPressed();
        finish();
    }
}
