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
 * Registration form for a hotel in the ranking. The zone and ward spinners show the lists `zones`
 * and `wards`, and each list keeps a placeholder at index 0. validateInput treats position 0 as
 * "nothing chosen".
 */
public class SwachhataRankingHotelsActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private TextView titleView;
    private EditText hotelNameField, representativeNameField, mobileNumberField, addressField;
    private Spinner zoneSpinner, wardSpinner;
    private ArrayAdapter<Zone> zoneAdapter;
    private ArrayAdapter<Ward> wardAdapter;

    private List<Zone> zones = new ArrayList<>();
    private List<Ward> wards = new ArrayList<>();
    private Zone selectedZone = null;
    private Ward selectedWard = null;
    private RankingSubmitTask submitTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swachhata_ranking_hotels);
        initViews();
    }

    private void initViews() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView = (TextView) toolbar.findViewById(R.id.tvActionBarTitle);
        titleView.setText(R.string.hotels_title);
        hotelNameField = (EditText) findViewById(R.id.etHotelName);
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
        // If loading zones fails, the zone spinner holds only the placeholder, so validation
        // cannot get past the zone check.
        try {
            zones.addAll(UMApp.getInstance().getDbHelper().getAll(Zone.class));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The listener is attached before the adapter, so the spinner's first selection of
        // position 0 goes through onItemSelected and loads wards for the placeholder zone.
        zoneSpinner.setOnItemSelectedListener(this);
        zoneAdapter = new ArrayAdapter<Zone>(this, R.layout.item_spinner_dropdown, R.id.tv_item,
                zones);

        zoneAdapter
                .setDropDownViewResource(R.layout.item_spinner);
        zoneSpinner.setAdapter(zoneAdapter);

        // The adapter wraps the `wards` list itself, which is why onItemSelected changes that list
        // in place rather than replacing it.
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
        // A cancelled task does nothing. A failure shows a dialog only for error code 104, and any
        // other failure leaves the form open with no message. A success shows the server's
        // message. Both dialogs close the screen when dismissed.
        submitTask = new RankingSubmitTask(SwachhataRankingHotelsActivity.this, getString(R.string.submitting_data_msg), new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                if (cancelled) {
                    return;
                }
                final SubmitResponse submitResponse = submitTask.getResponse();
                if (!success) {
                    if (submitResponse != null && submitResponse.getError() != null && submitResponse.getError().getCode() == 104) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SwachhataRankingHotelsActivity.this);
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
                    AlertDialog.Builder builder = new AlertDialog.Builder(SwachhataRankingHotelsActivity.this);
                    builder.setCancelable(false);
                    // The success path reads the response without a null check, so the task must
                    // always set a response when it reports success.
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

        // The category sent is the toolbar title text, set from R.string.hotels_title. Changing
        // that string changes the submitted category.
        submitTask.setCategory(titleView.getText().toString().trim());
        submitTask.setName(hotelNameField.getText().toString().trim());
        submitTask.setRepresentativeName(representativeNameField.getText().toString().trim());
        submitTask.setMobileNumber(mobileNumberField.getText().toString().trim());
        submitTask.setAddress(addressField.getText().toString().trim());
        // validateInput has already rejected position 0 on both spinners, so these selections are
        // never the placeholders.
        submitTask.setZoneId(selectedZone._id);
        submitTask.setZoneName(selectedZone.getName());
        submitTask.setWardId(selectedWard._id);
        submitTask.setWardName(selectedWard.getName());
        submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns the message for the first check that fails, in field order, or "" when every check
     * passes. The mobile number is checked only for length: 10 or more characters after trimming
     * pass.
     */
    private String validateInput() {
        String errorMessage = "";
        if (TextUtils.isEmpty(hotelNameField.getText().toString().trim())) {
            errorMessage = getString(R.string.hotel_name_alert);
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
        // Both spinners share this listener, so the spinner is identified by its view id.
        if (parent.getId() == R.id.spZone) {
            selectedZone = zones.get(position);
            try {
                // Reload the wards belonging to the selected zone
                wards.clear();
                // Wards are matched on parent_id equal to the selected zone's id string.
                List<Ward> wardsList = UMApp.getInstance().getDbHelper().getDao(Ward.class).queryBuilder().where().eq("parent_id", selectedZone.getZoneId()).query();
                wards.addAll(wardsList);
                // Re-insert the placeholder after the clear so position 0 keeps meaning "no ward".
                Ward ward = new Ward();
                ward.setName("Select Ward");
                ward.setId("0");
                wards.add(0, ward);

                if (wardSpinner != null && wardAdapter != null) {
                    // Reset to the placeholder so a ward from the previous zone is not left
                    // selected. The adapter is then told that its backing list changed.
                    wardSpinner.setSelection(0);
                    wardAdapter.notifyDataSetChanged();
                    wardSpinner.setOnItemSelectedListener(this);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (parent.getId() == R.id.spWard) {
            // Runs for the ward spinner. `position` indexes the current `wards` list, including
            // the placeholder at 0.
            selectedWard = wards.get(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
