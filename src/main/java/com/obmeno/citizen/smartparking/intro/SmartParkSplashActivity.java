/*
 * Startup screen of the parking module. It draws a centred launcher icon in code, asks for fine
 * location permission when it is missing, copies the last known position into AppState, then after
 * a short delay opens ParkingListActivity and closes itself. Both the immediate path and the
 * permission-result path end in openListWithLocation, so the list opens whether or not permission
 * is granted.
 */
package com.obmeno.citizen.smartparking.intro;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obmeno.citizen.smartparking.activity.ParkingListActivity;
import com.obmeno.citizen.smartparking.utils.AppState;
import com.obmeno.citizen.smartparking.utils.BaseActivity;
import com.obmeno.sanand.R;

/**
 * Entry of the smart-parking module. It stores the device's last known position in AppState
 * (asking for location permission first when needed), shows the app icon briefly and opens the
 * parking list.
 */
public class SmartParkSplashActivity extends BaseActivity {

    /**
     * Request code that ties the permission callback to the request made in onCreate.
     */
    private static final int LOCATION_REQUEST = 71;
    /**
     * Delay in milliseconds before the list opens, counted from when openListWithLocation runs
     * rather than from onCreate.
     */
    private static final long SPLASH_MILLIS = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.mipmap.ic_launcher);
        root.addView(logo, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        if (hasLocationPermission()) {
            openListWithLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_REQUEST) {
            // Runs for any answer, including a denial or an empty grantResults.
            // openListWithLocation checks the permission again itself, so a denial only skips the
            // position update.
            openListWithLocation();
        }
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Without permission or a fix the previous position (0,0 at first) is kept. */
    private void openListWithLocation() {
        if (hasLocationPermission()) {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // GPS is tried first, and the network provider is used only when GPS has no cached
            // fix. Neither call waits for a new fix.
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                AppState.currentLatitude = location.getLatitude();
                AppState.currentLongitude = location.getLongitude();
            }
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the launch when the screen is already finishing, for example after back
                // was pressed during the delay, so the list does not open over a closed splash.
                if (!isFinishing()) {
                    startActivity(new Intent(SmartParkSplashActivity.this, ParkingListActivity.class));
                    // Taking the splash off the back stack keeps back from the list from returning
                    // here.
                    finish();
                }
            }
        }, SPLASH_MILLIS);
    }
}
