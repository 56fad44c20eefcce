package com.obmeno.citizen.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.Ward;
import com.obmeno.citizen.model.Zone;
import com.obmeno.citizen.task.PropertyInfoRequestTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.sanand.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Request to learn whether a colony or building is legal: where it is, who owns it, its boundaries
 * and a property document chosen on the device.
 */
public class IndoreColonyActivity extends AppCompatActivity {

    private final int documentRequestCode = 22;
    private EditText colonyField, multiField, buildingNoField, ownerField, detailsField;
    private EditText eastField, westField, northField, southField;
    private Spinner zoneSpinner, wardSpinner;
    private TextView documentView;
    private File document;
    private final List<Zone> zones = new ArrayList<>();
    private final List<Ward> wards = new ArrayList<>();
    private ArrayAdapter<Ward> wardAdapter;
    private PropertyInfoRequestTask requestTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indore_colony);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        titleView.setTypeface(UMApp.getInstance().getTypeface(3));
        titleView.setText(getIntent().getStringExtra("title"));

        colonyField = (EditText) findViewById(R.id.edColonyName);
        multiField = (EditText) findViewById(R.id.edMultiName);
        buildingNoField = (EditText) findViewById(R.id.edBuildingNo);
        ownerField = (EditText) findViewById(R.id.edOwnerName);
        detailsField = (EditText) findViewById(R.id.edBuildingDetails);
        eastField = (EditText) findViewById(R.id.edEast);
        westField = (EditText) findViewById(R.id.edWest);
        northField = (EditText) findViewById(R.id.edNorth);
        southField = (EditText) findViewById(R.id.edSouth);
        documentView = (TextView) findViewById(R.id.tvDocument);
        zoneSpinner = (Spinner) findViewById(R.id.spZone);
        wardSpinner = (Spinner) findViewById(R.id.spWard);

        try {
            zones.addAll(UMApp.getInstance().getDbHelper().getAll(Zone.class));
        } catch (SQLException e) {
            Logger.error(e.getMessage());
        }
        zoneSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, zones));
        wardAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, wards);
        wardSpinner.setAdapter(wardAdapter);
        zoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The ward list follows the chosen zone.
                wards.clear();
                try {
                    wards.addAll(UMApp.getInstance().getDbHelper().getDao(Ward.class).queryBuilder().where().eq("parent_id", zones.get(position).getZoneId()).query());
                } catch (SQLException e) {
                    Logger.error(e.getMessage());
                }
                wardAdapter.notifyDataSetChanged();
                wardSpinner.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void onChooseDocumentClick(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, documentRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != documentRequestCode || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        // The upload needs a file, so the chosen document is copied to the cache.
        File copy = new File(getCacheDir(), "property_document");
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, count);
            }
            document = copy;
            documentView.setText(data.getData().getLastPathSegment());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String validateForm() {
        if (TextUtils.isEmpty(colonyField.getText().toString().trim()))
            return getString(R.string.alert_fill_colony);
        if (zoneSpinner.getSelectedItem() == null || wardSpinner.getSelectedItem() == null)
            return getString(R.string.alert_select_zone_ward);
        if (TextUtils.isEmpty(ownerField.getText().toString().trim()))
            return getString(R.string.alert_fill_name);
        if (document == null)
            return getString(R.string.alert_choose_document);
        return "";
    }

    public void onSubmitClick(View view) {
        String message = validateForm();
        if (!TextUtils.isEmpty(message)) {
            showMessage(message, null);
            return;
        }
        if (AppUtils.showNoInternetDialog(this))
            return;

        Zone zone = (Zone) zoneSpinner.getSelectedItem();
        Ward ward = (Ward) wardSpinner.getSelectedItem();
        requestTask = new PropertyInfoRequestTask(this, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                if (cancelled || isFinishing())
                    return;
                showMessage(getString(success ? R.string.msg_request_sent : R.string.error_unknown), success ? new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                } : null);
            }
        }, getString(R.string.progress_dialog_message), true);
        requestTask.setColony(colonyField.getText().toString().trim(), multiField.getText().toString().trim(), buildingNoField.getText().toString().trim());
        requestTask.setZoneWard(zone.getZoneId(), zone.getName(), ward.getWardId(), ward.getName());
        requestTask.setOwner(ownerField.getText().toString().trim(), detailsField.getText().toString().trim());
        requestTask.setBoundaries(eastField.getText().toString().trim(), westField.getText().toString().trim(),
                northField.getText().toString().trim(), southField.getText().toString().trim());
        requestTask.setDocument(document);
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showMessage(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this).setCancelable(false).setMessage(message)
                .setPositiveButton(getString(R.string.ok), okListener).create().show();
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
