/*
 * Lets a user choose a location on a map, by dragging the map, tapping it, searching an address,
 * or following the device location, and returns it to the caller. Extras can preset a location and
 * address, or turn off map interaction so the screen only shows a fixed location. onCreate builds
 * the toolbar and map, and the Google API client connects in onStart. In onConnected, location
 * following starts fused updates, and the first usable fix moves the selection once unless a
 * preset or earlier fix already set it. Every selection path ends in selectedLatLng, which
 * onSubmitClick reverse-geocodes into an address when a network is available before sending both
 * back with RESULT_OK.
 */
package com.obmeno.citizen.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.utils.NetworkUtils;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.sanand.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

public class SearchLocationActivity extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback {
    private GoogleMap googleMap;

    private TextView actionBarTitle;
    /**
     * The location that is returned on submit. Map taps, camera moves, the location button,
     * address search, the first location fix and the extras can each replace it.
     */
    private LatLng selectedLatLng;
    private FloatingActionButton locationFab;
    private SearchView searchView;
    private MenuItem searchMenuItem;
    /**
     * When true, the screen starts location updates after connecting; it is turned off when the
     * map is disabled.
     */
    private boolean followLocation = true;
    /**
     * Once set, location fixes no longer move the selection, though currentLatLng still follows
     * them.
     */
    private boolean locationInRange = false;
    private String address;
    /**
     * The last text in the search box, restored each time the search view expands; it starts as
     * the preset address.
     */
    private String searchQuery;
    private ImageView locationLine;
    private LinearLayout bottomLayout;

    /**
     * Latches true after the first fix or a preset location has placed the camera, so later fixes
     * don't pull the map away from the user's choice.
     */
    private boolean locationUpdated = false;
    /**
     * The latest device fix, used by the location button; it is null until the first update.
     */
    private LatLng currentLatLng;
    /**
     * False turns the screen read-only: no search menu, no location following, and map taps and
     * camera moves no longer change the selection.
     */
    private boolean mapEnabled = true;

    /**
     * Google API client.
     */
    private GoogleApiClient googleApiClient;
    /**
     * LocationRequest.
     */
    private LocationRequest locationRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            extras.containsKey("extra.location");
            //get selected location lat long
            if (extras.containsKey("extra.lat.long")) {
                selectedLatLng = extras.getParcelable("extra.lat.long");
            }

            //get address
            if (extras.containsKey("extra.address")) {
                address = extras.getString("extra.address");
                searchQuery = address;

            }

            if (extras.containsKey("extra.map.enable")) {
                mapEnabled = extras.getBoolean("extra.map.enable");
            }
        }

        setupToolbar();

        createLocationRequest();
        buildGoogleApiClient();
        // Records this screen with the app-wide tracker under the search-location title.
        UMApp.getInstance().trackScreen(getString(R.string.title_activity_search_location), this);
    }

    void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        actionBarTitle = (TextView) findViewById(R.id.tvActionBarTitle);
        locationFab = (FloatingActionButton) findViewById(R.id.fabLocation);
        // Jumps back to the device location and resets the title. Before the first fix
        // currentLatLng is null, which clears selectedLatLng, so submit then does nothing.
        locationFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToLatLng(currentLatLng, false);
                actionBarTitle.setText(getString(R.string.title_activity_search_location));
            }
        });

        locationLine = (ImageView) findViewById(R.id.ivLocationLine);
        bottomLayout = (LinearLayout) findViewById(R.id.llSearchBottom);
        setupTitle();
        // setupMap only asks for the map; googleMap is assigned later in onMapReady.
        setupMap();

        if (!mapEnabled) {
            followLocation = false;
            locationLine.setVisibility(View.GONE);
            locationFab.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            // googleMap is set only in onMapReady, so this branch runs only if the map has already
            // arrived; onMapReady also moves the camera to a preset location.
            if (googleMap != null) {
                moveToLatLng(selectedLatLng, false);
            }
        }
    }

    /**
     * Initialize and setup google map.
     */
    private void setupMap() {
        //setup map fragment
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives asynchronously through onMapReady, which installs the tap and camera
        // listeners.
        mapFragment.getMapAsync(this);
    }

    /**
     * Set Toolbar title
     */
    void setupTitle() {
        // set typeface
        Typeface typeface = UMApp.getInstance().getTypeface(3);
        actionBarTitle.setTypeface(typeface);

        //set title
        if (mapEnabled)
            actionBarTitle.setText(getString(R.string.title_activity_search_location));
        else
            actionBarTitle.setText(R.string.address);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // A read-only screen gets no search menu, so none of the listeners below are set up.
        if (!mapEnabled) {
            return super.onCreateOptionsMenu(menu);
        }

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_location, menu);


        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.white));
        searchEditText.setCursorVisible(true);
        // Sets the cursor drawable through TextView's private field by reflection. Any failure is
        // ignored and the default cursor stays.
        try {
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(searchEditText, R.drawable.cursor);
        } catch (Exception ignored) {
        }
        MenuItemCompat.setOnActionExpandListener(searchMenuItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        // Posting delays setQuery until the expanded view is ready, so the last
                        // query reappears without being submitted.
                        searchView.post(new Runnable() {
                            @Override
                            public void run() {
                                searchView.setQuery(searchQuery, false);
                            }
                        });
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        return true;
                    }
                });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Saves whatever the user typed so the next expand shows it again.
                searchQuery = searchView.getQuery().toString();
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                searchQuery = s;
                // The view is closed before the lookup so the map is visible; the quoted query
                // becomes the toolbar title.
                searchView.setIconified(true);
                Logger.info("onQueryTextSubmit " + s);
                searchMenuItem.collapseActionView();
                actionBarTitle.setText("\"" + s + "\"");
                searchLocation(searchQuery);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        return true;
    }

    public void onSubmitClick(View v) {
        // Nothing is returned until a location has been chosen.
        if (selectedLatLng == null) {
            return;
        } else if (!NetworkUtils.isNetworkAvailable()) {
            Intent intent = new Intent();
            intent.putExtra("extra.location", selectedLatLng);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            try {
                Geocoder geocoder;
                List<Address> addresses;
                geocoder = new Geocoder(this);

                // Asks for a single result and keeps its last address line. If the lookup finds
                // nothing or throws, address keeps its earlier value from the extras or a search,
                // and that value may describe a different point.
                addresses = geocoder.getFromLocation(selectedLatLng.latitude, selectedLatLng.longitude, 1);

                if (addresses != null && addresses.size() > 0) {
                    address = addresses.get(0).getAddressLine(addresses.get(0)
                            .getMaxAddressLineIndex());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent();
            if (null != address) {
                intent.putExtra("extra.address", address);
            }
            intent.putExtra("extra.location", selectedLatLng);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Forward-geocodes the query to one result, makes it the selection and address, then clears
     * the map and animates to zoom 18 with a single pin. A query with no match leaves the
     * selection and map unchanged, and errors are only printed.
     */
    void searchLocation(String searchText) {
        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = null;

            addresses = geocoder.getFromLocationName(searchText, 1);

            if (addresses != null && addresses.size() > 0) {
                String address = addresses.get(0).getAddressLine(addresses.get(0)
                        .getMaxAddressLineIndex());
                selectedLatLng = new LatLng(addresses.get(0).getLatitude(), addresses
                        .get(0).getLongitude());
                this.address = address;
                if (selectedLatLng != null) {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(selectedLatLng, 18);
                    googleMap.clear();
                    googleMap.animateCamera(cameraUpdate); //moving camera to particular location by changing zoom level
                    Marker marker = googleMap.addMarker(new MarkerOptions()
                            .position(selectedLatLng).title(address)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pin_obmeno)));
                    marker.setDraggable(false);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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

    @Override
    public void onBackPressed() {
        // Result code 0 is RESULT_CANCELED, with no data, so the caller can tell a back press from
        // a submit.
        setResult(0, null);
        finish();
    }

    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this) // this is android API client
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApiIfAvailable(LocationServices.API, new Scope[0])
                .build();
    }

    protected void startLocationUpdates() {
        // Callers must make sure the client is connected; onConnected and onResume both check this
        // before calling.
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, this.locationRequest, this);
    }

    /**
     * Create location request object.
     */
    private void createLocationRequest() {
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(5000L);
        locationRequest.setPriority(100);
        locationRequest.setFastestInterval(500L);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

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

    @Override
    protected void onStart() {
        super.onStart();
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        googleApiClient.disconnect();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Read-only screens never follow the device, so no updates start.
        if (followLocation) {
            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            // The last known fix centres the camera at zoom 18 only when no preset or earlier fix
            // has set it and the map is ready. It does not change selectedLatLng.
            if (mLastLocation != null && !locationUpdated && googleMap != null) {
                CameraUpdate cameraUpdate =
                        CameraUpdateFactory.newLatLngZoom
                                (new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), 18);
                googleMap.moveCamera(cameraUpdate);
            }
            startLocationUpdates();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            // currentLatLng follows every fix, even after the selection stops following.
            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

            Logger.debug("getLatitude " + location.getLatitude() + " getLongitude " + location
                    .getLongitude());

            if (!locationInRange) {
                // Once AppUtils.checkMockLocation returns true for a fix, locationInRange stays
                // true and later fixes no longer move the selection.
                if (AppUtils.checkMockLocation(this, location)) {
                    locationInRange = true;
                } else if (!locationUpdated) {

                    Logger.debug("onLocationChanged setLocation isLocationUpdated " + locationUpdated);
                    // Only the first accepted fix moves the selection; the latch below keeps later
                    // fixes from dragging the map away from the user's choice.
                    updateLocation(location);
                    locationUpdated = true;
                }
            }
        }
    }

    /**
     * isMove is true when the call comes from a camera change. In that case only the selection and
     * pin follow the map centre, because moving the camera again would fire the listener once
     * more. Otherwise the camera jumps to latLng.
     */
    private void moveToLatLng(LatLng latLng, boolean isMove) {
        if (!isMove && latLng != null) {
            // At zoom 9 or below the camera zooms in to 18; for example, from zoom 5 it moves in
            // to 18, while from zoom 14 it stays at 14 and only recentres.
            if (googleMap.getCameraPosition().zoom <= 9) {

                CameraUpdate cameraUpdate =
                        CameraUpdateFactory.newLatLngZoom(latLng, 18);
                googleMap.moveCamera(cameraUpdate);
            } else {
                CameraUpdate cameraUpdate =
                        CameraUpdateFactory.newLatLngZoom(latLng, googleMap.getCameraPosition().zoom);
                googleMap.moveCamera(cameraUpdate);
            }
        }
        // A null latLng still clears the selection, but the map and its old pin are left as they
        // are.
        selectedLatLng = latLng;
        if (selectedLatLng != null) {
            Logger.info("latlng " + selectedLatLng.latitude + " " + selectedLatLng.longitude + " " +
                    "isLocationUpdated " +
                    locationUpdated);
            // Clearing first keeps exactly one pin on the map, titled with the current address.
            googleMap.clear();
            Marker marker = googleMap.addMarker(new MarkerOptions()
                    .position(selectedLatLng).title(address)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pin_obmeno)));

            marker.setDraggable(false);
        }

    }

    private void updateLocation(Location location) {
        // Unlike moveToLatLng, this moves the camera with the same zoom rule but adds no pin; the
        // camera change listener then places it. Before the map is ready, only the selection is
        // stored.
        this.selectedLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (selectedLatLng != null && googleMap != null) {
            if (googleMap.getCameraPosition().zoom <= 9) {

                CameraUpdate cameraUpdate =
                        CameraUpdateFactory.newLatLngZoom(selectedLatLng, 18);
                googleMap.moveCamera(cameraUpdate);
            } else {
                CameraUpdate cameraUpdate =
                        CameraUpdateFactory.newLatLngZoom(selectedLatLng, googleMap.getCameraPosition().zoom);
                googleMap.moveCamera(cameraUpdate);
            }
        }
    }


    /**
     * Stop location update
     */
    protected void stopLocationUpdates() {
        // Removing updates from a client that is not connected would fail, hence the check.
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    /**
     * On pause stop location update
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopLocationUpdates();
    }

    /**
     * On resume start location updates
     */
    @Override
    protected void onResume() {
        super.onResume();
        // On first launch the client is not yet connected here, so onConnected starts the updates;
        // this path restarts them after a pause.
        if (googleApiClient.isConnected() && followLocation) {
            startLocationUpdates();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.googleMap = map;
        if (!mapEnabled) {
            // In read-only mode, the my-location layer is enabled only with a location
            // permission; the preset location is shown either way.
            if (!(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED)) {

                googleMap.setMyLocationEnabled(true);
            }
        }

        // A fix that arrived before the map was ready is applied now, at zoom 18.
        if (currentLatLng != null) {
            CameraUpdate cameraUpdate =
                    CameraUpdateFactory.newLatLngZoom(currentLatLng, 18);
            googleMap.moveCamera(cameraUpdate);
        }

        // Each camera move makes the new centre the selection, so panning the map is how the user
        // picks a point.
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (mapEnabled) {
                    LatLng latLng = new LatLng(cameraPosition.target.latitude, cameraPosition.target
                            .longitude);
                    Logger.debug("setOnCameraChangeListener setLocation isLocationUpdated " + locationUpdated);
                    moveToLatLng(latLng, true);
                }
            }
        });


        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

                if (mapEnabled) {
                    Logger.debug("setOnMapClickListener setLocation isLocationUpdated " + locationUpdated);
                    moveToLatLng(latLng, false);
                }
            }
        });


        // A preset location with a non-zero longitude sets the latch so the first fix won't
        // replace it, and the camera moves there at zoom 18.
        if (selectedLatLng != null && selectedLatLng.longitude != 0.0 && selectedLatLng.longitude != 0.0) {
            locationUpdated = true;
            CameraUpdate cameraUpdate =
                    CameraUpdateFactory.newLatLngZoom
                            (selectedLatLng, 18);
            googleMap.moveCamera(cameraUpdate);
        }
    }
}
