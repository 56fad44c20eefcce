package com.obmeno.citizen.activity;

import android.content.DialogInterface;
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
import com.obmeno.citizen.model.SubmitResponse;
import com.obmeno.citizen.task.RankingSubmitTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.model.Ward;
import com.obmeno.citizen.model.Zone;
import com.obmeno.sanand.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registration form for a market association. Each spinner's list reserves index 0 for a
 * placeholder, and validation rejects that position.
 */
public class SwachhataRankingMarketAssociationActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private TextView titleView;
    private EditText marketAssociationNameField, representativeNameField, mobileNumberField, addressField;
    private Spinner zoneSpinner, wardSpinner;
    private ArrayAdapter<Zone> zoneAdapter;
    private ArrayAdapter<Ward> wardAdapter;

    private RankingSubmitTask submitTask;
    private List<Zone> zones = new ArrayList<>();
    private List<Ward> wards = new ArrayList<>();
    private Zone selectedZone = null;
    private Ward selectedWard = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swachhata_ranking_market_association);
        initViews();
    }

    private void initViews() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView = (TextView) toolbar.findViewById(R.id.tvActionBarTitle);
        titleView.setText(R.string.market_associations);
        marketAssociationNameField = (EditText) findViewById(R.id.etMarketAssociationName);
        representativeNameField = (EditText) findViewById(R.id.etRepresentativeName);
        mobileNumberField = (EditText) findViewById(R.id.etMobileNumber);
        addressField = (EditText) findViewById(R.id.etAddress);
        zoneSpinner = (Spinner) findViewById(R.id.spZone);
        wardSpinner = (Spinner) findViewById(R.id.spWard);

        // Placeholder entries at position 0 of both spinners
        Zone zone = new Zone();
        zone.setName("Select Zone");
        zone.setZoneId("0");
        zones.add(0, zone);

        Ward ward = new Ward();
        ward.setName("Select Ward");
        ward.setId("0");
        wards.add(0, ward);

        // If the zone query throws, only the placeholder is listed and the form cannot pass zone
        // validation.
        try {
            zones.addAll(UMApp.getInstance().getDbHelper().getAll(Zone.class));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // This is registered before setAdapter, so the first selection of position 0 reaches
        // onItemSelected and fills wards for the placeholder zone.
        zoneSpinner.setOnItemSelectedListener(this);
        zoneAdapter = new ArrayAdapter<Zone>(this, R.layout.item_spinner_dropdown, R.id.tv_item,
                zones);

        zoneAdapter
                .setDropDownViewResource(R.layout.item_spinner);
        zoneSpinner.setAdapter(zoneAdapter);

        wardAdapter = new ArrayAdapter<Ward>(this, R.layout.item_spinner_dropdown, R.id.tv_item,
                wards);

        wardAdapter
                .setDropDownViewResource(R.layout.item_spinner);
        wardSpinner.setAdapter(wardAdapter);
        wardSpinner.setOnItemSelectedListener(this);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onSubmitClick(View view) {
        String errorMessage = validateInput();
        if (!errorMessage.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(errorMessage)
                    .setPositiveButton(getString(R.string.ok), null);
            builder.create().show();
        } else {
            submitData();
        }
    }

    private void submitData() {
        // Cancelled: nothing happens. Failed with error code 104: the server's error is shown and
        // the screen closes. Any other failure: no dialog, and the form stays filled. Succeeded:
        // the server's message is shown, then the screen closes.
        submitTask = new RankingSubmitTask(SwachhataRankingMarketAssociationActivity.this, getString(R.string.submitting_data_msg), new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                if (cancelled) {
                    return;
                }
                // The response is read from the task only once it has completed.
                final SubmitResponse submitResponse = submitTask.getResponse();
                if (!success) {
                    if (submitResponse != null && submitResponse.getError() != null && submitResponse.getError().getCode() == 104) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SwachhataRankingMarketAssociationActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage(submitResponse.getError().getMessage())
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int i) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                        builder.create().show();
                    }
                    return;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SwachhataRankingMarketAssociationActivity.this);
                    builder.setCancelable(false);
                    // `submitResponse` is dereferenced here without a check, so a successful task
                    // is expected to carry a response.
                    builder.setMessage(submitResponse.getMessage())
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                    builder.create().show();
                }
            }
        }, true);

        // The category comes from the toolbar text, which is R.string.market_associations. Editing
        // that string alters what is submitted.
        submitTask.setCategory(titleView.getText().toString().trim());
        submitTask.setName(marketAssociationNameField.getText().toString().trim());
        submitTask.setRepresentativeName(representativeNameField.getText().toString().trim());
        submitTask.setMobileNumber(mobileNumberField.getText().toString().trim());
        submitTask.setAddress(addressField.getText().toString().trim());
        // Validation has passed, so both selections are real entries and not the position-0
        // placeholders.
        submitTask.setZoneId(selectedZone._id);
        submitTask.setZoneName(selectedZone.getName());
        submitTask.setWardId(selectedWard._id);
        submitTask.setWardName(selectedWard.getName());
        submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The checks run in field order and only the first failure's message is returned. An empty
     * string means the input is valid. Only the mobile number's trimmed length is checked, which
     * must be at least 10.
     */
    private String validateInput() {
        String errorMessage = "";
        if (TextUtils.isEmpty(marketAssociationNameField.getText().toString().trim())) {
            errorMessage = getString(R.string.market_association_name_alert);
        } else if (TextUtils.isEmpty(representativeNameField.getText().toString().trim())) {
            errorMessage = getString(R.string.reprentative_name_alert);
        } else if (TextUtils.isEmpty(mobileNumberField.getText().toString().trim())) {
            errorMessage = getString(R.string.mobile_number_alert);
        } else if (mobileNumberField.getText().toString().trim().length() < 10) {
            errorMessage = getString(R.string.valid_mobile_number);
        } else if (TextUtils.isEmpty(addressField.getText().toString().trim())) {
            errorMessage = getString(R.string.alert_address_provide);
        } else if (zoneSpinner.getSelectedItemPosition() == 0) {
            errorMessage = getString(R.string.zone_alert);
        } else if (wardSpinner.getSelectedItemPosition() == 0) {
            errorMessage = getString(R.string.ward_alert);
        }
        return errorMessage;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // One listener serves both spinners and tells them apart by id.
        if (parent.getId() == R.id.spZone) {
            selectedZone = zones.get(position);
            try {
                // Reload the wards belonging to the selected zone
                wards.clear();
                // This loads only the wards whose parent_id matches the chosen zone's id.
                List<Ward> wardsList = UMApp.getInstance().getDbHelper().getDao(Ward.class).queryBuilder().where().eq("parent_id", selectedZone.getZoneId()).query();
                wards.addAll(wardsList);
                // The placeholder is added back at index 0 after the list was cleared, because
                // validation depends on it.
                Ward ward = new Ward();
                ward.setName("Select Ward");
                ward.setId("0");
                wards.add(0, ward);

                if (wardSpinner != null && wardAdapter != null) {
                    // Selecting the placeholder drops any ward chosen under the old zone.
                    // notifyDataSetChanged then refreshes the adapter over the mutated list.
                    wardSpinner.setSelection(0);
                    wardAdapter.notifyDataSetChanged();
                    wardSpinner.setOnItemSelectedListener(this);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (parent.getId() == R.id.spWard) {
            // The index comes from the current `wards` list, whose entry 0 is the placeholder.
            selectedWard = wards.get(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
