/*
 * Displays a collection area as a shaded polygon on a Google map with a truck marker, adds a route
 * line outside vehicle mode, and keeps the marker moving from live socket messages. onCreate
 * copies the intent extras into fields such as the polygon ring, colors, topics, distance, start
 * position and times, and those fields drive everything after. The socket's onOpen sends the two
 * topic subscriptions, onMapReady draws from the fields, and onMessage overwrites distanceKm,
 * vehicleLatLng and the ETA text before animating. The subscribe button either subscribes the
 * chosen location through SubscribeTask or unsubscribes routeMainId through ItemLookupTask,
 * flipping isSubscribed and the button label on success.
 */
package com.obmeno.citizen.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.api.response.IswmVehicleResponse.VehicleInfo;
import com.obmeno.citizen.api.response.IswmLocationResponse;
import com.obmeno.citizen.api.response.IswmLocationResponse.GeocodeResult.LaneInfo;
import com.obmeno.citizen.model.EtaChangedMessage;
import com.obmeno.citizen.model.GpsDataMessage;
import com.obmeno.citizen.model.PolygonResponse;
import com.obmeno.citizen.api.response.IswmRouteResponse;
import com.obmeno.citizen.model.SubmitResponse;
import com.obmeno.citizen.model.SubscribeResponse;
import com.obmeno.citizen.model.ISWMWardList;
import com.obmeno.citizen.task.ItemLookupTask;
import com.obmeno.citizen.task.SubscribeTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.utils.DialogUtils;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.citizen.view.TypefaceEditText;
import com.obmeno.citizen.view.TypefaceTextView;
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
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.socket.client.SocketClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;
import okhttp3.WebSocket;
import okio.ByteString;

/**
 * Acts as its own listener for the tracking socket, the Play Services client, fused location
 * updates and map readiness, so every callback below reads and writes the same fields.
 */
public class ISWMMapActivity extends AppCompatActivity implements SocketClient.Listener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        OnMapReadyCallback {

    /**
     * Text placed in the layout's own toolbar title view; the toolbar's built-in title is switched
     * off.
     */
    private String title = "MAP";

    private GoogleMap googleMap;
    private TextView titleView;
    private Marker vehicleMarker;
    /**
     * Latest device position recorded by onLocationChanged.
     */
    private LatLng lastLocation;
    /**
     * Checked in onConnected; when false, no location updates are requested after the client
     * connects.
     */
    private boolean requestLocationUpdates = true;

    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private boolean isMapLoaded = false;
    /**
     * Chooses the branch of onSubscribeClick: true asks to unsubscribe routeMainId, false opens
     * the subscribe dialog. Set from the extra.unsubscribe extra and flipped by the two task
     * callbacks on success.
     */
    private boolean isSubscribed = false;
    private TypefaceTextView expectedMessageView;
    private TypefaceTextView kmTextView;
    private Button subscribeButton;
    /**
     * Id given to ItemLookupTask when unsubscribing; filled from extra.route.mainId or from a
     * successful subscribe response, and empty otherwise.
     */
    private String routeMainId = "";
    /**
     * Address line for chosenLocation shown in the subscribe dialog; stays empty when geocoding
     * finds nothing or throws.
     */
    private String locationName = "";

    /**
     * Set only from extra.chosen.location; subscribeRoute reads its latitude and longitude, so
     * subscribing needs that extra.
     */
    private LatLng chosenLocation;
    private PolygonResponse polygonResponse;

    /**
     * Rotation in degrees for the marker when it is first created; later moves rotate the marker
     * by calculateBearing between the old and new positions instead.
     */
    private float vehicleBearing = 0;
    private boolean isLocationConnected = false;
    /**
     * Polygon rings, each a list of [longitude, latitude] pairs. onMapReady draws the first ring
     * and needs it to have at least one point, because the camera starts on its first vertex.
     */
    private List<List<List<Double>>> polygonCoords = new ArrayList<List<List<Double>>>();
    /**
     * Route line points in [longitude, latitude] order, drawn by drawRouteLine outside vehicle
     * mode; the default empty list draws an empty line.
     */
    private List<List<Double>> routeCoords = new ArrayList<List<Double>>();

    private IswmLocationResponse locationResponse;
    private IswmRouteResponse routeResponse;


    /**
     * Stop id sent with a subscription; taken from the location response's first component or the
     * route response's first route, whichever onCreate reads last.
     */
    private int stopId;

    private VehicleInfo vehicleInfo = null;
    /**
     * Target position of the truck: the starting point from the extras, then each gps_data
     * message. While null, no marker is created.
     */
    private LatLng vehicleLatLng = null;
    /**
     * Topic subscribed when the socket opens; an empty value skips that subscription.
     */
    private String subscribeTopic = "";
    /**
     * Stop item id as text for ETA change messages; it stays empty in vehicle mode, so no ETA
     * subscription is sent there.
     */
    private String etaTopic = "";

    private SocketClient socketClient;

    /**
     * Shared by subscribeRoute and unsubscribeRoute; each replaces it, and its task callback
     * dismisses it before handling the result.
     */
    ProgressDialog progressDialog;

    ItemLookupTask unsubscribeTask;
    SubscribeTask subscribeTask;

    /**
     * Polygon colors as strings for Color.parseColor, with an alpha prefix added to fillColor in
     * onCreate. They stay null when the extras supply no colors; parsing then throws and
     * onMapReady catches it.
     */
    private String fillColor, borderColor;
    private RelativeLayout expectedTimeLayout;

    private ISWMWardList.DataBean wardData;
    /**
     * True when launched with extra.vehicle.info: it hides the ETA panel and the subscribe button
     * and suppresses the route line.
     */
    boolean isVehicleMode = false;
    /**
     * Distance text shown in kmTextView through the km_per format string; replaced by each
     * gps_data message.
     */
    String distanceKm = "0";
    /**
     * Marker title: the vehicle name from whichever extra is read last.
     */
    String markerTitle = "";


    /**
     * Extras are read in a fixed order, and later blocks overwrite fields written by earlier ones;
     * the route extra comes after the vehicle/location branch, so its values win when both are
     * present. Each nested get(0) assumes that list has at least one element. The setup calls at
     * the end run after the fields are filled, because the socket, location client and map
     * callbacks read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iswmmap);

        kmTextView = (TypefaceTextView) findViewById(R.id.txtkm);
        subscribeButton = (Button) findViewById(R.id.btnSubscribe);
         expectedTimeLayout = (RelativeLayout) findViewById(R.id.rel_expectedtime);
        expectedMessageView = (TypefaceTextView) findViewById(R.id.txtexpectedmessage);
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            if (bundle.containsKey("extra.polygon")) {
                polygonResponse = (PolygonResponse) bundle.getSerializable("extra.polygon");
                // Keeps only the first ring of the polygon's coordinates, wrapped as a one-element
                // list.
                polygonCoords = Collections.singletonList(polygonResponse.getCoordinates().get(0));
            }

             // Vehicle mode takes its values from the first point of the vehicle's first segment.
             // With no segments or no points, distance stays "0", no position is set and no marker
             // appears.
             if (bundle.containsKey("extra.vehicle.info")) {
                vehicleInfo = (VehicleInfo) bundle.get("extra.vehicle.info");
                isVehicleMode = true;

                 expectedTimeLayout.setVisibility(View.GONE);

                 markerTitle = vehicleInfo.getName();
                 if (vehicleInfo.getSegments().size() >0){
                     if (vehicleInfo.getSegments().get(0).getPoints().size() >0){
                         distanceKm =vehicleInfo.getSegments().get(0).getPoints().get(0).getDistance()+"";
                         vehicleLatLng = new LatLng(vehicleInfo.getSegments().get(0).getPoints().get(0).getLatitude(), vehicleInfo.getSegments().get(0).getPoints().get(0).getLongitude());
                         vehicleBearing =vehicleInfo.getSegments().get(0).getPoints().get(0).getBearing();
                         subscribeTopic =vehicleInfo.getSegments().get(0).getTopic();

                     }
                 }

                // The subscribe button is hidden in vehicle mode, so the subscribe flow cannot
                // start from this screen.
                subscribeButton.setVisibility(View.GONE);

                 // Ward colors apply only in vehicle mode, because this extra is read inside that
                 // branch.
                 if (bundle.containsKey("extra.ward.info")){
                     wardData = (ISWMWardList.DataBean) bundle.get("extra.ward.info");
                     fillColor = wardData.getGeometry().getGeometry_fill_color();
                     // Inserts an alpha byte after the hash: #FF0000 becomes #50FF0000, which
                     // Color.parseColor reads as ARGB with alpha 0x50, about 31% opaque. A color
                     // that already has alpha becomes too long to parse, and onMapReady catches
                     // that failure.
                     fillColor = fillColor.replace("#","#50");
                     borderColor = wardData.getGeometry().getGeometry_border_color();
                 }
            }else if(bundle.containsKey("extra.location.info")) {
                 // Location mode reads everything from the first result: its first component, that
                 // component's first vehicle, segment and point, and its first item. The border
                 // uses the same color as the fill but without the added alpha.
                 locationResponse = (IswmLocationResponse) bundle.get("extra.location.info");
                 if (null != locationResponse){
                     stopId =locationResponse.getResults().get(0).getComponents().get(0).getId();
                     fillColor = locationResponse.getResults().get(0).getStyle().getColor();
                     fillColor = fillColor.replace("#","#50");
                     borderColor = locationResponse.getResults().get(0).getStyle().getColor();

                     routeCoords = locationResponse.getResults().get(0).getComponents().get(0).getGeometry().getFeature().getLine().getCoordinates();

                     isVehicleMode = false;

                     markerTitle = locationResponse.getResults().get(0).getComponents().get(0).getVehicles().get(0).getName();

                     subscribeTopic = locationResponse.getResults().get(0).getComponents().get(0).getVehicles().get(0).getSegments().get(0).getTopic();
                     distanceKm = locationResponse.getResults().get(0).getComponents().get(0).getVehicles().get(0).getSegments().get(0).getPoints().get(0).getDistance()+"";
                     vehicleLatLng = new LatLng(locationResponse.getResults().get(0).getComponents().get(0).getVehicles().get(0).getSegments().get(0).getPoints().get(0).getLatitude(), locationResponse.getResults().get(0).getComponents().get(0).getVehicles().get(0).getSegments().get(0).getPoints().get(0).getLongitude());
                     vehicleBearing =locationResponse.getResults().get(0).getComponents().get(0).getVehicles().get(0).getSegments().get(0).getPoints().get(0).getBearing();
                     // The ETA topic is the first item's id as text, so 42 becomes "42".
                     etaTopic = locationResponse.getResults().get(0).getComponents().get(0).getItems().get(0).getId()+"";

                     if (!locationResponse.getResults().get(0).getLaneInfo().isPassed()) { // not passed yet: show the expected time
                         String dt = locationResponse.getResults().get(0).getLaneInfo().getExpectedTime();
                         // Timestamps are parsed as yyyy-MM-dd HH:mm:ss and shown as 12-hour time,
                         // so a time of 14:05:00 is shown as 02:05 PM, with the AM/PM text
                         // following the default locale. If parsing fails, d stays null, format
                         // throws, the catch swallows it and the view keeps its layout text.
                         SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                         Date d = null;
                         try {
                             d = sdf.parse(dt);
                             System.out.println(d);
                         } catch (ParseException e) {
                             e.printStackTrace();
                         }

                         SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm a");
                         try {
                             String expectedformattedTime = sdf2.format(d);
                             expectedMessageView.setText(expectedformattedTime + "");
                         } catch (Exception e) {
                             e.printStackTrace();
                         }
                     }
                     else { // already passed: show the passing time
                         // Same conversion as the expected-time branch, but the passing time is
                         // prefixed with "Vehicle Passed at ".
                         String dt = locationResponse.getResults().get(0).getLaneInfo().getPassedTime();
                         SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                         Date d = null;
                         try {
                             d = sdf.parse(dt);
                             System.out.println(d);
                         } catch (ParseException e) {
                             e.printStackTrace();
                         }

                         SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm a");
                         try {
                            String expectedformattedTime = sdf2.format(d);
                             expectedMessageView.setText("Vehicle Passed at " +expectedformattedTime );
                         } catch (Exception e) {
                             e.printStackTrace();
                         }
                     }

                 }

             }

            // The extra is "longitude,latitude", so "72.5,23.0" becomes LatLng(23.0, 72.5). The
            // name lookup runs at once on this thread, so the subscribe dialog can show the name
            // later.
            if (bundle.containsKey("extra.chosen.location")) {
                String latLng = bundle.getString("extra.chosen.location");
                String[] locationSplits = latLng.split(",");
                chosenLocation = new LatLng(Double.parseDouble(locationSplits[1]),Double.parseDouble(locationSplits[0]));
                resolveLocationName();
            }
            // Route mode is read after the vehicle/location branch, so its values replace any set
            // there. Colors come from the first route's first component and the line from that
            // route's geometry.
            if (bundle.containsKey("extra.route.info.location")) {
                routeResponse = (IswmRouteResponse) bundle.get("extra.route.info.location");


                if (null != routeResponse){
                    stopId =routeResponse.getRoutes().get(0).getId();
                    fillColor = routeResponse.getRoutes().get(0).getComponents().get(0).getStyle().getColor();
                    fillColor = fillColor.replace("#","#50");
                    borderColor = routeResponse.getRoutes().get(0).getComponents().get(0).getStyle().getColor();
                    routeCoords = routeResponse.getRoutes().get(0).getGeometry().getFeature().getLine().getCoordinates();
                    isVehicleMode = false;
                    markerTitle = routeResponse.getRoutes().get(0).getVehicles().get(0).getName();
                    subscribeTopic = routeResponse.getRoutes().get(0).getVehicles().get(0).getSegments().get(0).getTopic();
                    etaTopic = routeResponse.getRoutes().get(0).getItems().get(0).getId()+"";
                    distanceKm = routeResponse.getRoutes().get(0).getVehicles().get(0).getSegments().get(0).getPoints().get(0).getDistance()+"";
                    vehicleLatLng = new LatLng(routeResponse.getRoutes().get(0).getVehicles().get(0).getSegments().get(0).getPoints().get(0).getLatitude(), routeResponse.getRoutes().get(0).getVehicles().get(0).getSegments().get(0).getPoints().get(0).getLongitude());
                    vehicleBearing =routeResponse.getRoutes().get(0).getVehicles().get(0).getSegments().get(0).getPoints().get(0).getBearing();
                }


                // Lane timing for route mode is read only inside this block. It fills the same ETA
                // text, following the same formatting rules as location mode.
                if (bundle.containsKey("extra.lane")) {

                      LaneInfo laneInfo = (LaneInfo) bundle.get("extra.lane");
                    if (!laneInfo.isPassed()) { // not passed yet: show the expected time
                        String dt = laneInfo.getExpectedTime();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date d = null;
                        try {
                            d = sdf.parse(dt);
                            System.out.println(d);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm a");
                        try {
                            String expectedformattedTime = sdf2.format(d);
                            expectedMessageView.setText(expectedformattedTime + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else { // already passed: show the passing time
                        String dt = laneInfo.getPassedTime();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date d = null;
                        try {
                            d = sdf.parse(dt);
                            System.out.println(d);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm a");
                        try {
                            String expectedformattedTime = sdf2.format(d);
                            expectedMessageView.setText("Vehicle Passed at " +expectedformattedTime );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }


            }


            // The key's presence switches the button label to the unsubscribe text, and its
            // boolean value becomes isSubscribed.
            if (bundle.containsKey("extra.unsubscribe")) {
                isSubscribed = bundle.getBoolean("extra.unsubscribe");
                subscribeButton.setText(getString(R.string.unsubscribe));
            }
            if (bundle.containsKey("extra.route.mainId")) {
                routeMainId = bundle.getString("extra.route.mainId");
            }

            // Shows the initial distance; in vehicle mode with no point this is "0".
            updateKmText();

        }
        // The location request is built before the client exists, because onConnected starts
        // updates with it.
        createLocationRequest();
        buildApiClient();
        // Connected after the topic fields are filled, because onOpen subscribes with them.
        connectSocket();
        // The map is requested last; onMapReady draws from polygonCoords, the colors, routeCoords
        // and vehicleLatLng set above.
        setupToolbarAndMap();

    }

    private void updateKmText() {
        try {
            // The km_per string is filled with a leading space plus distanceKm, so "2.5" is passed
            // as " 2.5". Any formatting exception is dropped and the old text stays.
            kmTextView.setText(String.format(getString(R.string.km_per), " "+distanceKm));
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        // Closing the socket stops further messages reaching this finished activity; a failure
        // while closing is only logged.
        try {
            if (socketClient != null) {
                socketClient.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void connectSocket(){
        // The activity is registered as the listener, so open, message, closing and failure events
        // arrive in the methods below.
        socketClient = new SocketClient(this, "tracking.example", "80");
        socketClient.connect();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Configures the toolbar and loads the map asynchronously
     */
    private void setupToolbarAndMap() {
        // Configure and set the title
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the layout's tvActionBarTitle view shows the title
        // text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        titleView.setText(title);

        // Get the map fragment for async map loading
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // Set the activity as the callback when the map is ready
        mapFragment.getMapAsync(this);
    }

    /**
     * Build a new Google Play Services client
     */
    protected synchronized void buildApiClient() {
        // addApiIfAvailable adds location services only when they are available on the device;
        // this activity receives both the connection callbacks and the failures.
        googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApiIfAvailable(LocationServices.API).build();
    }

    /**
     * Once a location connection is established start requesting location updates
     *
     * @see #onConnected(android.os.Bundle)
     */
    protected void startLocationUpdates() {
        // With neither fine nor coarse location granted this returns without requesting anything,
        // and no permission prompt is shown.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Updates go to onLocationChanged until the client disconnects in onStop.
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    /**
     * Setup the Location Request Params
     * @see #startLocationUpdates()
     */
    private void createLocationRequest() {
        locationRequest = LocationRequest.create();
        // Asks for a position about every 5 s at high accuracy, and accepts delivery as often as
        // every 0.5 s.
        locationRequest.setInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setFastestInterval(500L);
    }

    /***
     * Map is initialized here
     * callback method for OnMapReadyCallback
     * @param map the loaded map
     */
    @Override
    public void onMapReady(GoogleMap map) {
        // Callback called when Map is loaded
        googleMap = map;

        // setMyLocationEnabled needs a location permission. Without one, the my-location layer
        // stays off but the polygon, route line and vehicle marker are still drawn.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.googleMap.setMyLocationEnabled(true);
        }
        // Builds the area polygon from the first ring. Each pair is [longitude, latitude], so
        // index 1 becomes the latitude: [72.5, 23.0] gives LatLng(23.0, 72.5).
        PolygonOptions polyline = new PolygonOptions();
        polyline.clickable(true);

        ArrayList<LatLng> sydney = new ArrayList<LatLng>();
        for (int i =0; i<polygonCoords.get(0).size();i++){
            sydney.add(new LatLng(polygonCoords.get(0).get(i).get(1),polygonCoords.get(0).get(i).get(0)));
        }
        Polygon boxData = googleMap.addPolygon(polyline.addAll(sydney));



        // Steps run in order, so a bad fillColor leaves the stroke width set but both colors at
        // the map defaults, while a bad borderColor leaves only the stroke color at its default.
        try {
            boxData.setStrokeWidth(10);
            boxData.setFillColor(Color.parseColor(fillColor));
            boxData.setStrokeColor(Color.parseColor(borderColor));
        } catch (Exception e) {
            e.printStackTrace();
        }

        boxData.setTag("alpha");
        drawRouteLine();
        // The camera first centres on the polygon's first vertex at zoom 14. updateVehicleMarker
        // then recentres on the vehicle when its position is known, so the vehicle view wins.
        CameraUpdate boxBound = CameraUpdateFactory.newLatLngZoom(sydney.get(0), 14);
        googleMap.moveCamera(boxBound);
        updateVehicleMarker();

    }

    /**
     * Called from onMessage. Everything runs inside runOnUiThread, and the Handler created there
     * posts frames on the main thread. It glides the existing marker from its current position to
     * vehicleLatLng over 3000 ms, one frame about every 16 ms, roughly 188 frames. If the marker
     * does not exist yet, getPosition throws and the catch drops this update. A new message during
     * a glide starts another glide from wherever the marker is at that moment.
     */
    private void startVehicleAnimation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (googleMap == null) {
                        return;
                    }
                    kmTextView.setText( String.format(getString(R.string.km_per), " "+distanceKm));

                    final LatLng start = vehicleMarker.getPosition();
                    final LatLng end = vehicleLatLng;
                    final Handler handler = new Handler();
                    final long startTime = SystemClock.uptimeMillis();
                    final long duration = 3000;

                    AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

                    // The marker is turned once to face the direction of travel from start to end,
                    // rather than using the bearing from the message.
                    double getBearing = calculateBearing(start, end);
                    vehicleMarker.setRotation((float) getBearing);

                    handler.post(new Runnable() {
                        long elapsed;
                        float t;
                        float v;

                        @Override
                        public void run() {
                            // t is the fraction of the 3000 ms that has elapsed, so 1500 ms gives
                            // t = 0.5 and puts the marker halfway between start and end.
                            elapsed = SystemClock.uptimeMillis() - startTime;
                            t = elapsed / (float) duration;

                            v = interpolator.getInterpolation(t);

                            // linear step between the old and the new position
                            double currentLat = (end.latitude * t) + (start.latitude * (1 - t));
                            double currentLng = (end.longitude * t) + (start.longitude * (1 - t));
                            LatLng newPos = new LatLng(currentLat, currentLng);
                            vehicleMarker.setPosition(newPos);

                            // The camera moves only when the marker leaves the visible area, so
                            // the view jumps to follow it rather than panning every frame.
                            if (!googleMap.getProjection().getVisibleRegion().latLngBounds.contains(vehicleMarker.getPosition())) {
                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(newPos);
                                googleMap.moveCamera(cameraUpdate);
                            }

                            // Frames are rescheduled until t reaches 1, so the last frame runs at
                            // or just past 3000 ms.
                            if (t < 1) {
                                handler.postDelayed(this, 16);
                            }
                        }
                    });
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * Degree and radian helpers used by calculateBearing.
     */
    private double toRadians(double degrees) {
        return degrees * Math.PI / 180;
    }

    private double toDegrees(double radians) {
        return radians * 180 / Math.PI;
    }

    /**
     * Initial great-circle bearing from start to end, in degrees from -180 to 180, with 0 as north
     * and 90 as east. From (0, 0) to (0, 1), longDiff is 1 degree, x = 0 and y > 0, so atan2
     * returns 90, due east. Identical points give atan2(0, 0) = 0, so the marker points north.
     */
    private double calculateBearing(LatLng startPos, LatLng endPos){
        double startLatitude  = toRadians(startPos.latitude);
        double startLongitude = toRadians(startPos.longitude);
        double endLatitude    = toRadians(endPos.latitude);
        double endLongitude   = toRadians(endPos.longitude);
        double longDiff       = endLongitude-startLongitude;


        double y = Math.sin(longDiff)*Math.cos(endLatitude);
        double x = Math.cos(startLatitude) * Math.sin(endLatitude) - Math.sin(startLatitude) * Math.cos(endLatitude) * Math.cos(longDiff);
        return toDegrees(Math.atan2(y, x));
    }

    /**
     * Draws the route line on the map
     */
    private void drawRouteLine() {
        // Vehicle mode has no route line. Otherwise every coordinate pair is converted from
        // [longitude, latitude] to LatLng. The method needs googleMap, and its only caller is
        // onMapReady.
        if (!isVehicleMode) {
            if (routeCoords != null && googleMap != null) {
                PolylineOptions polyline = new PolylineOptions();
                polyline.clickable(true);
                ArrayList<LatLng> sydney = new ArrayList<LatLng>();
                for (int i = 0; i < this.routeCoords.size(); i++) {
                    sydney.add(new LatLng(routeCoords.get(i).get(1), routeCoords.get(i).get(0)));
                }

                Polyline polylineData = googleMap.addPolyline(polyline.addAll(sydney));
                // Width is in screen pixels, narrower than the polygon's 10-pixel border.
                polylineData.setWidth(4f);
            }
        }
    }

    private void updateVehicleMarker() {
        // Without a known vehicle position no marker is created and vehicleMarker stays null.
        if (vehicleLatLng != null) {
            // The snippet shows coordinates to five decimals in the default locale, so some
            // locales print a comma as the decimal separator.
            String desc = String.format(Locale.getDefault(), "Lat: %1$.5f, Long: %2$.5f",
                    vehicleLatLng.latitude, vehicleLatLng.longitude);
            // Adds a new marker and keeps its reference for the animation; onMapReady is the
            // caller.
            vehicleMarker = googleMap.addMarker(
                    new MarkerOptions()
                            .position(vehicleLatLng)
                            .title(markerTitle)
                            .rotation(vehicleBearing)
                            .snippet(desc)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_iswm_truck)));
            Log.d("SB-Socket", vehicleLatLng.toString());
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(vehicleLatLng, 14);
            googleMap.moveCamera(cameraUpdate);
        }
    }

    // GPS & location connection callbacks ---------------------------------------------------


    @Override
    public void onConnected(Bundle connectionHint) {
        // Once the client connects, updates start only if a location permission is already
        // granted.
        if (requestLocationUpdates) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
                return;
            }
            LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            startLocationUpdates();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here and disconnecting in onStop limits location requests to the time the
        // activity is visible; onConnected fires after each connect.
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        googleApiClient.disconnect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                // 9000 is the request code passed for the resolution screen.
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
        else {
            // Errors that have no resolution go to the Play Services error dialog.
            showPlayServicesError(connectionResult.getErrorCode());
        }
    }
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Shows play services error dialog
     * @param errorCode the play services error code
     */
    private void showPlayServicesError(int errorCode) {
        // The returned dialog may be null, in which case nothing is shown.
        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this,
                9000);
        if (errorDialog != null) {
            errorDialog.show();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            // Only stores and logs the position; the map's my-location layer draws the device
            // position separately.
            lastLocation = new LatLng(location.getLatitude(), location.getLongitude());
            Logger.log("getLatitude "+ location.getLatitude() + " getLongitude "+ location.getLongitude());
        }
    }

    // Web Socket Open -----
    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // Each non-empty topic is sent as a string resource prefix followed by the topic text.
        if (!subscribeTopic.isEmpty()) {
            socketClient.send(getString(R.string.subscribetopic) + subscribeTopic);
        }

        if (!etaTopic.isEmpty()) {
            socketClient.send(getString(R.string.etachangelocation) + etaTopic);
        }
        Log.d("SB-Socket", "onOpen():" + response.toString());
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        // Socket callbacks can arrive off the main thread, so UI changes below go through
        // runOnUiThread or startVehicleAnimation.
        Log.d("SB-Socket","onMessage2():"+text.toString());


        // Only texts containing ":7" are parsed. The message type is then chosen by substring,
        // with gps_data checked first, so a text containing both markers is handled as GPS data.
        if (null != text && !text.isEmpty() && text.contains(":7")) {

            Gson gson = new Gson();

            if (text.contains("gps_data")) {

                // The whole text is parsed into the message class. Its distance, position and
                // bearing replace the current fields before the marker glides to the new position.
                GpsDataMessage gpsDataMessage = gson.fromJson(text, GpsDataMessage.class);

                if (null != gpsDataMessage) {
                    distanceKm = gpsDataMessage.getData().getGpsData().getDistance()+"";
                    vehicleLatLng = new LatLng(gpsDataMessage.getData().getGpsData().getLatitude(), gpsDataMessage.getData().getGpsData().getLongitude());
                    vehicleBearing =gpsDataMessage.getData().getGpsData().getBearing();
                    startVehicleAnimation();
                }

            } else if (text.contains("alert:eta_changed")) {
                // A passed ETA replaces the text with a fixed passed message. Otherwise the
                // expected time is reformatted to 12-hour time, so 09:30:00 becomes 09:30 AM. A
                // parse failure leaves d null, format throws, and the view keeps its previous
                // text.
                EtaChangedMessage etaChangedMessage = gson.fromJson(text, EtaChangedMessage.class);
                if (etaChangedMessage != null){

                    if (etaChangedMessage.getData().getEta().isPassed() == true){

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                expectedMessageView.setText("Vechicle Passed");
                            }
                        });
                    }else {

                        Date d = null;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            d = sdf.parse(etaChangedMessage.getData().getEta().getExpectedTime());
                            System.out.println(d);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm a");
                        try {
                            final String expectedformattedTime = sdf2.format(d);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    expectedMessageView.setText(expectedformattedTime + "");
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
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        Log.d("SB-Socket","onMessage1():"+bytes.toString());
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        // Closing is only logged; no reconnect is attempted here.
        Log.d("SB-Socket","onClosing():"+reason.toString());
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // On failure the same client reconnects; response can be null here and is logged as such.
        Log.d("SB-Socket","onFailure():"+response);
        if (socketClient != null) {
            socketClient.reconnect();
        }
    }


    /**
     * Wired as the button's click handler. When subscribed it asks for confirmation before
     * unsubscribing; otherwise it opens a dialog showing locationName with a field for the route
     * name.
     */
    public void onSubscribeClick(View  view ){
        if (isSubscribed){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.alert_unsubscribe))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            unsubscribeRoute();
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();

        }
        else {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_iswm_subscribe);
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            TypefaceTextView textView =  (TypefaceTextView) dialog.findViewById(R.id.tvLocationName);
            TypefaceEditText routeName =  (TypefaceEditText) dialog.findViewById(R.id.edRouteName);
            textView.setText(locationName);
            Button cancel =  (Button) dialog.findViewById(R.id.btnCancel);
            Button submit =  (Button) dialog.findViewById(R.id.btnSubscribe);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                      // A blank or whitespace-only name shows a snackbar and keeps the dialog
                      // open; a valid name is passed on untrimmed.
                      if (routeName.getText().toString().trim().isEmpty()) {
                        showSnackbar("Please enter route name.");
                    } else {
                        dialog.dismiss();
                        subscribeRoute(routeName.getText().toString());
                    }
                }
            });
            dialog.show();

        }
    }

    /**
     * Returns without a request when AppUtils.showNoInternetDialog returns true. Otherwise a
     * non-cancelable progress dialog covers the screen while ItemLookupTask runs on the thread
     * pool with itemId set to routeMainId.
     */
    private void unsubscribeRoute(){
        if (AppUtils.showNoInternetDialog(ISWMMapActivity.this)) {
            return;
        }
        progressDialog = new ProgressDialog(ISWMMapActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_unsubscribe_route));
        progressDialog.show();

        unsubscribeTask = new ItemLookupTask(ISWMMapActivity.this,
                new TaskCallbacks.ResultListener() {
                    @Override
                    public void onResult(boolean success, boolean isCancelled) {
                        // The progress dialog is dismissed first, even for a cancelled task, so
                        // the screen is never left blocked by it.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (isCancelled) {
                            return;
                        }
                        SubmitResponse unSubscribeResponse = unsubscribeTask.getResult();
                        if (success && unsubscribeTask.getResult() != null) {
                            subscribeButton.setText(getString(R.string.subscribe));
                            isSubscribed =false;

                            DialogUtils.showAlert(unsubscribeTask.getResult().getMessage(), UMApp.getInstance().getString(R.string.ok), null, ISWMMapActivity.this); } else if (unSubscribeResponse != null
                                    && unSubscribeResponse.getError() != null) {
                            if (unSubscribeResponse.getError().getCode() == 104) {
                                String url = unSubscribeResponse.getError()
                                        .getMessage();
                                if (!url.startsWith("http://")
                                        && !url.startsWith("https://")) {
                                    url = "http://" + url;
                                }
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(url));
                                startActivity(intent);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ISWMMapActivity.this);
                                builder.setCancelable(false);
                                builder.setMessage(unSubscribeResponse.getError().getMessage())
                                        .setPositiveButton(ISWMMapActivity.this.getString(R.string.ok), null);
                                builder.create().show();
                            }

                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ISWMMapActivity.this);
                            builder.setCancelable(false);
                            builder.setMessage(getString(R.string.error_unknown))
                                    .setPositiveButton(ISWMMapActivity.this.getString(R.string.ok), null);
                            builder.create().show();
                        }
                    }
                }, getString(R.string.progress_unsubscribe_route), false);
        // itemId is set after construction and before execution; routeMainId is empty when no
        // subscription was recorded.
        unsubscribeTask.itemId = String.valueOf(routeMainId);
        unsubscribeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reverse-geocodes chosenLocation to one address and keeps that address's last line.
     * Geocoder's lookup blocks, and it is called from onCreate. No result or any exception leaves
     * locationName empty.
     */
    void resolveLocationName() {
        try {
            Geocoder geocoder = new Geocoder(this);
            List<Address> list = geocoder.getFromLocation(
                    chosenLocation.latitude, chosenLocation.longitude, 1);
            if (list != null && list.size() > 0) {
                Address address = list.get(0);
                locationName = address.getAddressLine(address.getMaxAddressLineIndex());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The snackbar attaches to the window's root view and stays for Snackbar.LENGTH_LONG.
     */
    private void showSnackbar(String message) {
        // Shows a snackbar with the given message
        Snackbar.make(getWindow().getDecorView().getRootView(), message,
                Snackbar.LENGTH_LONG).show();
    }

    /**
     * Sends the chosen location, stopId and route name through SubscribeTask, after the same
     * connectivity check and progress dialog as unsubscribeRoute. It needs chosenLocation, which
     * only extra.chosen.location sets.
     */
    private void subscribeRoute(String routeName) {
        if (AppUtils.showNoInternetDialog(this)) {
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_subscribe_route));
        progressDialog.show();

        subscribeTask = new SubscribeTask(this, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean isCancelled) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (isCancelled) {
                    return;
                }
                SubscribeResponse subscribeResponse = subscribeTask.getResult();
                if (success && subscribeTask.getResult() != null) {
                    // The new routeMainId is what a later unsubscribe sends, so it is stored
                    // together with the state flip.
                    routeMainId = subscribeResponse.getRouteMainId();
                    isSubscribed = true;
                    subscribeButton.setText(getString(R.string.unsubscribe));
                    DialogUtils.showAlert(subscribeTask.getResult().getMessage(), UMApp.getInstance().getString(R.string.ok), null, ISWMMapActivity.this); } else if (subscribeResponse != null && subscribeResponse.getError() != null) {
                    // Error handling matches unsubscribeRoute: code 104 opens the message as an
                    // address, other errors show their message, and a missing response shows the
                    // generic error.
                    if (subscribeResponse.getError().getCode() == 104) {
                        String url = subscribeResponse.getError()
                                .getMessage();
                        if (!url.startsWith("http://")
                                && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(intent);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ISWMMapActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage(subscribeResponse.getError().getMessage())
                                .setPositiveButton(ISWMMapActivity.this.getString(R.string.ok), null);
                        builder.create().show();
                    }

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ISWMMapActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.error_unknown))
                            .setPositiveButton(ISWMMapActivity.this.getString(R.string.ok), null);
                    builder.create().show();
                }

            }
        }, getString(R.string.progress_subscribe_route), false);
        // Coordinates and stopId are sent as decimal text, so stopId 17 becomes "17".
        subscribeTask.setLatitude(String.valueOf(chosenLocation.latitude));
        subscribeTask.setLongitude(String.valueOf(chosenLocation.longitude));
        subscribeTask.setStopId(String.valueOf(stopId));
        subscribeTask.setRouteName(routeName);
        subscribeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}
