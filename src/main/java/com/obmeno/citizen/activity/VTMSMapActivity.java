/*
 * Shows a map centred on a vehicle's or a location's coordinates from the launching intent, and
 * moves a truck marker as GPS messages arrive over a WebSocket. onCreate reads the extras into
 * targetLocation, builds the location request and API client, opens the socket and asks for the
 * map. onMapReady then draws the route, centres the camera and adds the marker.
 * updateVehicleDisplay later animates that marker from its current position to each new
 * targetLocation. Socket messages change views only through runOnUiThread, and the fused-location
 * client is connected between onStart and onStop, storing the device position in currentLocation.
 */
package com.obmeno.citizen.activity;

import android.app.Dialog;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmeno.citizen.model.EtaChangedMessage;
import com.obmeno.citizen.model.GpsDataMessage;
import com.obmeno.citizen.model.VehicleInfo;
import com.obmeno.citizen.model.WardInfo;
import com.obmeno.citizen.model.VehicleInfo;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.citizen.view.TypefaceTextView;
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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;
import okhttp3.WebSocket;

/**
 * The activity is its own listener for the socket client, the Play services connection, fused
 * location updates and the async map load, so all of those callbacks share the fields below.
 */
public class VTMSMapActivity extends AppCompatActivity implements com.socket.client.SocketClient.Listener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        OnMapReadyCallback {

    private String titleText = "MAP";
    private TextView titleView;

    private GoogleApiClient apiClient;

    /**
     * Whether location updates are started once the API client connects.
     */
    private boolean locationUpdatesEnabled = true;

    private boolean locationRequested = false;

    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    private LocationRequest locationRequest;

    private GoogleMap map;

    private com.socket.client.SocketClient socketClient;

    private List<List<List<Double>>> routeSegments = new ArrayList<>();

    /**
     * Route points as [longitude, latitude] pairs: drawRoute reads index 1 as latitude and index 0
     * as longitude, so each inner list needs at least two values in that order.
     */
    private List<List<Double>> routePoints = new ArrayList<>();

    private VehicleInfo vehicleInfo = null;

    /**
     * Set when launched with a vehicle extra; it hides the ETA panel and subscribe button and
     * makes drawRoute draw nothing.
     */
    boolean hasVehicle = false;

    /**
     * Last reported distance as text, formatted into the km_per string by updateVehicleDisplay; it
     * reads "0" until the first gps_data message.
     */
    String distanceKm = "0";

    String vehicleId = "";

    /**
     * Where the marker should be: set from the intent extras and replaced by each gps_data
     * message; it stays null if no matching extra was found, and then addVehicleMarker adds
     * nothing.
     */
    private LatLng targetLocation = null;

    /**
     * Sent after the subscribe prefix string each time the socket opens; while empty, nothing is
     * sent for it.
     */
    private String subscribeTopic = "";

    private String etaTopic = "";

    /**
     * Heading from the last gps_data message; it only sets the marker's initial rotation in
     * addVehicleMarker, while animations compute their own bearing.
     */
    private float bearing = 0;

    private boolean trackingEnabled = false;

    /**
     * Created in addVehicleMarker once the map is ready; updateVehicleDisplay reads its position
     * as the start of each animation.
     */
    private Marker vehicleMarker;

    private RelativeLayout expectedTimeLayout;
    private TypefaceTextView expectedMessageView;

    private String trackingId = "";

    private boolean vehicleSelected = false;

    private Button subscribeButton;

    private String lastAlertText = "";

    private TypefaceTextView distanceText;

    private LatLng currentLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vtmsmap);

        distanceText = (TypefaceTextView) findViewById(R.id.txtkm);

        subscribeButton = (Button) findViewById((R.id.btnSubscribe));

        expectedTimeLayout = (RelativeLayout) findViewById(R.id.rel_expectedtime);
        expectedMessageView = (TypefaceTextView) findViewById(R.id.txtexpectedmessage);

        // A vehicle extra takes priority over a location extra, and the ward extra is only read
        // alongside a vehicle.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("extra.vehicle.info")) {
                this.vehicleInfo = (VehicleInfo) extras.get("extra.vehicle.info");
                hasVehicle = true;
                expectedTimeLayout.setVisibility(View.GONE);
                this.vehicleId = String.valueOf(vehicleInfo.getVehicleId());
                this.targetLocation = new LatLng(vehicleInfo.getLatitude(), vehicleInfo.getLongitude());
                subscribeButton.setVisibility(View.GONE);
                if (extras.containsKey("extra.ward.info")) {
                    this.wardInfo = (WardInfo) extras.get("extra.ward.info");
                }
            } else if (extras.containsKey("extra.location.info")) {
                // The location extra is read as VehicleInfo too, but only its coordinates are
                // used.
                this.locationInfo = (VehicleInfo) extras.get("extra.location.info");
                if (this.locationInfo != null) {
                    this.targetLocation = new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude());
                }
            }
        }

        // The location request must exist before the client connects in onStart and
        // startLocationUpdates uses it. The socket opens before the map is ready, so early
        // gps_data messages only update fields until updateVehicleDisplay finds map set.
        createLocationRequest();
        buildApiClient();

        connectSocket();

        setupActionBarAndMap();
    }

    @Override
    protected void onDestroy() {
        // A failure while disconnecting is only logged, so super.onDestroy still runs.
        try {
            if (socketClient != null) {
                socketClient.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private WardInfo wardInfo;
    private VehicleInfo locationInfo;

    private void connectSocket() {
        // Passing this as the listener routes the socket's open, message, closing and failure
        // events to the callbacks below.
        socketClient = new com.socket.client.SocketClient(this, "tracking-server.example", "80");
        socketClient.connect();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBarAndMap() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The platform title is hidden; the custom title view shows titleText instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        titleView.setText(titleText);

        // Get a handle to the Map Fragment
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // Loading is asynchronous: map stays null until onMapReady is called.
        mapFragment.getMapAsync(this);
    }

    /**
     * Builds a GoogleApiClient for the location services API.
     */
    protected synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApiIfAvailable(LocationServices.API, new Scope[0])
                .build();
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    protected void startLocationUpdates() {
        // Returns without requesting updates when neither fine nor coarse location permission is
        // granted; no permission is asked for here.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    /**
     * Sets up the location request: a 5 second interval, high accuracy
     * and a fastest interval of 500 ms.
     */
    private void createLocationRequest() {
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setFastestInterval(500L);
    }

    @Override
    public void onMapReady(GoogleMap _map) {
        // drawRoute and addVehicleMarker both use this map, so they can only run from here.
        this.map = _map;

        // Without either location permission, the my-location layer stays off but the route,
        // camera and marker are still set up.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.map.setMyLocationEnabled(true);
        }
        drawRoute();
        CameraUpdate locationCenterCam = CameraUpdateFactory.newLatLngZoom(targetLocation, 14.0f);
        this.map.animateCamera(locationCenterCam);
        // addVehicleMarker animates the camera to the same point again, once the marker is added.
        this.addVehicleMarker();
    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        if (locationUpdatesEnabled) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // The last known location is fetched but not stored; the device position only changes
            // through onLocationChanged.
            LocationServices.FusedLocationApi.getLastLocation(apiClient);

            startLocationUpdates();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here pairs with disconnect in onStop, so the client is only connected while
        // the activity is started.
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        apiClient.disconnect();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A resolvable failure starts the Play services resolution with request code 9000;
        // otherwise the matching error dialog is shown, if the library returns one.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            showPlayServicesError(result.getErrorCode());
        }
    }

    private void showPlayServicesError(int errorCode) {

        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
                this, 9000);
        if (errorDialog != null) {
            errorDialog.show();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
            Logger.log("getLatitude " + location.getLatitude() + " getLongitude " + location.getLongitude());
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // Topics are sent on every open, so a reopened socket is subscribed again; an empty topic
        // sends nothing.
        if (!subscribeTopic.isEmpty()) {
            socketClient.send(getString(R.string.subscribetopic) + subscribeTopic);
        }
        if (!etaTopic.isEmpty()) {
            socketClient.send(getString(R.string.etachangelocation) + etaTopic);
        }
        Log.d("SB-Socket", "onOpen():" + response.toString());
    }

    @Override
    public void onMessage(WebSocket webSocket, okio.ByteString bytes) {
        Log.d("SB-Socket", "onMessage1():" + bytes.toString());
    }

    @Override
    public void onMessage(WebSocket webSocket, final String text) {

        Log.d("SB-Socket", "onMessage2():" + text);
        // Only text containing ":7" is parsed. The message type is then chosen by substring, and
        // gps_data is tested first, so text containing both markers is handled as GPS data.
        if (text != null && !text.isEmpty() && text.contains(":7")) {
            com.google.gson.Gson gson = new com.google.gson.Gson();

            if (text.contains("gps_data")) {

                GpsDataMessage gpsDataMessage = gson.fromJson(text, GpsDataMessage.class);

                if (gpsDataMessage != null) {

                    // Distance, position and heading are stored before updateVehicleDisplay runs,
                    // because the animation uses targetLocation as its end point.
                    distanceKm = gpsDataMessage.getData().getGpsData().getDistance() + "";
                    targetLocation = new LatLng(gpsDataMessage.getData().getGpsData().getLatitude(),
                            gpsDataMessage.getData().getGpsData().getLongitude());
                    bearing = gpsDataMessage.getData().getGpsData().getBearing();
                    updateVehicleDisplay();
                }
            } else if (text.contains("alert:eta_changed")) {
                EtaChangedMessage etaChangedMessage = gson.fromJson(text, EtaChangedMessage.class);
                if (etaChangedMessage != null) {
                    // A passed ETA shows fixed text. Otherwise the expected time is parsed as
                    // yyyy-MM-dd HH:mm:ss and shown as 12-hour time in the default locale, e.g. a
                    // time part of 14:05:00 shows as 02:05 PM.
                    if (etaChangedMessage.getData().getEta().isPassed()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                expectedMessageView.setText("Vechicle Passed");
                            }
                        });
                    } else {
                        Date date = null;
                        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            date = inputFormat.parse(etaChangedMessage.getData().getEta().getExpectedTime());
                            System.out.println(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm a");
                        try {
                            // If parsing failed, date is null, formatting throws, and the catch
                            // logs it, so the previous ETA text stays on screen.
                            final String outputText = outputFormat.format(date);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    expectedMessageView.setText("" + outputText);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        Log.d("SB-Socket", "onClosing():" + reason);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // Each failure asks the client to reconnect; response may be null here, which only changes
        // the log text.
        Log.d("SB-Socket", "onFailure():" + response);
        if (socketClient != null) {
            socketClient.reconnect();
        }
    }

    private void updateVehicleDisplay() {
        // Posted to the UI thread because it is called from socket callbacks and touches views,
        // the marker and the map.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created inside the UI-thread runnable, so it is bound to the main looper and
                // every animation step also runs on the UI thread.
                final Handler handler = new Handler();
                final long startTime = SystemClock.uptimeMillis();
                final long duration = 3000;

                try {
                    // Messages that arrive before onMapReady return here, and the marker is later
                    // created at the latest targetLocation.
                    if (map == null) {
                        return;
                    }

                    distanceText.setText(String.format(getString(R.string.km_per), " " + distanceKm));

                    // start and end are captured once per message, so each new message starts its
                    // own animation from wherever the marker is at that moment.
                    final LatLng start = vehicleMarker.getPosition();
                    final LatLng end = targetLocation;

                    final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

                    // Rotation is set once per message from the great-circle bearing between start
                    // and end, not from the reported bearing.
                    vehicleMarker.setRotation((float) bearingBetween(start, end));

                    // The step reposts itself every 16 ms until t reaches 1 after 3000 ms, about
                    // 190 frames, moving the marker linearly. At 1500 ms elapsed t is 0.5 and the
                    // marker sits midway in both latitude and longitude.
                    handler.post(new Runnable() {
                        long elapsed;
                        float t;
                        float v;

                        @Override
                        public void run() {
                            elapsed = SystemClock.uptimeMillis() - startTime;
                            t = elapsed / ((float) duration);
                            v = interpolator.getInterpolation(t);

                            LatLng currentPosition = new LatLng(
                                    start.latitude * (1 - t) + end.latitude * t,
                                    start.longitude * (1 - t) + end.longitude * t);
                            vehicleMarker.setPosition(currentPosition);

                            // When the moving marker leaves the visible region, the camera
                            // recentres on it without changing the zoom.
                            if (!map.getProjection().getVisibleRegion().latLngBounds.contains(vehicleMarker.getPosition())) {
                                CameraUpdate locationCenterCam = CameraUpdateFactory.newLatLng(currentPosition);
                                map.animateCamera(locationCenterCam);
                            }

                            // Repeat till progress is complete.
                            if (t < 1) {
                                // Post again 16ms later.
                                handler.postDelayed(this, 16);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private double toRadians(double angleDegrees) {
        return angleDegrees * Math.PI / 180.0;
    }

    private double toDegrees(double angleRadians) {
        return angleRadians * 180.0 / Math.PI;
    }

    /**
     * Initial great-circle bearing in degrees, from -180 to 180, with 0 as north and 90 as east.
     * Along the equator heading east, y = sin(dLon) > 0 and x = 0, so atan2 gives 90; equal points
     * give 0.
     */
    private double bearingBetween(LatLng latLng1, LatLng latLng2) {
        double lat1 = toRadians(latLng1.latitude);
        double long1 = toRadians(latLng1.longitude);
        double lat2 = toRadians(latLng2.latitude);

        double dLon = toRadians(latLng2.longitude) - long1;

        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                * Math.cos(lat2) * Math.cos(dLon);

        return toDegrees(Math.atan2(y, x));
    }

    /**
     * Draw a route on the map.
     */
    private void drawRoute() {
        // Only launches without a vehicle draw a route; an empty routePoints still adds an empty
        // polyline.
        if (!hasVehicle) {
            if (routePoints != null && map != null) {
                ArrayList<LatLng> routePointsLatLongList = new ArrayList<>();
                for (int j = 0; j < routePoints.size(); j++) {
                    LatLng latLng = new LatLng(routePoints.get(j).get(1), routePoints.get(j).get(0));
                    routePointsLatLongList.add(latLng);
                }

                PolylineOptions lineOptions = new PolylineOptions();
                lineOptions.clickable(true);
                lineOptions.addAll(routePointsLatLongList);
                map.addPolyline(lineOptions).setWidth(4.0f);
            }
        }
    }

    private void addVehicleMarker() {
        if (targetLocation != null) {
            // Coordinates use five decimals in the default locale, e.g. 23.0225 shows as 23.02250,
            // and the decimal separator may differ by locale.
            String snippet = String.format(Locale.getDefault(),
                    "Lat: %1$.5f, Long: %2$.5f",
                    targetLocation.latitude,
                    targetLocation.longitude);

            // The title is vehicleId, which stays empty when the screen was launched with a
            // location extra.
            vehicleMarker = map.addMarker(new MarkerOptions()
                    .position(targetLocation)
                    .title(this.vehicleId)
                    .rotation(bearing)
                    .snippet(snippet)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.ic_iswm_truck)));
            Log.d("SB-Socket", targetLocation.toString());
            CameraUpdate locationCenterCam = CameraUpdateFactory.newLatLngZoom(targetLocation, 14.0f);
            map.animateCamera(locationCenterCam);
        }
    }
}
