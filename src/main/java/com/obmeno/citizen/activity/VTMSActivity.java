/*
 * Lets the user pick a zone, then a ward, then a vehicle from three chained spinners, and opens a
 * map screen for the chosen vehicle or for a location-based lookup. Each spinner choice starts a
 * background list task whose callback fills the next spinner, so the data flows zone list → ward
 * list → vehicle list. Each list keeps a placeholder entry at index 0, so spinner positions index
 * the backing lists directly and position 0 means "nothing chosen". A Google API client, connected
 * in onStart and disconnected in onStop, feeds fused location updates into currentLatLng. The two
 * location buttons do nothing until the first fix arrives.
 */
package com.obmeno.citizen.activity;

import android.Manifest.permission;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.obmeno.citizen.model.VehicleInfo;
import com.obmeno.citizen.model.VehicleInfo;
import com.obmeno.citizen.model.WardInfo;
import com.obmeno.citizen.model.ZoneInfo;
import com.obmeno.citizen.task.VehicleListTask;
import com.obmeno.citizen.task.WardListTask;
import com.obmeno.citizen.task.ZoneListTask;
import com.obmeno.citizen.task.LocationVehicleTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.sanand.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VTMSActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Used only as a log label; the shown code never reads it.
     */
    private String TAG = ISWMActivity.class.getSimpleName();
    private String title;
    private TextView titleView;

    private ProgressDialog progressDialog;

    private Spinner zoneSpinner;
    private Spinner wardSpinner;
    private Spinner vehicleSpinner;

    private ArrayAdapter<ZoneInfo> zoneAdapter;
    private ArrayAdapter<WardInfo> wardAdapter;
    private ArrayAdapter<VehicleInfo> vehicleAdapter;

    /**
     * Backing lists for the filled spinners; after each fetch, index 0 holds the placeholder and
     * the rest mirror the server's JSON array in order.
     */
    private ArrayList<ZoneInfo> zones = new ArrayList<>();
    private ArrayList<WardInfo> wards = new ArrayList<>();
    private ArrayList<VehicleInfo> vehicles = new ArrayList<>();

    /**
     * String forms of the current selections, built by concatenation; for example, vehicle id 42L
     * becomes "42".
     */
    private String zoneId, wardName, vehicleId;

    private ZoneListTask zoneTask;
    private WardListTask wardTask;
    private VehicleListTask vehicleTask;
    private LocationVehicleTask chooseLocationTask;

    private ZoneInfo selectedZone;
    private WardInfo selectedWard;
    private VehicleInfo selectedVehicle;


    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    /**
     * Starts true and is never changed in this class, so onConnected always goes on to the
     * permission check.
     */
    private boolean shouldRequestLocation = true;
    /**
     * Stays null until onLocationChanged gets its first non-null fix; the location buttons check
     * it.
     */
    private LatLng currentLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vtms);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
        }

        // The location request must exist before the API client can connect, because onConnected
        // passes it to requestLocationUpdates.
        createLocationRequest();
        buildApiClient();
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        titleView.setText(title);

        zoneSpinner = (Spinner) findViewById(R.id.spzone);
        wardSpinner = (Spinner) findViewById(R.id.spward);
        vehicleSpinner = (Spinner) findViewById(R.id.spvehicle);
        setupZoneSpinner();

        // Returns early when showNoInternetDialog reports no connection, leaving the spinners with
        // only their placeholders.
        if (isNetworkUnavailable()) {
            return;
        }
        fetchZoneList();
    }

    private void setupZoneSpinner() {
        // The listener is detached while the adapter is swapped, and nothing reattaches it here,
        // so a placeholder-only spinner reports no selection until fetchZoneList installs the real
        // list.
        zoneSpinner.setOnItemSelectedListener(null);
        // The placeholder has zone id 0 and the prompt text, so index 0 shows the prompt.
        ZoneInfo zoneInfo = new ZoneInfo();
        zoneInfo.setZoneId(0);
        zoneInfo.setZoneName("Select Zone");

        List<ZoneInfo> zonesList = new ArrayList<>();
        zonesList.add(0, zoneInfo);
        zoneAdapter = new ArrayAdapter<ZoneInfo>(VTMSActivity.this,
                R.layout.item_spinner_dropdown, R.id.tv_item, zonesList);
        zoneAdapter.setDropDownViewResource(R.layout.item_spinner);
        zoneSpinner.setAdapter(zoneAdapter);

        // Resetting the zone spinner also empties the two dependent spinners, so no stale ward or
        // vehicle stays visible.
        setupWardSpinner();
        setupVehicleSpinner();
    }

    private void setupVehicleSpinner() {
        vehicleSpinner.setOnItemSelectedListener(null);
        VehicleInfo vehicleInfo = new VehicleInfo();
        vehicleInfo.setVehicleId(0L);
        vehicleInfo.setVehicleName("Select Vehicle");

        List<VehicleInfo> vehiclesList = new ArrayList<>();
        vehiclesList.add(0, vehicleInfo);
        vehicleAdapter = new ArrayAdapter<VehicleInfo>(VTMSActivity.this,
                R.layout.item_spinner_dropdown, R.id.tv_item, vehiclesList);

        vehicleAdapter.setDropDownViewResource(R.layout.item_spinner);
        vehicleSpinner.setAdapter(vehicleAdapter);
    }

    private void setupWardSpinner() {
        // Clears the stored ward so that validateSelection rejects tracking until a ward from the
        // new list is picked.
        selectedWard = null;
        wardSpinner.setOnItemSelectedListener(null);
        WardInfo wardInfo = new WardInfo();
        wardInfo.setWardName("Select Ward");

        List<WardInfo> wardsList = new ArrayList<>();
        wardsList.add(0, wardInfo);
        wardAdapter = new ArrayAdapter<WardInfo>(VTMSActivity.this,
                R.layout.item_spinner_dropdown, R.id.tv_item, wardsList);
        wardAdapter.setDropDownViewResource(R.layout.item_spinner);
        wardSpinner.setAdapter(wardAdapter);
    }

    /**
     * The name is read literally: true means the dialog reported no connection, and callers then
     * abort.
     */
    protected boolean isNetworkUnavailable() {
        return AppUtils.showNoInternetDialog(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConnected(final Bundle connectionHint) {
        // A fine or a coarse location grant is enough; without either, the method returns quietly
        // and no updates are requested.
        if (shouldRequestLocation) {
            boolean permissionGranted = (ActivityCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) ||
                    (ActivityCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED);

            if (!permissionGranted) {
                return;
            }
            // The last known location returned here is not kept; currentLatLng is only set from
            // onLocationChanged.
            LocationServices.FusedLocationApi.getLastLocation(apiClient);
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(final ConnectionResult result) {
        if (result.hasResolution()) {
            try {
                // The same request code, 9000, is used for the resolution flow and for the error
                // dialog below.
                result.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            showErrorDialog(result.getErrorCode());
        }
    }

    private void showErrorDialog(final int errorCode) {
        // getErrorDialog may return null for some error codes, hence the null check.
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, 9000);

        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            Logger.log("getLatitude "+ location.getLatitude() + " getLongitude "+ location.getLongitude());
        }
    }

    /**
     * Registers this activity for both connection callbacks; the location API is added only if
     * available on the device.
     */
    protected synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApiIfAvailable(LocationServices.API, new Scope[0])
                .build();
    }

    protected void startLocationUpdates() {
        // Repeats the grant check from onConnected because this method is protected and may be
        // called on its own.
        boolean permissionGranted = (ActivityCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED);

        if (!permissionGranted) {
            return;
        }

        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    private void createLocationRequest() {
        locationRequest = LocationRequest.create();
        // Requests updates every 5000 ms and accepts them as often as every 500 ms when other apps
        // request location too.
        locationRequest.setInterval(5000L);
        locationRequest.setPriority(100);
        locationRequest.setFastestInterval(500L);
    }

    protected void stopLocationUpdates() {
        // Removing updates needs a connected client, so nothing happens if the client is not
        // connected.
        if (apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        apiClient.disconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocationUpdates();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // All three spinners share this listener and are told apart by view id; position 0 is
        // always the placeholder, so each branch ignores it.
        if (parent.getId() == R.id.spzone) {
            if (position == 0) {
                return;
            }

            // zones keeps its placeholder at index 0, so position maps straight to the list; for
            // example, position 2 is the second zone from the server.
            selectedZone = zones.get(position);
            zoneId = "" + selectedZone.getZoneId();
            // Both dependent spinners are reset before the ward fetch, so the old ward and vehicle
            // choices vanish at once.
            setupWardSpinner();
            setupVehicleSpinner();
            try {
                fetchWardList(zoneId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (parent.getId() == R.id.spward) {
            if (position == 0) {
                return;
            }

            selectedWard = wards.get(position);
            wardName = selectedWard.getWardName();
            // A new ward invalidates the vehicle choice until a vehicle from the new list is
            // picked.
            selectedVehicle = null;
            try {
                fetchVehicleList(wardName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(parent.getId() == R.id.spvehicle) {
            if (position == 0) {
                return;
            }
            if (vehicles != null) {
                // Position maps straight into vehicles because the vehicle fetch put its
                // placeholder at index 0.
                selectedVehicle = vehicles.get(position);
                vehicleId = "" + selectedVehicle.getVehicleId();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void fetchZoneList() {
        if (AppUtils.showNoInternetDialog(this)) {
            return;
        }

        // Each fetch makes a new non-cancelable dialog and stores it in the shared field, which
        // the callback dismisses.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_fetch_zone_list));
        progressDialog.show();

        zoneTask = new ZoneListTask(this,  new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                // The dialog is dismissed before the cancelled check, so it closes on every path
                // through the callback.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (cancelled) {
                    return;
                }

                if (success) {
                    // Each array element becomes one ZoneInfo. If a field is missing, the
                    // JSONException is logged and the object is still added with whatever was set
                    // before the failure.
                    for (int i = 0; i < zoneTask.getResult().length(); i++) {
                        ZoneInfo zoneInfo = null;
                        try {
                            zoneInfo = new ZoneInfo();
                            JSONObject obj = zoneTask.getResult().getJSONObject(i);
                            zoneInfo.setZoneId(obj.getInt("zone_id"));
                            zoneInfo.setZoneName(obj.getString("zone_name"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        zones.add(zoneInfo);
                    }

                    // Creating Spinner
                    zoneSpinner.setOnItemSelectedListener(null);

                    ZoneInfo zoneInfo = new ZoneInfo();
                    zoneInfo.setZoneId(0);
                    zoneInfo.setZoneName("Select Zone");
                    // The placeholder goes in after parsing, which shifts server zones to
                    // positions 1..n to match the spinner positions.
                    zones.add(0, zoneInfo);
                    zoneAdapter = new ArrayAdapter<ZoneInfo>(VTMSActivity.this,
                            R.layout.item_spinner_dropdown, R.id.tv_item, zones);
                    zoneAdapter.setDropDownViewResource(R.layout.item_spinner);

                    zoneSpinner.setAdapter(zoneAdapter);

                    // The listener is attached only after the real adapter is set, so zone choices
                    // start ward fetches from here on.
                    zoneSpinner.setOnItemSelectedListener(VTMSActivity.this);
                }

            }
        }, getString(R.string.progress_fetch_zone_list), false);

        // Runs on the thread pool, so this fetch can run alongside other tasks instead of waiting
        // behind them in the serial default executor.
        zoneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fetchWardList(String zoneId) {
        if (AppUtils.showNoInternetDialog(this)) {
            return;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_fetch_ward_list));
        progressDialog.show();

        wardTask = new WardListTask(this,  new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (cancelled) {
                    return;
                }

                // The list is rebuilt when the task reports success or whenever it holds a result,
                // even if it reports failure.
                if (success || wardTask.getResult() != null) {
                    // Drop the wards of a previously selected zone
                    wards.clear();
                    // Only the "ward" field is read; wards have no id, so the ward name is what is
                    // sent on to the vehicle fetch.
                    for (int i = 0; i < wardTask.getResult().length(); i++) {
                        WardInfo wardInfo = new WardInfo();
                        try {
                            JSONObject obj = wardTask.getResult().getJSONObject(i);
                            wardInfo.setWardName(obj.getString("ward"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        wards.add(wardInfo);
                    }

                    wardSpinner.setOnItemSelectedListener(null);
                    WardInfo wardInfo = new WardInfo();
                    wardInfo.setWardName("Select Ward");
                    // As with zones, the placeholder at index 0 keeps spinner positions in line
                    // with wards.
                    wards.add(0, wardInfo);
                    wardAdapter = new ArrayAdapter<WardInfo>(VTMSActivity.this,
                            R.layout.item_spinner_dropdown, R.id.tv_item, wards);
                    wardAdapter.setDropDownViewResource(R.layout.item_spinner);
                    wardSpinner.setAdapter(wardAdapter);

                    wardSpinner.setOnItemSelectedListener(VTMSActivity.this);
                }

            }
        }, getString(R.string.progress_fetch_ward_list), false);
        // The zone id must be set before execution starts, since the task is started right after.
        wardTask.setZoneId(zoneId);
        wardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fetchVehicleList(String wardName) {
        if (AppUtils.showNoInternetDialog(this)) {
            return;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_fetch_vehicle_list));
        progressDialog.show();

        vehicleTask = new VehicleListTask(this,  new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (cancelled) {
                    return;
                }

                if (success || vehicleTask.getResult() != null) {
                    // Drop the vehicles of a previously selected ward
                    vehicles.clear();
                    // Each element fills every VehicleInfo field, including coordinates from the
                    // "lattitude" and "longitude" keys. A missing key stops the filling at that
                    // field, but the object is still added.
                    for (int i = 0; i < vehicleTask.getResult().length(); i++) {
                        VehicleInfo vehicleInfo = new VehicleInfo();
                        try {
                            JSONObject obj = vehicleTask.getResult().getJSONObject(i);
                            vehicleInfo.setVehicleName(obj.getString("vehicle_name"));
                            vehicleInfo.setVehicleId(obj.getLong("vehicle_id"));
                            vehicleInfo.setZone(obj.getString("zone"));
                            vehicleInfo.setWard(obj.getString("ward"));
                            vehicleInfo.setCurrentLocation(obj.getString("current_location"));
                            vehicleInfo.setLatitude(obj.getDouble("lattitude"));
                            vehicleInfo.setLongitude(obj.getDouble("longitude"));
                            vehicleInfo.setDateTime(obj.getString("date_time"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        vehicles.add(vehicleInfo);
                    }

                    vehicleSpinner.setOnItemSelectedListener(null);
                    VehicleInfo vehicleInfo = new VehicleInfo();
                    vehicleInfo.setVehicleName("Select Vehicle");
                    // The placeholder at index 0 lines up spinner positions with vehicles, which
                    // onItemSelected reads directly.
                    vehicles.add(0, vehicleInfo);
                    vehicleAdapter = new ArrayAdapter<VehicleInfo>(VTMSActivity.this,
                            R.layout.item_spinner_dropdown, R.id.tv_item, vehicles);
                    vehicleAdapter.setDropDownViewResource(R.layout.item_spinner);
                    vehicleSpinner.setAdapter(vehicleAdapter);

                    vehicleSpinner.setOnItemSelectedListener(VTMSActivity.this);
                }

            }
        }, getString(R.string.progress_fetch_vehicle_list), false);
        // Sent the ward name, not an id, because ward entries carry only a name.
        vehicleTask.setWardName(wardName);
        vehicleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onTrackVehicle(View view) {
        // validateSelection checks zone, then ward, then vehicle, and shows a snackbar for the
        // first one missing.
        if(!validateSelection()) {
            return;
        }

        if (selectedVehicle != null) {
            Intent intent = new Intent(VTMSActivity.this, VTMSMapActivity.class);
            // Both extras go to the map screen, which reads them under these keys; the model types
            // must be serializable or parcelable for putExtra to accept them.
            intent.putExtra("extra.vehicle.info", selectedVehicle);
            intent.putExtra("extra.ward.info", selectedWard);
            startActivity(intent);
        }
    }

    /**
     * Behaves exactly like onChooseLocation: both wait for a location fix, then run the same
     * lookup.
     */
    public void onSelectCurrentLocation(View view) {
        if (currentLatLng == null) {
            return;
        }
        openLocationMap();
    }

    public void onChooseLocation(View view) {
        if (currentLatLng == null) {
            return;
        }
        openLocationMap();
    }

    private void openLocationMap() {
        // The task result is a JSON array, and only its first element is used to build the
        // location shown on the map.
        chooseLocationTask = new LocationVehicleTask(this,  new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                if (cancelled) {
                    return;
                }

                // Skips starting a new screen if this activity is already finishing when the task
                // completes.
                if (isFinishing()) {
                    return;
                }

                if (success) {
                    Intent intent = new Intent(VTMSActivity.this, VTMSMapActivity.class);

                    VehicleInfo locationInfo = new VehicleInfo();
                    try {
                        // If parsing fails partway, the exception is swallowed and the map still
                        // opens with a partly filled VehicleInfo.
                        JSONObject obj = chooseLocationTask.getResult().getJSONObject(0);
                        locationInfo.setVehicleName(obj.getString("vehicle_name"));
                        locationInfo.setVehicleId(obj.getLong("vehicle_id"));
                        locationInfo.setZone(obj.getString("zone"));
                        locationInfo.setWard(obj.getString("ward"));
                        locationInfo.setCurrentLocation(obj.getString("current_location"));
                        locationInfo.setLatitude(obj.getDouble("lattitude"));
                        locationInfo.setLongitude(obj.getDouble("longitude"));
                        locationInfo.setDateTime(obj.getString("date_time"));
                    } catch (JSONException e) {

                    }
                    // Sent under a different key than onTrackVehicle's, so the map screen can tell
                    // a location lookup from a vehicle track.
                    intent.putExtra("extra.location.info", locationInfo);

                    startActivity(intent);
                }

            }
        }, "Please wait...Fetching Vehicle list.", true);
        chooseLocationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fields are checked in the order the user picks them, so the message names the earliest
     * missing step.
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
        if (selectedVehicle == null) {
            showSnackbar("Please select vehicle");
            return false;
        }

        return true;
    }

    private void showSnackbar(String message) {
        // Anchored to the window's root view, so the snackbar needs no particular layout
        // container.
        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG).show();
    }
}
