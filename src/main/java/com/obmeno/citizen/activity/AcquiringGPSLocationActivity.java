/*
 * Shows the device's current GPS fix on a map and passes it on for attendance marking. onCreate
 * reads the extras (an optional starting Location, title, type and selfie flag) and may open
 * LocationDialog when device settings fail its check. It then asks for runtime permissions and
 * sets up the views, the map fragment, a high-accuracy LocationRequest and a GoogleApiClient. The
 * client connects in onStart and disconnects in onStop; once it is connected and fine location is
 * granted, fused updates reach onLocationChanged, which stores the fix, shows its coordinates,
 * reverse-geocodes an address and redraws the pin. The "type" extra decides the notes text, the
 * pin icon and whether the point layout and my-location layer appear; the Next button forwards the
 * result to MarkAttendanceActivity for attendance types.
 */
package com.obmeno.citizen.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.dialog.LocationDialog;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.utils.DeveloperSettings;
import com.obmeno.sanand.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own listener for client connection and failure, fused location updates and map
 * readiness. buildApiClient, initMap and requestLocationUpdates each register this instance.
 */
public class AcquiringGPSLocationActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback {
    GoogleApiClient apiClient;
    /**
     * Request code for the app-details settings screen opened after a permission denial;
     * onActivityResult has no branch for it.
     */
    private final int settingsRequestCode = 122;
    /**
     * The same key reads the incoming Location in onCreate and writes the outgoing one for
     * MarkAttendanceActivity.
     */
    public final String locationExtraKey = "extra.location";
    /**
     * Null until the starting extra or the first fix arrives; while it is null,
     * proceedWithLocation shows a dialog and finishes instead of forwarding.
     */
    private Location currentLocation;
    private TextView notesText, latitudeText, longitudeText, actionBarTitleText;
    public int retryLimit = 40;
    private LocationRequest locationRequest;
    private GoogleMap googleMap;
    private LinearLayout pointLayout;
    private int locationRequestCode = 99;
    /**
     * With the empty default, no type branch matches, so the notes fall back to note_2 and the map
     * uses the titled "Point1" pin.
     */
    String title = "", type = "";
    /**
     * Read only when a "type" extra is present; otherwise it stays false and is forwarded as
     * false.
     */
    private boolean selfieVerified = false;
    private boolean autoFinish = false;
    private boolean reportMode = true;
    private String reportExtraKey = "extra.is.report";
    private String roadCheckingExtraKey = "extra.is.roadchecking.form";
     /**
      * Holds the last reverse-geocoded address line; it stays empty when geocoding finds nothing
      * or throws, and the empty value is still forwarded.
      */
     String address="";;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acquiring_gpslocation);

        // Every extra is optional; without extras, the activity starts with no location, an empty
        // title and type, and no settings check.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(this.locationExtraKey)) {
                this.currentLocation = (Location) extras.getParcelable(this.locationExtraKey);
            }
            if (extras.containsKey(reportExtraKey)) {
                this.reportMode = extras.getBoolean(reportExtraKey);
            }
            if (extras.containsKey("title")) {
                this.title = extras.getString("title");
            }
            if (extras.containsKey("type")) {
                type = extras.getString("type");
                selfieVerified = extras.getBoolean("is_selfie_verified");
            }


            // Only the presence of "from" matters, not its value; a RESULT_OK from request 43
            // starts location updates in onActivityResult.
            if (extras.containsKey("from")) {
                int locationMode = AppUtils.getLocationMode(this);

                // Ask for proper location settings unless mock locations are off and high accuracy mode is on
                if (!Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ALLOW_MOCK_LOCATION).equals("0")
                        || !DeveloperSettings.getInstance().isLocationEnabled()
                        || locationMode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                    startActivityForResult(new Intent(AcquiringGPSLocationActivity.this, LocationDialog.class), 43);
                }

            }


        }

        // The permission answer comes back later in onRequestPermissionsResult, which guards
        // against apiClient or googleMap not being ready; the boolean returned here is ignored.
        checkPermissions();

        // Order matters: initViews needs title and type from the extras, the LocationRequest must
        // exist before any update request, and apiClient must exist before onStart calls connect.
        this.initViews();
        this.initMap();
        this.createLocationRequest();
        this.buildApiClient();
    }

    /**
     * Picks the notes text in two passes: the type first chooses note_location or note_2, then
     * note_1 replaces it whenever no location is known yet. For example, "get_location" with no
     * location extra ends on note_1.
     */
    void initViews() {
        this.latitudeText = (TextView) this.findViewById(R.id.textLatitude);
        this.longitudeText = (TextView) this.findViewById(R.id.textLongitude);
        this.notesText = (TextView) this.findViewById(R.id.textNotes);
        this.pointLayout = (LinearLayout) this.findViewById(R.id.llPointLocation);

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.actionBarTitleText = (TextView) this.findViewById(R.id.tvActionBarTitle);
        this.actionBarTitleText.setText(this.title);
        if (this.type.equalsIgnoreCase("mark_attendance") || this.type.equalsIgnoreCase("get_location") || this.type.equalsIgnoreCase("hawk_inspection"))
            this.notesText.setText(R.string.note_location);
        else
            this.notesText.setText(R.string.note_2);
        if (this.currentLocation == null)
            this.notesText.setText(R.string.note_1);
        else {
            // Concatenating with "" turns the double into its default string form for display.
            this.latitudeText.setText("" + this.currentLocation.getLatitude());
            this.longitudeText.setText("" + this.currentLocation.getLongitude());

        }

        // These five types hide the point layout; any other type, including the empty default,
        // keeps it visible.
        if (type.equalsIgnoreCase("mark_attendance") || type.equalsIgnoreCase("mark_attendance_with_face_recoginition") ||
                type.equalsIgnoreCase("get_location") ||
                type.equalsIgnoreCase("mineguard_roadchecking") ||
                type.equalsIgnoreCase("hawk_inspection")) {
            this.pointLayout.setVisibility(View.GONE);
        }


    }


    /**
     * getMapAsync calls onMapReady later, so googleMap stays null until then and every map use
     * checks for that.
     */
    private void initMap() {
        SupportMapFragment supportMapFragment = (SupportMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.map);
        supportMapFragment.getMapAsync(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves like the system back button.
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Proceeds only when the mock-location setting reads "0", DeveloperSettings reports location
     * enabled, and the mode is high accuracy. Otherwise it opens LocationDialog with request 99,
     * and a RESULT_OK from it calls proceedWithLocation without checking again.
     */
    public void btnNextClick(View view) {
        // Gets the current location mode
        int locationMode = AppUtils.getLocationMode(this);

        if (Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION).equals("0")
                && DeveloperSettings.getInstance().isLocationEnabled()
                && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
            proceedWithLocation();
        } else {
            startActivityForResult(new Intent(AcquiringGPSLocationActivity.this, LocationDialog.class), locationRequestCode);
        }

    }

    /**
     * Without a fix, it shows a dialog that cannot be dismissed; OK records in prefs that no
     * location is available and closes the activity. Attendance types start MarkAttendanceActivity
     * and leave this activity open below it. Every other type only clears reportMode and stays on
     * this screen.
     */
    private void proceedWithLocation() {
        if (this.currentLocation == null) {
            AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
            aBuilder.setCancelable(false);
            aBuilder.setMessage(R.string.progress_dialog_current_location_message)
                    .setPositiveButton(this.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    UMApp.getInstance().getPrefs().setLocationAvailable(false);

                                    finish();


                                }
                            });

            aBuilder.create().show();

            return;
        }

        // The face-recognition attendance type is forwarded the same way as plain attendance; the
        // receiver gets type and selfie flag to tell them apart.
        if (type.equalsIgnoreCase("mark_attendance") || type.equalsIgnoreCase("mark_attendance_with_face_recoginition")) {

            Intent intent = new Intent(this, MarkAttendanceActivity.class);
            intent.putExtra(this.locationExtraKey, this.currentLocation);
            intent.putExtra("title", this.title);
            intent.putExtra("type", this.type);
            intent.putExtra("address", this.address);
            intent.putExtra("is_selfie_verified", this.selfieVerified);
            this.startActivity(intent);

        } else {
            this.reportMode = false;
            return;

        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 99 with OK continues to proceedWithLocation, and 99 cancelled does nothing.
        // Request 43 with OK starts updates. Results for 9000 (Play Services resolution) and
        // settingsRequestCode fall through with no action.
        if (requestCode == locationRequestCode && resultCode == RESULT_OK) {
            proceedWithLocation();
        } else if (requestCode == locationRequestCode && resultCode == RESULT_CANCELED) {

        }else if(requestCode == 43 && resultCode == RESULT_OK){
            this.requestLocationUpdates();
        }


    }

    /**
     * addApiIfAvailable adds the location API only when the device supports it; connection results
     * come back to this activity's callbacks.
     */
    protected synchronized void buildApiClient() {
        this.apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApiIfAvailable(LocationServices.API).build();
    }

    @SuppressWarnings({"MissingPermission"})
    protected void requestLocationUpdates() {
        // Needs a connected client and the fine-location permission; onConnected and
        // onRequestPermissionsResult check these before calling.
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    /**
     * Asks for fixes about every 5000 ms at high accuracy and accepts them as often as every 500
     * ms when other clients trigger fixes sooner.
     */
    private void createLocationRequest() {
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setFastestInterval(500L);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A resolvable failure starts the Play Services fix-up with request 9000; otherwise the
        // matching error dialog appears.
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

    private void showErrorDialog(int code) {
        // getErrorDialog can return null for codes it has no dialog for, hence the check.
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(code, this, 9000);
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // connect here and disconnect in onStop go as a pair, so onConnected runs again, and
        // requests updates again, each time the activity returns to the foreground.
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        apiClient.disconnect();
    }

    @SuppressWarnings({"MissingPermission"})
    @Override
    public void onConnected(Bundle bundle) {
        // Location updates begin here once the client connects and location permission is held.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.requestLocationUpdates();
        }
    }

    /**
     * Leaves without forwarding anything, whether or not a fix was acquired.
     */
    public void btnBackClick(View view) {
        this.finish();
    }

    @Override
    public void onLocationChanged(Location location) {
        // The notes text changes only on the first fix, while currentLocation is still null; later
        // fixes update only the coordinates, the address and the pin.
        if (location != null) {
            if (currentLocation == null) {
                if (this.type.equalsIgnoreCase("mark_attendance") || this.type.equalsIgnoreCase("get_location") || type.equalsIgnoreCase("hawk_inspection") || type.equalsIgnoreCase("mineguard_roadchecking"))
                    this.notesText.setText(R.string.note_location);
                else if (type.equalsIgnoreCase("hawk_inspection"))
                    this.notesText.setText(R.string.hawker_point_positionmsg_2);
                else
                    this.notesText.setText(R.string.note_2);
            }
            // Every fix replaces the stored one, so Next always forwards the latest.
            currentLocation = location;
            this.latitudeText.setText("" + this.currentLocation.getLatitude());
            this.longitudeText.setText("" + this.currentLocation.getLongitude());


            // Reset the map
            if (this.googleMap != null)
                this.googleMap.clear();
            // Display the pin on the map
            LatLng latLng = new LatLng(this.currentLocation.getLatitude(), this.currentLocation.getLongitude());

            try {
                // Asks for at most one address and keeps its last line, the one at
                // getMaxAddressLineIndex. Any exception, such as having no network, is caught and
                // leaves the previous address in place.
                Geocoder geocoder = new Geocoder(this);
                List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                if (addresses != null && addresses.size()>0) {
                    String addressStr = addresses.get(0).getAddressLine(addresses.get(0).getMaxAddressLineIndex());
                    String countryName = addresses.get(0).getCountryName();
                    this.address=addressStr;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Without a map yet, onMapReady draws currentLocation when the map arrives.
            if (this.googleMap == null)
                return;

            // Zoom 18 is close street level; the camera jumps to the new fix without animation.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18f); // Zoom setting
            this.googleMap.moveCamera(cameraUpdate);

            // These four types get the app pin without a title; all others get the titled "Point1"
            // pin. Unlike onMapReady, mineguard_roadchecking is in this set.
            if (type.equalsIgnoreCase("mark_attendance") || type.equalsIgnoreCase("get_location") ||
                    type.equalsIgnoreCase("mineguard_roadchecking") || type.equalsIgnoreCase("hawk_inspection")) {
                Marker marker = this.googleMap.addMarker(new MarkerOptions().
                        position(latLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pin_obmeno))); // Display pin on the map

                marker.setDraggable(false);

            } else {
                Marker marker = this.googleMap.addMarker(new MarkerOptions().
                        position(latLng)
                        .title("Point1")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin1))); // Display pin on the map

                marker.setDraggable(false);

            }


        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Shows the blue my-location layer only when fine location is granted and the type is
        // attendance, get_location or hawk_inspection.
        this.googleMap = googleMap;

        this.googleMap.setMyLocationEnabled((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && (type.equalsIgnoreCase("mark_attendance") || type.equalsIgnoreCase("get_location") || type.equalsIgnoreCase("hawk_inspection"))) ? true : false);

        // Draws the pin for a location that is already known from the starting extra or from a fix
        // that came before the map was ready.
        if (this.currentLocation != null) {
            // Display the pin on the map
            LatLng latLng = new LatLng(this.currentLocation.getLatitude(), this.currentLocation.getLongitude());
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18f); // Zoom setting
            this.googleMap.moveCamera(cameraUpdate);

            if (type.equalsIgnoreCase("mark_attendance") || type.equalsIgnoreCase("get_location") || type.equalsIgnoreCase("hawk_inspection")) {
                Marker marker = this.googleMap.addMarker(new MarkerOptions().
                        position(latLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pin_obmeno))); // Display pin on the map

                marker.setDraggable(false);

            } else {
                Marker marker = this.googleMap.addMarker(new MarkerOptions().
                        position(latLng)
                        .title("Point1")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin1))); // Display pin on the map

                marker.setDraggable(false);

            }
        }
    }

    /**
     * Collects whichever of six permissions are missing (fine and coarse location, camera, storage
     * write and read, phone state) and requests them together under code 121. Returns false when
     * nothing is missing; it returns true even below API 23, where no request is made.
     */
    public boolean checkPermissions() {
        List<String> permissionsNeeded = new ArrayList<String>();
        int fineLocationCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (fineLocationCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        int coarseLocationCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (coarseLocationCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        int cameraCheckPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (cameraCheckPermission != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.CAMERA);
        }

        int writeCheckPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writeCheckPermission != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        int readCheckPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (readCheckPermission != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }


        int readphneCheckPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (readphneCheckPermission != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }


        if (permissionsNeeded.size() == 0) {
            return false;
        }
        // The array is sized to the list so toArray fills it in place.
        String permissionArray[] = new String[permissionsNeeded.size()];
        if (Build.VERSION.SDK_INT >= 23)
            this.requestPermissions(permissionsNeeded.toArray(permissionArray), 121);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // When fine location is now granted, updates start if the client is already connected;
            // if it is not, onConnected starts them later.
            case 121:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (apiClient != null && apiClient.isConnected())
                        this.requestLocationUpdates();
                    if (this.googleMap != null)
                        this.googleMap.setMyLocationEnabled(type.equalsIgnoreCase("mark_attendance") || type.equalsIgnoreCase("get_location") || type.equalsIgnoreCase("hawk_inspection"));
                }
                // i keeps grantResults aligned with permissions. The first denied location or
                // storage permission sets the message and stops the scan. A camera denial sets its
                // message but keeps scanning, so a later storage denial replaces it: with camera
                // and write-storage both denied, the storage message wins. A phone-state denial
                // produces no message.
                int i = 0;
                String message = "";
                for (String permission : permissions) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                            message = this.getString(R.string.msg_dialog_no_location_permission);
                            break;
                        }
                        if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                            message = this.getString(R.string.msg_dialog_no_location_permission);
                            break;
                        }
                        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                            message = this.getString(R.string.msg_dialog_no_storage_permission);
                            break;
                        }
                        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                            message = this.getString(R.string.msg_dialog_no_storage_permission);
                            break;
                        }
                        if (Manifest.permission.CAMERA.equals(permission)) {
                            message = this.getString(R.string.msg_dialog_no_camera_permission);
                        }
                    }
                    i++;
                }
                // The dialog cannot be dismissed; OK opens this package's app-details settings,
                // where the user can grant the permissions by hand.
                if (!message.equals("")) {
                    AlertDialog.Builder aBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                    aBuilder.setCancelable(false);
                    aBuilder.setMessage(message)
                            .setPositiveButton(this.getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                            Intent intent = new Intent();
                                            intent.setAction(
                                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package",
                                                    getPackageName(), null);
                                            intent.setData(uri);
                                            startActivityForResult(intent,settingsRequestCode);

                                        }
                                    });

                    aBuilder.create().show();

                }
                return;
            default:
                break;
        }
    }

}
