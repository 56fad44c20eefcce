/*
 * Lets the user pick a zone, then a ward, then a vehicle from three linked spinners, each list
 * loaded by a background task, and then opens ISWMMapActivity with the chosen ward's polygon and
 * vehicle data. It can also turn a place picked through Places autocomplete, or the device's
 * latest fused-location fix, into area details and open the same map screen. Selection flows
 * through onItemSelected: a zone choice resets the lower spinners and fetches wards, a ward choice
 * fetches vehicles, and a vehicle choice fetches its track. The loaded lists, the selected beans
 * and vehicleTrackResponse are shared state that validateSelection checks before onTrackVehicle
 * opens the map. The location client connects in onStart and disconnects in onStop, and while
 * connected it keeps currentLatLng up to date.
 */
package com.obmeno.citizen.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.obmeno.citizen.api.response.IswmVehicleResponse;
import com.obmeno.citizen.api.response.IswmLocationResponse;
import com.obmeno.citizen.task.DetailLoadTask;
import com.obmeno.citizen.task.LookupTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.task.VehiclesTask;
import com.obmeno.citizen.task.WardsTask;
import com.obmeno.citizen.task.ZonesTask;
import com.obmeno.citizen.model.ISWMVehiclesList;
import com.obmeno.citizen.model.ISWMWardList;
import com.obmeno.citizen.model.ISWMZoneList;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.sanand.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the item listener for all three spinners, as the connection callbacks for the Google API
 * client and as the fused-location listener, so each of those callbacks arrives on this one
 * instance.
 */
public class ISWMActivity extends AppCompatActivity implements Spinner.OnItemSelectedListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Log tag used when the autocomplete screen returns an error status.
     */
    private String tag = ISWMActivity.class.getSimpleName();
    private String title;
    private Spinner zoneSpinner, wardSpinner, vehicleSpinner;
    private ArrayAdapter<ISWMZoneList.DataBean> zoneAdapter;
    private ArrayAdapter<ISWMWardList.DataBean> wardAdapter;
    private ArrayAdapter<ISWMVehiclesList.DataBean> vehicleAdapter;
    private TextView actionBarTitle;
    private ISWMZoneList zoneList;
    private ISWMWardList wardList;
    private ISWMVehiclesList vehicleList;
    /**
     * Holds the last non-cancelled result of a vehicle track fetch. It is cleared whenever the
     * ward or vehicle choice changes or the vehicle spinner is reset, and validateSelection treats
     * a non-null value as a chosen vehicle.
     */
    private IswmVehicleResponse vehicleTrackResponse;
    private IswmLocationResponse locationInfo;
    private ISWMZoneList.DataBean selectedZone;
    private ISWMWardList.DataBean selectedWard;
    private ISWMVehiclesList.DataBean selectedVehicle;
    /**
     * Ids sent to the tasks as strings, built by concatenating the bean's numeric id onto an empty
     * string.
     */
    private String zoneId, wardId, vehicleId;
    /**
     * One dialog field is shared by every fetch; each fetch replaces it, and each callback
     * dismisses whatever dialog the field holds when it runs.
     */
    private ProgressDialog progressDialog;
    /**
     * Tasks are kept in fields so that their anonymous callbacks can read the loaded result back
     * from the same task instance.
     */
    ZonesTask zoneTask;
    WardsTask wardTask;
    VehiclesTask vehicleTask;
    LookupTask vehicleTrackTask;
    DetailLoadTask locationTask;

    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    /**
     * Gates the location work in onConnected; nothing in this class sets it to false.
     */
    private boolean locationEnabled = true;
    /**
     * Stays null until the first location update arrives, and onSelectCurrentLocation does nothing
     * while it is null.
     */
    private LatLng currentLatLng;
    private LatLng pickedLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iswm);
        Bundle bundle = getIntent().getExtras();
        // Title stays null when the activity is started without extras.
        if (bundle != null) title = bundle.getString("title");

        // The request is built before the client, and the client connects only in onStart, which
        // runs after onCreate, so locationRequest is ready when onConnected asks for updates.
        createLocationRequest();
        buildGoogleApiClient();
        setupToolbar();
    }

    /**
     * Also binds the three spinners, fills them with placeholder-only adapters and starts the zone
     * fetch, so every later step depends on this running once from onCreate.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBarTitle = findViewById(R.id.tvActionBarTitle);
        actionBarTitle.setText(title);
        zoneSpinner = findViewById(R.id.spzone);
        wardSpinner = findViewById(R.id.spward);
        vehicleSpinner = findViewById(R.id.spvehicle);
        // Placeholders are set before any network check, so the spinners are never empty even when
        // offline.
        resetZoneSpinner();
        // When AppUtils.showNoInternetDialog returns true the zone fetch is skipped; fetchZones
        // repeats the same check itself.
        if (hasNoNetwork()) return;
        fetchZones();
    }

    /**
     * Resets all three spinners to a single placeholder entry with id 0. The listener is detached
     * first and is reattached only by a successful fetch, so a placeholder-only spinner never
     * triggers onItemSelected.
     */
    private void resetZoneSpinner() {
        zoneSpinner.setOnItemSelectedListener(null);
        ISWMZoneList.DataBean dataBean = new ISWMZoneList.DataBean();
        dataBean.setId(0);
        dataBean.setRegion_name("Select Zone");
        List<ISWMZoneList.DataBean> data = new ArrayList<>();
        data.add(0, dataBean);
        zoneAdapter = new ArrayAdapter<>(ISWMActivity.this, R.layout.item_spinner_dropdown, R.id.tv_item, data);
        zoneAdapter.setDropDownViewResource(R.layout.item_spinner);
        zoneSpinner.setAdapter(zoneAdapter);
        resetWardSpinner();
        resetVehicleSpinner();
    }

    /**
     * Clears vehicleTrackResponse along with the list, so validateSelection reports a missing
     * vehicle until a new track is loaded.
     */
    private void resetVehicleSpinner() {
        vehicleTrackResponse = null;
        vehicleSpinner.setOnItemSelectedListener(null);
        ISWMVehiclesList.DataBean dataBean = new ISWMVehiclesList.DataBean();
        dataBean.setId(0);
        dataBean.setRegistration_no("Select Vehicle");
        List<ISWMVehiclesList.DataBean> data = new ArrayList<>();
        data.add(0, dataBean);
        vehicleAdapter = new ArrayAdapter<>(ISWMActivity.this, R.layout.item_spinner_dropdown, R.id.tv_item, data);
        vehicleAdapter.setDropDownViewResource(R.layout.item_spinner);
        vehicleSpinner.setAdapter(vehicleAdapter);
    }

    /**
     * Clears selectedWard, so onTrackVehicle cannot use a ward from an earlier zone.
     */
    private void resetWardSpinner() {
        selectedWard = null;
        wardSpinner.setOnItemSelectedListener(null);
        ISWMWardList.DataBean dataBean = new ISWMWardList.DataBean();
        dataBean.setId(0);
        dataBean.setRegion_name("Select Ward");
        List<ISWMWardList.DataBean> data = new ArrayList<>();
        data.add(0, dataBean);
        wardAdapter = new ArrayAdapter<>(ISWMActivity.this, R.layout.item_spinner_dropdown, R.id.tv_item, data);
        wardAdapter.setDropDownViewResource(R.layout.item_spinner);
        wardSpinner.setAdapter(wardAdapter);
    }

    /**
     * Loads the zone list in the background and rebuilds the zone spinner from it. A failure opens
     * a browser, shows a dialog or shows a generic error, depending on the response.
     */
    private void fetchZones() {
        if (AppUtils.showNoInternetDialog(ISWMActivity.this)) return;
        progressDialog = new ProgressDialog(ISWMActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_fetch_zone_list));
        progressDialog.show();
        zoneTask = new ZonesTask(ISWMActivity.this, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                // Dismissal runs before the cancel check, so a cancelled task never leaves the
                // modal dialog on screen.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (cancelled) {
                    return;
                }
                // Stored before the success test so the error branch can read its status and
                // message.
                zoneList = zoneTask.getZones();
                if (success && zoneTask.getZones() != null) {
                    zoneSpinner.setOnItemSelectedListener(null);
                    ISWMZoneList.DataBean dataBean = new ISWMZoneList.DataBean();
                    dataBean.setId(0);
                    dataBean.setRegion_name("Select Zone");
                    // The placeholder is put at index 0 of the server list itself, so spinner
                    // position p maps to zoneList.getData().get(p) in onItemSelected; for example,
                    // position 2 is the second server zone.
                    zoneList.getData().add(0, dataBean);
                    zoneAdapter = new ArrayAdapter<>(ISWMActivity.this, R.layout.item_spinner_dropdown, R.id.tv_item, zoneList.getData());
                    zoneAdapter.setDropDownViewResource(R.layout.item_spinner);
                    zoneSpinner.setAdapter(zoneAdapter);
                    // Attached only after the adapter is set, so the adapter swap itself does not
                    // count as a user selection.
                    zoneSpinner.setOnItemSelectedListener(ISWMActivity.this);
                } else {
                    if (zoneList != null && zoneList.getError() != null) {
                        // An error with status 200 carries a link to open in the browser
                        if (zoneList.getStatus_code() == 200) {
                            String url = zoneList.getMessage().toString();
                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                url = "http://" + url;
                            }
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        } else {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(ISWMActivity.this);
                            dialog.setCancelable(false);
                            dialog.setMessage(zoneList.getMessage().toString()).setPositiveButton(getString(R.string.ok), null);
                            dialog.create().show();
                        }
                    } else {
                        // Used when the task returned no list or a list with no error object.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(ISWMActivity.this);
                        dialog.setCancelable(false);
                        dialog.setMessage(getString(R.string.error_unknown)).setPositiveButton(getString(R.string.ok), null);
                        dialog.create().show();
                    }
                }
            }
        }, getString(R.string.progress_fetch_zone_list), false);
        // Runs on the thread pool, so this task does not queue behind other AsyncTasks on the
        // serial executor.
        zoneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Same flow as fetchZones, but for the wards of the given zone id. On success it rebuilds the
     * ward spinner, whose positions again match wardList indices because of the leading
     * placeholder.
     */
    private void fetchWards(String zoneId) {
        if (AppUtils.showNoInternetDialog(ISWMActivity.this)) return;
        progressDialog = new ProgressDialog(ISWMActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_fetch_ward_list));
        progressDialog.show();
        wardTask = new WardsTask(ISWMActivity.this, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (cancelled) {
                    return;
                }
                wardList = wardTask.getWards();
                if (success && wardTask.getWards() != null) {
                    wardSpinner.setOnItemSelectedListener(null);
                    ISWMWardList.DataBean dataBean = new ISWMWardList.DataBean();
                    dataBean.setId(0);
                    dataBean.setRegion_name("Select Ward");
                    wardList.getData().add(0, dataBean);
                    wardAdapter = new ArrayAdapter<>(ISWMActivity.this, R.layout.item_spinner_dropdown, R.id.tv_item, wardList.getData());
                    wardAdapter.setDropDownViewResource(R.layout.item_spinner);
                    wardSpinner.setAdapter(wardAdapter);
                    wardSpinner.setOnItemSelectedListener(ISWMActivity.this);
                } else {
                    if (wardList != null && wardList.getError() != null) {
                        if (wardList.getStatus_code() == 200) {
                            String url = wardList.getMessage().toString();
                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                url = "http://" + url;
                            }
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        } else {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(ISWMActivity.this);
                            dialog.setCancelable(false);
                            dialog.setMessage(wardList.getMessage().toString()).setPositiveButton(getString(R.string.ok), null);
                            dialog.create().show();
                        }
                    } else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(ISWMActivity.this);
                        dialog.setCancelable(false);
                        dialog.setMessage(getString(R.string.error_unknown)).setPositiveButton(getString(R.string.ok), null);
                        dialog.create().show();
                    }
                }
            }
        }, getString(R.string.progress_fetch_ward_list), false);
        // The query must be set before execution, because the task reads it once it starts.
        wardTask.setQuery(zoneId);
        wardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Loads the vehicles of a ward and rebuilds the vehicle spinner. The success test here looks
     * at the list's data instead of the task's return value.
     */
    private void fetchVehicles(String wardId) {
        if (AppUtils.showNoInternetDialog(ISWMActivity.this)) return;
        progressDialog = new ProgressDialog(ISWMActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_fetch_vehicle_list));
        progressDialog.show();
        vehicleTask = new VehiclesTask(ISWMActivity.this, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (cancelled) {
                    return;
                }
                vehicleList = vehicleTask.getVehicles();
                if (success && vehicleList.getData() != null) {
                    vehicleSpinner.setOnItemSelectedListener(null);
                    ISWMVehiclesList.DataBean dataBean = new ISWMVehiclesList.DataBean();
                    dataBean.setId(0);
                    dataBean.setRegistration_no("Select Vehicle");
                    // Index 0 placeholder keeps spinner positions aligned with
                    // vehicleList.getData() for the vehicle branch of onItemSelected.
                    vehicleList.getData().add(0, dataBean);
                    vehicleAdapter = new ArrayAdapter<>(ISWMActivity.this, R.layout.item_spinner_dropdown, R.id.tv_item, vehicleList.getData());
                    vehicleAdapter.setDropDownViewResource(R.layout.item_spinner);
                    vehicleSpinner.setAdapter(vehicleAdapter);
                    vehicleSpinner.setOnItemSelectedListener(ISWMActivity.this);
                } else {
                    if (vehicleList != null && vehicleList.getError() != null) {
                        if (vehicleList.getStatus_code() == 200) {
                            String url = vehicleList.getMessage().toString();
                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                url = "http://" + url;
                            }
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        } else {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(ISWMActivity.this);
                            dialog.setCancelable(false);
                            dialog.setMessage(vehicleList.getMessage().toString()).setPositiveButton(getString(R.string.ok), null);
                            dialog.create().show();
                        }
                    } else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(ISWMActivity.this);
                        dialog.setCancelable(false);
                        dialog.setMessage(getString(R.string.error_unknown)).setPositiveButton(getString(R.string.ok), null);
                        dialog.create().show();
                    }
                }
            }
        }, getString(R.string.progress_fetch_vehicle_list), false);
        vehicleTask.setQuery(wardId);
        vehicleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Resolves a longitude,latitude string into area details and opens the map with a polygon
     * taken from the response. The callback checks isFinishing instead of the cancelled flag.
     */
    private void fetchLocation(final String location) {
        if (AppUtils.showNoInternetDialog(ISWMActivity.this)) return;
        progressDialog = new ProgressDialog(ISWMActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_fetch_location_info));
        progressDialog.show();
        locationTask = new DetailLoadTask(this, getString(R.string.progress_fetch_location_info), false);
        locationTask.setListener(new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                // If the activity is closing, the callback returns before touching the dialog or
                // starting a new screen.
                if (isFinishing())
                    return;
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                locationInfo = locationTask.getResult();
                // A response counts as good when its errors list is null or empty.
                if (success && locationInfo != null && (locationInfo.getErrors() == null || locationInfo.getErrors().size() <= 0)) {
                    // Looks only at the first result, its first child region and the first
                    // category and entry of that region; if the item list there is empty, no map
                    // is opened. Each get(0) in this chain expects the element to exist.
                    if (locationInfo != null && locationInfo.getResults().get(0).getChildRegions().size() > 0 && locationInfo.getResults().get(0).getChildRegions().get(0).getCategories().get(0).getEntries().get(0).getItems().size() == 0) {
                        showSnackbar("Location information is not available. Please try again later.");
                        return;
                    }
                    Intent intent = new Intent(ISWMActivity.this, ISWMMapActivity.class);
                    // With child regions, the polygon is the first feature geometry of the first
                    // area of the first child region; without them, it is the first feature
                    // geometry of the result's own geometry.
                    if (locationInfo != null && locationInfo.getResults().get(0).getChildRegions().size() > 0) {
                        intent.putExtra("extra.polygon", locationInfo.getResults().get(0).getChildRegions().get(0).getAreas().get(0).getGeometry().getGeometryJson().getFeatures().get(0).getGeometry());
                    } else {
                        intent.putExtra("extra.polygon", locationInfo.getResults().get(0).getGeometry().getGeometryJson().getFeatures().get(0).getGeometry());
                    }
                    intent.putExtra("extra.location.info", locationInfo);
                    intent.putExtra("extra.chosen.location", location);
                    startActivity(intent);
                } else if (locationInfo != null && locationInfo.getErrors() != null && locationInfo.getErrors().size() > 0) {
                    // Only the first error's message is shown; string concatenation turns a null
                    // message into the text null.
                    showSnackbar("" + locationInfo.getErrors().get(0).getMessage());
                } else {
                    showSnackbar(getString(R.string.error_unknown));
                }
            }
        });
        // executeOnExecutor exists only from API 11, so older devices fall back to the default
        // execute. Both branches set id before starting the task.
        if (Build.VERSION.SDK_INT < 11) {
            locationTask.id = location;
            locationTask.execute();
        } else {
            locationTask.id = location;
            locationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void showSnackbar(String message) {
        // Anchored to the decor view's root, so it does not depend on any view from the layout.
        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Fetches tracking data for one vehicle. On success it only stores the response; the map opens
     * later, when onTrackVehicle is called.
     */
    private void fetchVehicleTrack(String vehicleId) {
        if (AppUtils.showNoInternetDialog(ISWMActivity.this)) return;
        progressDialog = new ProgressDialog(ISWMActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_fetch_vehilce));
        progressDialog.show();
        vehicleTrackTask = new LookupTask(ISWMActivity.this, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (cancelled) {
                    return;
                }
                vehicleTrackResponse = vehicleTrackTask.getResult();
                if (success && vehicleTrackResponse.getData() != null) {
                } else {
                    // Unlike the list fetches, there is no error-object test here: any non-null,
                    // non-successful response is routed by its status code alone, and 200 means
                    // the message is opened as a URL.
                    if (vehicleTrackResponse != null) {
                        if (vehicleTrackResponse.getStatusCode() == 200) {
                            String url = vehicleTrackResponse.getMessage();
                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                url = "http://" + url;
                            }
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        } else {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(ISWMActivity.this);
                            dialog.setCancelable(false);
                            dialog.setMessage(vehicleTrackResponse.getMessage()).setPositiveButton(getString(R.string.ok), null);
                            dialog.create().show();
                        }
                    } else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(ISWMActivity.this);
                        dialog.setCancelable(false);
                        dialog.setMessage(getString(R.string.error_unknown)).setPositiveButton(getString(R.string.ok), null);
                        dialog.create().show();
                    }
                }
            }
        }, getString(R.string.progress_fetch_vehilce), false);
        vehicleTrackTask.setQuery(vehicleId);
        vehicleTrackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Handles all three spinners, told apart by view id. Position 0 is always the placeholder and
     * is ignored.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView.getId() == R.id.spzone) {
            if (position == 0) return;
            selectedZone = zoneList.getData().get(position);
            zoneId = "" + selectedZone.getId();
            // Lower levels are cleared before the ward fetch, so a ward or vehicle from the
            // previous zone cannot stay selectable or pass validateSelection.
            resetWardSpinner();
            resetVehicleSpinner();
            // Only exceptions thrown while starting the fetch are caught here and printed; errors
            // inside the task arrive through its callback.
            try {
                fetchWards(zoneId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (adapterView.getId() == R.id.spward) {
            if (position == 0) return;
            // Dropping the previous track forces a new vehicle choice; the vehicle spinner itself
            // is replaced only when fetchVehicles succeeds.
            vehicleTrackResponse = null;
            selectedWard = wardList.getData().get(position);
            wardId = "" + selectedWard.getId();
            try {
                fetchVehicles(wardId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (adapterView.getId() == R.id.spvehicle) {
            if (position == 0) return;
            vehicleTrackResponse = null;
            // When vehicleList is null, vehicleId keeps its previous value and that id is fetched.
            if (vehicleList != null) {
                selectedVehicle = vehicleList.getData().get(position);
                vehicleId = "" + selectedVehicle.getId();
            }
            try {
                fetchVehicleTrack(vehicleId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Returns true when AppUtils.showNoInternetDialog reports no connection; the name reflects
     * that boolean.
     */
    protected boolean hasNoNetwork() {
        return AppUtils.showNoInternetDialog(ISWMActivity.this);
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

    /**
     * Takes a View so it can be used as a click handler. It opens the map only after
     * validateSelection passes, adding vehicle info only when the track data holds at least one
     * entry.
     */
    public void onTrackVehicle(View view) {
        if (!validateSelection()) return;
        if (vehicleTrackResponse != null) {
            Intent intent = new Intent(ISWMActivity.this, ISWMMapActivity.class);
            if (vehicleTrackResponse.getData() != null && vehicleTrackResponse.getData().size() > 0) {
                // Only the first data entry is sent, cast to Serializable so it can go into the
                // intent.
                intent.putExtra("extra.vehicle.info", (Serializable) vehicleTrackResponse.getData().get(0));
            }
            // The polygon comes from the selected ward's first geometry feature, not from the
            // vehicle response.
            intent.putExtra("extra.polygon", selectedWard.getGeometry().getGeometryJson().getFeatures().get(0).getGeometry());
            intent.putExtra("extra.ward.info", selectedWard);
            startActivity(intent);
        }

    }

    /**
     * Checks run in the order zone, ward, vehicle, and only the first missing one is reported. A
     * vehicle counts as chosen only when vehicleTrackResponse is non-null.
     */
    private boolean validateSelection() {
        if (selectedZone == null) {
            showSnackbar("Please select zone");
            return false;
        }
        if (selectedWard == null) {
            showSnackbar("Please select ward");
            return false;
        }
        if (vehicleTrackResponse == null) {
            showSnackbar("Please select vehicle");
            return false;
        }
        return true;
    }

    public void onChooseLocation(View view) {
        // Asks autocomplete for the id, name, coordinates and address; only the coordinates are
        // used in onActivityResult.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);
        Intent i = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).build(this);
        // Request code 1000 is matched in onActivityResult.
        startActivityForResult(i, 1000);
    }

    public void onSelectCurrentLocation(View view) {
        if (currentLatLng == null) return;
        // Longitude comes first; for example, latitude 23.0 and longitude 72.5 give the string
        // 72.5,23.0.
        fetchLocation(currentLatLng.longitude + "," + currentLatLng.latitude);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick is ignored, an error only logs its status, and any other request code
        // goes straight to super.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                pickedLatLng = place.getLatLng();
                // Uses the same longitude-first format as onSelectCurrentLocation.
                fetchLocation(pickedLatLng.longitude + "," + pickedLatLng.latitude);


            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.e(tag, "onError: Status = " + status.toString());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Needs either fine or coarse location permission and returns silently without either; no
        // permission request is made here.
        if (locationEnabled) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // The last known location is not stored, so currentLatLng is set only by
            // onLocationChanged.
            LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            requestLocationUpdates();
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A resolvable failure starts the resolution with request code 9000; onActivityResult
        // hands that code to super without handling it.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            showPlayServicesError(connectionResult.getErrorCode());
        }

    }

    private void showPlayServicesError(int errorCode) {
        // The dialog can be null for some error codes, hence the check before show.
        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, 9000);

        if (errorDialog != null) {
            errorDialog.show();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Latitude and longitude are kept as a LatLng and later reordered into longitude,latitude
        // by onSelectCurrentLocation.
        if (location != null) {
            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            Logger.log("getLatitude " + location.getLatitude() + " getLongitude " + location.getLongitude());
        }

    }

    protected synchronized void buildGoogleApiClient() {
        // addApiIfAvailable adds the location API only when the device supports it, so building
        // the client does not fail without it.
        googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this).addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this).addApiIfAvailable(LocationServices.API, new Scope[0]).build();

    }

    /**
     * Repeats the permission check because the fused API requires a granted location permission.
     * Updates are delivered to this activity's onLocationChanged.
     */
    protected void requestLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    private void createLocationRequest() {
        locationRequest = LocationRequest.create();
        // Updates are wanted every 5 seconds at high accuracy, and are accepted as often as every
        // half second when other clients request faster fixes.
        locationRequest.setInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setFastestInterval(500L);
    }

    protected void stopLocationUpdates() {
        // Removal is attempted only while the client is connected, since the fused API needs a
        // connected client.
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting leads to onConnected, which starts location updates; the connection is tied
        // to the visible part of the lifecycle.
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the connect in onStart, so the client is held only while the activity is
        // visible.
        googleApiClient.disconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after onStop has already called disconnect, so removal takes place only if the
        // client still reports a connection.
        stopLocationUpdates();
    }
}
