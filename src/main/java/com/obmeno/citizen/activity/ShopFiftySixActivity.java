/*
 * Lists shops fetched by ShopListTask in a RecyclerView, with text filtering, a sort popup, and a
 * Google map that shows either one swiped shop or every shop in the filtered list. Both map paths
 * set showAllShops, and then selectedShop or clusterItems, before calling showMap. showMap
 * requests location permission on Android 6 and later and asks the map fragment for its map.
 * onMapReady then draws from those fields, so they must be set first. The two FrameLayouts switch
 * between list and map, and back or the home button returns from the map to the list. Opening a
 * shop starts the details screen for a result, and a RESULT_OK reply reloads the list.
 */
package com.obmeno.citizen.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obmeno.citizen.adapter.ShopAdapter;
import com.obmeno.citizen.model.Shop;
import com.obmeno.citizen.model.ShopListResponse;
import com.obmeno.citizen.helper.ShopSwipeCallback;
import com.obmeno.citizen.model.ClusterItemJob;
import com.obmeno.citizen.task.ShopListTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.utils.MapInfoWindowAdapter;
import com.obmeno.citizen.view.TypefaceEditText;
import com.obmeno.sanand.R;
import com.google.android.gms.common.ConnectionResult;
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
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class ShopFiftySixActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener, OnMapReadyCallback {
    /**
     * Only one of these is visible at a time; the map actions show the map and onBackPressed swaps
     * back to the list.
     */
    FrameLayout listContainer,mapContainer;
    /**
     * Outline drawn over the all-shops map, built once in onCreate before any map is shown.
     */
    ArrayList<LatLng> polygonPoints;
    private TextView titleView;
    private TextView downloadPdfView;
    private RecyclerView shopRecycler;
    private ShopAdapter shopAdapter;
    private TypefaceEditText filterEdit;
    private TextView sortView;
    private TextView mapRouteView;
    /**
     * Latest list task; its callback reads the result through this field, so each loadShops call
     * replaces it.
     */
    private ShopListTask shopListTask;
    private AppCompatImageView splashImage;

    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    private LocationRequest locationRequest;
    private GoogleApiClient apiClient;
    /**
     * Shop drawn in single-shop map mode; the swipe Map action sets it before showMap.
     */
    private Shop selectedShop;
    /**
     * Matched in onActivityResult to recognise the return from the details screen.
     */
    public int shopDetailsRequestCode = 1001;

    /**
     * Chooses the onMapReady branch: true draws every entry of clusterItems plus the polygon,
     * false draws only selectedShop.
     */
    private boolean showAllShops = false;
    /**
     * Markers for the all-shops map, cleared and rebuilt from the filtered list on each map-route
     * click.
     */
    private ArrayList<ClusterItemJob> clusterItems = new ArrayList<>();
    /**
     * Keeps the swipe helper and text watcher from being added again on every successful
     * loadShops.
     */
    private boolean listenersAttached = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dukan_fifty_six);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The splash image covers the screen at start and the delayed runnable below hides it
        // after 2000 ms; Glide loads it without disk caching.
        splashImage = (AppCompatImageView) findViewById(R.id.img_splash);
        splashImage.setVisibility(View.VISIBLE);
        RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(R.drawable.smart_city).diskCacheStrategy(DiskCacheStrategy.NONE);
        requestBuilder.into(splashImage);

        // The outline must exist before any map is drawn, because onMapReady adds it directly.
        initPolygonPoints();

        titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        listContainer = (FrameLayout) findViewById(R.id.fm_list);
        mapContainer = (FrameLayout) findViewById(R.id.mapContainer);
        downloadPdfView = (TextView) findViewById(R.id.download_pdf);
        downloadPdfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The PDF opens only when AppUtils.showNoInternetDialog returns false; a true
                // result ends the click here.
                if(isOnline())
                    return;

                Intent intent = new Intent(ShopFiftySixActivity.this,LoadURLActivity.class);
                intent.putExtra("url","https://storage.example/49403_1_compressed.pdf");
                // Forwards the current heading so the viewer shows the same title as this screen.
                intent.putExtra("title",titleView.getText().toString());
                startActivity(intent);
            }
        });

        Intent passedIntent = getIntent();
        // The title extra is optional; without it the layout's own text stays.
        if (passedIntent != null && passedIntent.hasExtra("title")) {
            titleView.setText(passedIntent.getStringExtra("title"));
        }

        downloadPdfView.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                splashImage.setVisibility(View.GONE);
            }
        },2000);

        filterEdit = (TypefaceEditText) findViewById(R.id.edt_shop_filter);
        sortView = (TextView) findViewById(R.id.img_sort);
        mapRouteView = (TextView) findViewById(R.id.map_route);

        mapRouteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter exists only after the first successful load, so the map stays closed
                // until then.
                if (shopAdapter == null)
                    return;
                showAllShops = true;
                clusterItems.clear();
                // Uses the filtered list, so the map shows what the text filter currently leaves.
                // A shop is skipped only when both coordinates are zero; for example (0, 75.88) is
                // still added.
                for(Shop shop : shopAdapter.getFilteredShops()) {
                    if(shop.getLatitude() != 0 || shop.getLongitude() != 0)
                        clusterItems.add(new ClusterItemJob(shop));
                }
                listContainer.setVisibility(View.GONE);
                mapContainer.setVisibility(View.VISIBLE);
                showMap();
            }
        });

        sortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(ShopFiftySixActivity.this, sortView);
                MenuInflater inflater = popup.getMenuInflater();

                inflater.inflate(R.menu.sort_popup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Maps the tapped item's title to a sort parameter by comparing it,
                        // ignoring case, with three string resources, giving rating_1, rating_2 or
                        // rating_3. Any other title yields an empty string.
                        String param = getString(R.string.overall_hygine).equalsIgnoreCase(item.getTitle().toString()) ? "rating_1" : getString(R.string.behavior_of_staff).equalsIgnoreCase(item.getTitle().toString()) ? "rating_2": getString(R.string.food_quality).equalsIgnoreCase(item.getTitle().toString()) ? "rating_3" : "";
                        // Each choice runs a new task, and on success that task installs a fresh
                        // adapter.
                        loadShops(param);
                        return true;
                    }
                });

                popup.show();
            }
        });

        shopRecycler = (RecyclerView) findViewById(R.id.recycler_shop);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        shopRecycler.setLayoutManager(layoutManager);
        shopRecycler.setItemAnimator(new DefaultItemAnimator());
        // loadShops turns null into an empty parameter, so the first load is unsorted.
        loadShops(null);
    }

    /**
     * Fixed outline for the all-shops map; the last point repeats the first so the ring closes.
     */
    private void initPolygonPoints() {
        polygonPoints = new ArrayList<LatLng>();

        polygonPoints.add(new LatLng(22.724434 ,75.883774));
        polygonPoints.add(new LatLng(22.7245113 ,75.8839632));
        polygonPoints.add(new LatLng(22.7246431 ,75.8844064));
        polygonPoints.add(new LatLng(22.7250451 ,75.8843696));
        polygonPoints.add(new LatLng(22.7252820 ,75.8844346));
        polygonPoints.add(new LatLng(22.7252801 ,75.8844539));
        polygonPoints.add(new LatLng(22.7249641 ,75.8847053));
        polygonPoints.add(new LatLng(22.7242182 ,75.8847998));
        polygonPoints.add(new LatLng(22.7240066 ,75.8848199));
        polygonPoints.add(new LatLng(22.7235817,75.8847187));
        polygonPoints.add(new LatLng(22.7237772,75.8846288));
        polygonPoints.add(new LatLng(22.7240425,75.8842601));
        polygonPoints.add(new LatLng(22.7242831,75.8842699));
        polygonPoints.add(new LatLng(22.724434 ,75.883774));
    }

    private void attachSwipeActions() {
        // addActions receives a row's view holder and appends a Map action to that row's swipe
        // menu.
        ShopSwipeCallback swipeCallback = new ShopSwipeCallback(ShopFiftySixActivity.this,shopRecycler) {
            @Override
            public void addActions(RecyclerView.ViewHolder viewHolder, List<ActionItem> extraActions) {
                extraActions.add(new ActionItem("Map", R.drawable.icon_map_pin_obmeno, Color.parseColor("#D566BB6A"), new ActionListener() {
                    @Override
                    public void onActionSelected(int position) {
                        showAllShops = false;
                        listContainer.setVisibility(View.GONE);
                        mapContainer.setVisibility(View.VISIBLE);
                        // The position is looked up in the filtered list, so it must index the
                        // same list the rows are built from.
                        selectedShop = shopAdapter.getFilteredShops().get(position);
                        showMap();
                    }
                }));
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(shopRecycler);
    }

    private void showMap() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This only starts the permission request; getMapAsync below runs either way, and
            // onMapReady builds the location client only if permission is already held.
            checkLocationPermission();
        }
        // Each call asks the fragment again, and the resulting onMapReady redraws everything from
        // the current mode fields.
        this.mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
        this.mapFragment.getMapAsync(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // apiClient stays null until onMapReady or a permission grant builds it, so there may be
        // nothing to unregister.
        if(apiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient,this);
        }
    }

    /**
     * Runs ShopListTask with the given sort parameter, turning null into an empty string, on the
     * thread pool. On success it builds a fresh ShopAdapter from the response; on failure it shows
     * a dialog.
     */
    private void loadShops(String filter) {
        shopListTask = new ShopListTask(ShopFiftySixActivity.this, filter == null ? "" : filter, getString(R.string.progress_fetch_shop_list), new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                if (success) {
                    ShopListResponse result = shopListTask.getResult();
                    // The same shop list is passed as both adapter arguments.
                    shopAdapter = new ShopAdapter(ShopFiftySixActivity.this, result.getShops(), result.getShops(), new ShopAdapter.ShopClickListener() {
                        @Override
                        public void onShopClicked(Shop shop) {
                            Intent intent = new Intent(ShopFiftySixActivity.this, ShopFiftySixDetailsActivity.class);
                            intent.putExtra("shop_details", shop);
                            // The request code lets onActivityResult reload the list when the
                            // details screen reports a change.
                            startActivityForResult(intent, shopDetailsRequestCode);
                        }
                    });
                    shopRecycler.setAdapter(shopAdapter);

                    // The watcher reads the shopAdapter field on each change, so attaching it once
                    // still filters whichever adapter the latest load installed.
                    if (!listenersAttached) {
                    listenersAttached = true;
                    attachSwipeActions();
                    filterEdit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            shopAdapter.getFilter().filter(s);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ShopFiftySixActivity.this);
                    builder.setCancelable(false);
                    // The result may be null on failure, so the plain Error text is the fallback
                    // message.
                    builder.setMessage(shopListTask.getResult() != null ? shopListTask.getResult().getMessage() : "Error")
                            .setPositiveButton(ShopFiftySixActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    builder.create().show();
                }
            }
        }, true, null);

        // From API 11 AsyncTask runs tasks one at a time by default; the thread pool executor lets
        // this load run alongside other tasks.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            shopListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            shopListTask.execute();
        }
    }

    protected boolean isOnline() {
        // Returns whatever AppUtils.showNoInternetDialog reports; the PDF click stops when this is
        // true.
        return AppUtils.showNoInternetDialog(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home goes through onBackPressed, so while the map is shown it returns to the
                // list instead of closing.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The details screen replies RESULT_OK after a successful rating submit; the reload uses
        // no sort parameter.
        if (requestCode == shopDetailsRequestCode && resultCode == RESULT_OK) {
            loadShops(null);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While the map is visible, back hides it and shows the list instead of leaving the
        // activity.
        if(mapContainer.getVisibility() == View.VISIBLE) {
            mapContainer.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
        }
        else {
            super.onBackPressed();
        }
    }

    public boolean checkLocationPermission(){
        // Returns true when fine location is already granted. Otherwise it requests it with code
        // 99, which onRequestPermissionsResult matches, and returns false. Both rationale branches
        // make the same request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},99);
            } else {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},99);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 99: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After a grant, the client is built only if none exists yet, and then the
                    // map's location layer is switched on.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        if (apiClient == null) {
                            buildApiClient();
                        }
                        googleMap.setMyLocationEnabled(true);
                    }
                } else {
                    Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs once the client connects and asks for updates every 1000 ms, with the fastest
        // interval set to the same value. requestLocationUpdates needs the fine location
        // permission, so the call is skipped without it.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(102);
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Each showMap leads here again, so earlier markers and the polygon are removed before
        // redrawing.
        this.googleMap.clear();
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);

        // Created only when the first item arrives, so it stays null when clusterItems is empty.
        // LatLngBounds.Builder.build fails with no points, which is why the camera fit below
        // checks for null.
        LatLngBounds.Builder builder = null;
        if(showAllShops) {
            for(ClusterItemJob item : clusterItems) {
                MarkerOptions options = new MarkerOptions()
                        .position(item.getPosition())
                        .title(item.getTitle())
                        .snippet(String.valueOf(item.getRating()))
                        .icon(BitmapDescriptorFactory.defaultMarker(240));
                MapInfoWindowAdapter infoWindowAdapter = new MapInfoWindowAdapter(this);
                this.googleMap.setInfoWindowAdapter(infoWindowAdapter);

                Marker marker = this.googleMap.addMarker(options);
                // The tag carries the item, so the info-window click can read its coordinates.
                marker.setTag(item);
                marker.showInfoWindow();
                if (builder == null)
                    builder = new LatLngBounds.Builder();
                builder.include(item.getPosition());
            }
            // The camera first jumps to the first item; the bounds animation further down then
            // fits all markers.
            if (!clusterItems.isEmpty())
                this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(clusterItems.get(0).getPosition()));
        }
        else {
            // This branch depends on selectedShop having been set by the swipe Map action.
            MarkerOptions options = new MarkerOptions()
                    .position(new LatLng(selectedShop.getLatitude(),selectedShop.getLongitude()))
                    .title(selectedShop.getName())
                    .snippet(String.valueOf(selectedShop.getRating()))
                    .icon(BitmapDescriptorFactory.defaultMarker(240));
            MapInfoWindowAdapter infoWindowAdapter = new MapInfoWindowAdapter(this);
            this.googleMap.setInfoWindowAdapter(infoWindowAdapter);

            Marker marker = this.googleMap.addMarker(options);
            marker.setTag(new ClusterItemJob(selectedShop));
            marker.showInfoWindow();

            this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(selectedShop.getLatitude(),selectedShop.getLongitude())));
            // Centres on the shop, then zooms to level 19 over 3000 ms.
            this.googleMap.animateCamera(CameraUpdateFactory.zoomTo(19), 3000, null);
        }

        if(showAllShops) {
            PolygonOptions options = new PolygonOptions()
                    .fillColor(ContextCompat.getColor(this, R.color.app_theme_color_transparent))
                    .addAll(polygonPoints)
                    .strokeColor(ContextCompat.getColor(this, R.color.app_theme_color))
                    .strokeWidth(5.0F)
                    .clickable(true);

            if (builder != null) {
                LatLngBounds bounds = builder.build();
                bounds.getCenter();
                // Fits the camera to every added marker.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 20, 20, 5);
                this.googleMap.animateCamera(cameraUpdate);
            }


            // The outline is added only in all-shops mode, after the markers.
            Polygon polygon = this.googleMap.addPolygon(options);
            polygon.setFillColor(ContextCompat.getColor(this, R.color.app_theme_color_transparent));
            polygon.setTag("alpha");
            // The my-location button is enabled only in all-shops mode.
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
        this.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Every marker's tag is a ClusterItemJob set in one of the branches above. Its
                // coordinates go into a navigation URI for the Google Maps app; for example, 22.72
                // and 75.88 give google.navigation:q=22.72,75.88.
                ClusterItemJob data = (ClusterItemJob)marker.getTag();
                Uri gmmIntentUri = Uri.parse("google.navigation:q="+data.getPosition().latitude+","+data.getPosition().longitude);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            }
        });

        // From Android 6 the client is built only when permission is already granted; earlier
        // versions grant permissions at install, so the client is built directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                buildApiClient();
                this.googleMap.setMyLocationEnabled(false);
            }
        } else {
            buildApiClient();
            this.googleMap.setMyLocationEnabled(false);
        }
    }

    /**
     * Disconnects any previous client before replacing it, so repeated onMapReady calls keep a
     * single connection. connect completes asynchronously and then leads to onConnected.
     */
    protected synchronized void buildApiClient() {
        if (apiClient != null)
            apiClient.disconnect();
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        this.apiClient.connect();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {

    }
}
