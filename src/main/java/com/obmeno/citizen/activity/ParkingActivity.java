/*
 * Shows parking spots fetched from a server as a list, with a toggle to a map of coloured markers,
 * and lets the user search for a place to reload spots near it. onCreate builds the views and
 * starts the first load, while the map arrives later through onMapReady, which finishes the marker
 * setup. Each load replaces the contents of the shared parkings list, which both the list adapter
 * and addMarkers read. markerToParking links each drawn marker back to its spot for the info
 * window and for navigation. Tapping a row opens a details dialog, and both that dialog and a
 * marker's info window hand the spot's coordinates to the navigation app.
 */
package com.obmeno.citizen.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.adapter.MarkerInfoWindowAdapter;
import com.obmeno.citizen.adapter.ParkingAdapter;
import com.obmeno.citizen.model.ParkingSpot;
import com.obmeno.citizen.task.ApiRequestTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.sanand.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ParkingActivity extends AppCompatActivity implements OnMapReadyCallback {

    private String title;

    private SwipeRefreshLayout swipeRefresh;
    private TextView actionBarTitle, noParkingView;
    private Menu menu;
    private GoogleMap googleMap;
    private FrameLayout mapContainer, listContainer;
    private ListView parkingList;
    private ParkingAdapter listAdapter;
    private MarkerInfoWindowAdapter infoWindowAdapter;
    /**
     * Search centre sent with every load; both stay 0.0 until a place is picked from the search,
     * so the first request sends "0.0" for each.
     */
    private double latitude, longitude;
    /**
     * Shared by the search launch in onOptionsItemSelected and the check in onActivityResult, so
     * only autocomplete results trigger a reload.
     */
    private int placeRequestCode = 10;
    /**
     * The same instance is handed to the adapter, so it must be changed in place with clear and
     * addAll rather than reassigned, or the list would stop showing new data.
     */
    private List<ParkingSpot> parkings = new ArrayList<>();

    /**
     * Filled by addMarkers and read by the info window adapter and the info window click handler
     * to find the spot behind a marker.
     */
    private HashMap<Marker, ParkingSpot> markerToParking = new HashMap<Marker, ParkingSpot>();

    /**
     * True while the list is hidden and the map is shown; it decides the toggle direction and
     * whether a finished load redraws the markers.
     */
    private boolean mapVisible = false;

    /**
     * Kept in a field so the dialog's own buttons can dismiss it; reassigned each time a details
     * dialog opens.
     */
    private AlertDialog parkingInfoDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title");
        }

        setupViews();

        UMApp.getInstance().trackScreen(title, this);
    }

    /**
     * Finds views and wires listeners before the first load, because loadParkingList uses
     * swipeRefresh and the result handler uses listAdapter; the map is requested last and set up
     * later.
     */
    void setupViews() {

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        actionBarTitle = (TextView) findViewById(R.id.tvActionBarTitle);
        noParkingView = (TextView) findViewById(R.id.tvNoParking);
        noParkingView.setVisibility(View.GONE);

        mapContainer = (FrameLayout) findViewById(R.id.flMapContainer);
        listContainer = (FrameLayout) findViewById(R.id.flListContainer);

        parkingList = (ListView) findViewById(R.id.lvParking);

        listAdapter = new ParkingAdapter(this, parkings);
        parkingList.setAdapter(listAdapter);
        parkingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes parkings directly because the adapter is built on that same
                // list.
                showParkingInfo(parkings.get(position));
            }
        });

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.refreshColor);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The helper returns true when offline, so a pull reloads only with a connection
                // and otherwise just stops the spinner.
                if (!isNetworkAvailable())
                    loadParkingList();
                else
                    swipeRefresh.setRefreshing(false);
            }
        });

        updateTitle();

        loadParkingList();

        initMap();
    }

    /**
     * Runs twice: with no map yet, it asks the fragment for one and returns; onMapReady then
     * stores the map and calls back in, and this second pass installs the info window adapter and
     * the click listeners. The adapter must exist before any marker click, because the click
     * handler reads its window height.
     */
    private void initMap() {
        if (googleMap == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
            return;
        }
        infoWindowAdapter = new MarkerInfoWindowAdapter(this.markerToParking);
        googleMap.setInfoWindowAdapter(infoWindowAdapter);

        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                try {
                    ParkingSpot parking = markerToParking.get(marker);
                    // The google.navigation scheme opens directions to the spot; if no app handles
                    // it, startActivity throws and the catch shows a message instead.
                    Intent navIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("google.navigation:q=" + parking.getLatitude() + "," + parking.getLongitude() + ""));
                    startActivity(navIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    AlertDialog.Builder builder = new AlertDialog.Builder(ParkingActivity.this);
                    builder.setMessage("Google Map Application not found");
                    builder.create().show();
                }
            }
        });


        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                try {
                    marker.showInfoWindow();
                    // Shift the camera so the info window above the marker fits on screen
                    Projection proj = googleMap.getProjection();
                    Point markerPoint = proj.toScreenLocation(marker.getPosition());
                    // Scales the upward shift by camera tilt: a flat camera (tilt 0) gives 1, so
                    // for a 200 px window the target point moves up 100 px; at tilt 45 the factor
                    // is 0.5 and the shift is 50 px.
                    float zoomLevel = (90 - googleMap.getCameraPosition().tilt) / 90;
                    markerPoint.y = (int) (markerPoint.y - zoomLevel
                            * (infoWindowAdapter.getWindowHeight() / 2));

                    LatLng infoWindowPoint = proj.fromScreenLocation(markerPoint);
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(
                            infoWindowPoint), null);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError ex) {
                    System.gc();
                }
                // Returning true consumes the click, so the map's default centring does not
                // override the animated move above.
                return true;
            }
        });

    }

    /**
     * Toggles between the list and the map; the menu calls it with a null view. Showing the list
     * fades it in and slides it back over 500 ms. Hiding it slides it down by its own height while
     * fading it out, then sets it GONE when the animation ends. Markers are redrawn each time the
     * map is shown so they match the current list.
     */
    public void onShowMapClick(View view) {

        if (mapVisible) {
            mapVisible = false;
            listContainer.setVisibility(View.VISIBLE);
            // Start transparent so the fade-in always runs from 0, even after the hide animation
            // left the view GONE.
            listContainer.setAlpha(0.0f);
            listContainer.animate()
                    .translationY(0)
                    .alpha(1.0f)
                    .setDuration(500)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            listContainer.setVisibility(View.VISIBLE);
                        }
                    });
            MenuItem item = menu.findItem(R.id.action_map);
            if (item != null) {
                item.setIcon(R.drawable.ic_menu_map);
            }
        } else {
            listContainer.animate()
                    .translationY(listContainer.getHeight())
                    .alpha(0.0f)
                    .setDuration(500)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            listContainer.setVisibility(View.GONE);
                        }
                    });

            // The icon shows the mode a tap switches to: the list icon while the map is visible,
            // and the map icon otherwise.
            MenuItem item = menu.findItem(R.id.action_map);
            if (item != null) {
                item.setIcon(R.drawable.ic_menu_list_white);
            }

            addMarkers();
            mapVisible = true;
        }
    }

    /**
     * Does nothing until the map is ready. It clears the map, then for each spot with both
     * coordinates non-empty it parses them, adds the point to the bounds and places a marker
     * titled with the address. After the loop, the camera is fitted to those bounds with 3 px
     * padding.
     */
    private void addMarkers() {
        if (googleMap != null) {
            googleMap.clear();

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (ParkingSpot parking : parkings) {
                if (!parking.getLatitude().equals("") && !parking.getLongitude().equals("")) {
                    LatLng latlng = new LatLng(
                            Double.parseDouble(parking.getLatitude()),
                            Double.parseDouble(parking.getLongitude()));
                    builder.include(latlng);

                    BitmapDescriptor icon = null;
                    // The icon depends on the vacancy fields after removing "--": both empty gives
                    // parking_y, both filled gives parking_g, only two-wheeler gives par_sc, and
                    // only four-wheeler gives park_car. For example, two-wheeler "--" with
                    // four-wheeler "12" fails the first three tests and gets park_car.
                    if ((parking.getTwoWheelerVacant().replace("--", "").equals("") && parking.getFourWheelerVacant().replace("--", "").equals("")))
                        icon = BitmapDescriptorFactory.fromResource(
                                R.drawable.parking_y);
                    else if (!parking.getTwoWheelerVacant().replace("--", "").equals("") && !parking.getFourWheelerVacant().replace("--", "").equals(""))
                        icon = BitmapDescriptorFactory.fromResource(
                                R.drawable.parking_g);
                    else if (!parking.getTwoWheelerVacant().replace("--", "").equals(""))
                        icon = BitmapDescriptorFactory.fromResource(
                                R.drawable.par_sc);
                    else if (!parking.getFourWheelerVacant().replace("--", "").equals(""))
                        icon = BitmapDescriptorFactory.fromResource(
                                R.drawable.park_car);
                    else
                        icon = BitmapDescriptorFactory.fromResource(
                                R.drawable.parking_r);

                    try {
                        Marker marker = googleMap
                                .addMarker(new MarkerOptions()
                                        .position(latlng)
                                        .title(parking.getAddress())
                                        .icon(icon));
                        // Record the marker so later taps and info window clicks can find this
                        // spot.
                        markerToParking.put(marker, parking);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (parkings != null && parkings.size() > 0) {
                LatLngBounds bounds = builder.build();
                googleMap
                        .moveCamera(CameraUpdateFactory
                                .newLatLngBounds(bounds, 3));
            }
        }
    }

    /**
     * Applies the app's typeface 3 to the custom title view; title is null when the intent carried
     * no extras.
     */
    void updateTitle() {
        Typeface typeface = UMApp.getInstance().getTypeface(3);
        actionBarTitle.setTypeface(typeface);

        actionBarTitle.setText(title);
    }

    // Returns true when there is no connection
    protected boolean isNetworkAvailable() {
        return AppUtils.showNoInternetDialog(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_parkinig, menu);

        // Kept so onShowMapClick can swap the map and list icon.
        this.menu = menu;

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the place search are handled; a cancelled search matches neither
        // branch and leaves the list as it is.
        if (requestCode == placeRequestCode) {
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                Logger.debug("Place: " + place.getName());
                // The search asked for LAT_LNG, so the place carries coordinates, which become the
                // new search centre before the reload.
                latitude = place.getLatLng().latitude;
                longitude = place.getLatLng().longitude;

                loadParkingList();
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Logger.debug(Autocomplete.getStatusFromIntent(data).getStatusMessage());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_map:
                onShowMapClick(null);
                return true;
            case R.id.action_search:
                // LAT_LNG must be requested because onActivityResult reads the place's
                // coordinates.
                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);
                // Opens an overlay autocomplete limited to region results and biased toward a
                // fixed rectangle; the choice comes back through onActivityResult under
                // placeRequestCode.
                Intent intent = new Autocomplete.IntentBuilder(
                        AutocompleteActivityMode.OVERLAY, fields)
                        .setTypeFilter(TypeFilter.REGIONS)
                        .setLocationBias(RectangularBounds.newInstance(
                                new LatLng(28.38, 77),
                                new LatLng(28.79, 77.5)))
                        .build(this);
                startActivityForResult(intent, placeRequestCode);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches spots for the current latitude and longitude on a thread-pool task. When the helper
     * reports no connection, it only stops a running spinner and returns, leaving the list
     * unchanged.
     */
    void loadParkingList() {
        if (isNetworkAvailable()) {
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            return;
        }

        // Posted to the view's queue so the spinner starts after the current UI work, which also
        // covers the call made during onCreate.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });

        final ApiRequestTask task = new ApiRequestTask(ParkingActivity.this, "Please wait..\nLoading Parking List", false);
        task.setResultListener(new TaskCallbacks.ResultListener() {

            @Override
            public void onResult(boolean status, boolean loadMore) {
                // Stop the spinner first so it ends whether the load succeeded or failed.
                swipeRefresh.setRefreshing(false);

                if (status) {
                    // Replace in place so the adapter, which holds this list, sees the new rows
                    // after notifyDataSetChanged.
                    parkings.clear();
                    parkings.addAll(task.getResponse().getParkings());
                    listAdapter.notifyDataSetChanged();

                    // Markers are redrawn now only if the map is showing; otherwise onShowMapClick
                    // draws them when the map is opened.
                    if (mapVisible) {
                        addMarkers();
                    }

                } else {

                    // No dialog once the activity is finishing, because it would have no window to
                    // attach to.
                    if (isFinishing()) {
                        return;
                    }

                    String message = task.getResponse().getMessage();

                    // This exact server text, ignoring case and outer spaces, is swapped for a
                    // friendlier one; any other message, including null, is shown unchanged.
                    if (message != null
                            && message.trim().toLowerCase().equals("sorry, could not connect to server")) {
                        message = "Sorry, No parking information availabel right now!";
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            ParkingActivity.this);
                    // Not cancelable, so the user must press OK, whose handler adds nothing beyond
                    // the default dismiss.
                    builder.setCancelable(false);
                    builder.setMessage(message)
                            .setPositiveButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                    builder.create().show();
                }
            }
        });

        // The doubles become strings by concatenation; for example, 23.5 is sent as "23.5".
        task.setLatitude(latitude + "");
        task.setLongitude(longitude + "");

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds a cancelable details dialog from a custom layout. Empty totals and fares are shown as
     * "0", while vacancy values are shown exactly as received, so "--" appears as "--".
     */
    void showParkingInfo(final ParkingSpot parking) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);

        View view = getLayoutInflater().inflate(R.layout.dialog_parking_info, null);

        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        Button btnShowRoute = (Button) view.findViewById(R.id.btnShowRoute);

        btnCancel.setTypeface(UMApp.getInstance().getTypeface(3));
        btnShowRoute.setTypeface(UMApp.getInstance().getTypeface(3));

        TextView tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        TextView tv2WHTotal = (TextView) view.findViewById(R.id.tv2WHTotal);
        TextView tv2WHVacant = (TextView) view.findViewById(R.id.tv2WHVacant);
        TextView tv2WHFare = (TextView) view.findViewById(R.id.tv2WHFare);
        TextView tv4WHTotal = (TextView) view.findViewById(R.id.tv4WHTotal);
        TextView tv4WHVacant = (TextView) view.findViewById(R.id.tv4WHVacant);
        TextView tv4WHFare = (TextView) view.findViewById(R.id.tv4WHFare);

        tvAddress.setText(parking.getAddress());
        tv2WHTotal.setText(parking.getTwoWheelerTotal().equals("") ? "0" : parking.getTwoWheelerTotal());
        tv4WHTotal.setText(parking.getFourWheelerTotal().equals("") ? "0" : parking.getFourWheelerTotal());

        tv2WHVacant.setText(parking.getTwoWheelerVacant());
        tv4WHVacant.setText(parking.getFourWheelerVacant());

        tv2WHFare.setText(parking.getTwoWheelerFare().equals("") ? "0" : parking.getTwoWheelerFare());
        tv4WHFare.setText(parking.getFourWheelerFare().equals("") ? "0" : parking.getFourWheelerFare());

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the field set below, which is assigned before show(), so it is set by the
                // time a button can be tapped.
                parkingInfoDialog.dismiss();
            }
        });

        btnShowRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss first so the dialog is gone whether navigation starts or the error
                // message appears.
                parkingInfoDialog.dismiss();
                try {
                    Intent navIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("google.navigation:q=" + parking.getLatitude() + "," + parking.getLongitude() + ""));
                    startActivity(navIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    AlertDialog.Builder builder = new AlertDialog.Builder(ParkingActivity.this);
                    builder.setMessage("Google Map Application not found");
                    builder.create().show();
                }

            }
        });

        builder.setView(view);

        parkingInfoDialog = builder.create();
        parkingInfoDialog.show();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Store the map before calling initMap so that initMap takes its second, setup branch.
        googleMap = map;
        initMap();
    }
}
