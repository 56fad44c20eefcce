package com.obmeno.citizen.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.task.JsonFetchTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.sanand.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Emergency help request: who needs help, where, and what kind. It goes as JSON, with the last
 * known location, to the health backend.
 */
public class EmergencyHelpActivity extends AppCompatActivity {

    private EditText nameField, mobileField, addressField, detailField;
    private Spinner helpTypeSpinner;
    private JsonFetchTask helpTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_help);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        titleView.setTypeface(UMApp.getInstance().getTypeface(3));
        titleView.setText(getIntent().getStringExtra("title"));

        nameField = (EditText) findViewById(R.id.edName);
        mobileField = (EditText) findViewById(R.id.edMobileNumber);
        addressField = (EditText) findViewById(R.id.edAddress);
        detailField = (EditText) findViewById(R.id.edDetail);
        helpTypeSpinner = (Spinner) findViewById(R.id.spHelpType);
    }

    private String validateForm() {
        if (TextUtils.isEmpty(nameField.getText().toString().trim()))
            return getString(R.string.alert_fill_name);
        if (mobileField.getText().toString().trim().length() != 10)
            return getString(R.string.alert_fill_phone);
        if (TextUtils.isEmpty(addressField.getText().toString().trim()))
            return getString(R.string.alert_fill_address);
        return "";
    }

    public void onSubmitClick(View view) {
        String message = validateForm();
        if (!TextUtils.isEmpty(message)) {
            new AlertDialog.Builder(this).setMessage(message).setPositiveButton(getString(R.string.ok), null).create().show();
            return;
        }
        if (AppUtils.showNoInternetDialog(this))
            return;

        JSONObject payload = new JSONObject();
        try {
            payload.put("name", nameField.getText().toString().trim());
            payload.put("contact_number", mobileField.getText().toString().trim());
            payload.put("address", addressField.getText().toString().trim());
            payload.put("help_type", helpTypeSpinner.getSelectedItem().toString());
            payload.put("description", detailField.getText().toString().trim());
            Location location = getLastLocation();
            if (location != null) {
                payload.put("geolocation", "(" + location.getLatitude() + "," + location.getLongitude() + ")");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        helpTask = new JsonFetchTask(this, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                if (cancelled || isFinishing())
                    return;
                if (!success) {
                    new AlertDialog.Builder(EmergencyHelpActivity.this).setMessage(getString(R.string.error_unknown))
                            .setPositiveButton(getString(R.string.ok), null).create().show();
                    return;
                }
                // The reply's own message is shown when it has one.
                String reply = getString(R.string.msg_request_sent);
                try {
                    reply = new JSONObject(helpTask.getResult()).optString("message", reply);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new AlertDialog.Builder(EmergencyHelpActivity.this).setCancelable(false).setMessage(reply)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create().show();
            }
        }, getString(R.string.progress_dialog_message), true);
        helpTask.setPayload(payload);
        helpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The device's last known fix, or null without the location permission or a fix.
     */
    private Location getLastLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return null;
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
