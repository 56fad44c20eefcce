/*
 * Lets a user look up complaints by mobile number or complaint number, and records the device
 * location in the background so it can go with the search. onCreate reads the title and status
 * extras, builds the toolbar, and prepares a location request and a Google API client. onStart
 * connects the client and onStop disconnects it. Once the client is connected and either location
 * permission is granted, fused location updates keep lastLatLng current. The search button checks
 * that one field is filled, then opens SearchComplaintListActivity with the search text and, if a
 * fix has arrived, its coordinates.
 */
package com.obmeno.citizen.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.view.TypefaceEditText;
import com.obmeno.sanand.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

public class SearchComplaintsActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private String title;
    private TextView actionBarTitle;
    private String issueStatus;
    private TypefaceEditText mobileNumberField;
    private TypefaceEditText complaintField;
    private Button registrationButton;
    /**
     * When true, setupToolbar shows the soft keyboard over the mobile number field as the screen
     * opens.
     */
    private boolean showSoftInputOnStart = true;
    /**
     * Google API client.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Last location latLng.
     */
    private LatLng lastLatLng;
    /**
     * LocationRequest.
     */
    private LocationRequest locationRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_complaints);
        registrationButton = (Button) findViewById(R.id.btnRegistration);
        complaintField = (TypefaceEditText) findViewById(R.id.edComplaint);
        mobileNumberField = (TypefaceEditText) findViewById(R.id.edMobileNumber);
        // Both extras stay null when the intent carries no bundle; setupTitle then sets a null
        // title.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title");
            issueStatus = extras.getString("obj_issue_status");
        }

        setupToolbar();

        // The request must exist before the client connects, because onConnected passes it to
        // requestLocationUpdates.
        createLocationRequest();
        buildGoogleApiClient();
    }

    /**
     * Create location request object.
     */
    private void createLocationRequest() {
        locationRequest = LocationRequest.create();
        // Updates are asked for every 5000 ms at priority 100, but they may arrive as often as
        // every 500 ms when other requests on the device supply fixes.
        locationRequest.setInterval(5000L);
        locationRequest.setPriority(100);
        locationRequest.setFastestInterval(500L);
    }

    void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        actionBarTitle = (TextView) findViewById(R.id.tvActionBarTitle);
        setupTitle();
        // setSoftInputMode makes the window open with the keyboard up, and showSoftInput aims it
        // at the mobile number field.
        if (showSoftInputOnStart) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(mobileNumberField, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    void setupTitle() {
        Typeface typeface = UMApp.getInstance().getTypeface(3);
        actionBarTitle.setTypeface(typeface);
        actionBarTitle.setText(title);
    }

    /**
     * Search complaint
     */
    public void onSearchComplaintsClick(View v) {
        // An empty string means the input passed; any other text is shown as-is in a dialog that
        // can only be dismissed with the OK button.
        String inputErrorMessage = validateInput();
        if (!TextUtils.isEmpty(inputErrorMessage)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(inputErrorMessage).setPositiveButton(getString(R.string.ok), null);
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            Intent intent = new Intent(this, SearchComplaintListActivity.class);
            String mobileNumber = mobileNumberField.getText().toString();
            // A mobile number that is not blank wins over the complaint text. For example, mobile
            // "  " with complaint "C123" sends "C123", while mobile "98" sends "98" untrimmed,
            // whatever the complaint field holds.
            intent.putExtra("type", TextUtils.isEmpty(mobileNumber.trim()) ? complaintField.getText().toString() : mobileNumber);
            // lastLatLng stays null until the first fix, so early searches carry no latitude or
            // longitude extras; the coordinates are sent as strings.
            if (lastLatLng != null) {
                intent.putExtra("latitude", String.valueOf(lastLatLng.latitude));
                intent.putExtra("longitude", String.valueOf(lastLatLng.longitude));
            }
            startActivity(intent);

        }
    }

    private String validateInput() {
        String errorMessage = "";
        // Both fields are trimmed first, so text made only of spaces counts as empty; one field
        // with real text is enough to pass.
        if (TextUtils.isEmpty(complaintField.getText().toString().trim()) &&
                TextUtils.isEmpty(mobileNumberField.getText().toString().trim())) {
            errorMessage = "Please enter Mobile Number or Complaint Number to search.";
        }

        return errorMessage;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected synchronized void buildGoogleApiClient() {

        // addApiIfAvailable adds location services only when they are available, so the client is
        // still built without them.
        googleApiClient = new GoogleApiClient.Builder(this) // this is android API client
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApiIfAvailable(LocationServices.API, new Scope[0])
                .build();
    }

    protected void startLocationUpdates() {
        // Updates need either the fine or the coarse permission; with neither, this returns
        // quietly and lastLatLng stays null.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here and disconnecting in onStop ties location updates to the time the
        // activity is visible; onConnected fires after this call succeeds.
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        googleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Without either location permission no updates are requested and nothing is asked of the
        // user, so searches then carry no coordinates.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED) {
            // TODO: Consider calling
            //    ActivityCompat#requestPermissions
            // here to request the missing permissions, and then overriding
            //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
            //                                          int[] grantResults)
            // to handle the case where the user grants the permission. See the documentation
            // for ActivityCompat#requestPermissions for more details.
            return;
        }
        startLocationUpdates();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the newest fix is kept; a null location leaves the previous value in place.
        if (location != null) {
            lastLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failure that has a resolution launches it with request code 9000; otherwise
        // showErrorDialog shows the dialog that Play services supplies for the error code.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            showErrorDialog(connectionResult.getErrorCode());
        }

    }

    /**
     * Show error dialog.
     *
     * @param errorCode code
     */
    private void showErrorDialog(int errorCode) {
        //Get the error dialog from Google Play services
        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, 9000);
        //if Google Play services has an error
        if (errorDialog != null) {
            errorDialog.show();
        }
    }
}
