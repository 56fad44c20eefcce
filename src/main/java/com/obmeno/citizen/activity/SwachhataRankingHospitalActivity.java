/*
 * Collects a hospital's details for a cleanliness ranking and submits them. setupViews wires the
 * toolbar, four text inputs and zone and ward spinners, each led by a placeholder at position 0.
 * Picking a zone reloads that zone's wards from the local database. onSubmitClick calls
 * validateInputs and, only when it returns an empty string, calls submitData. submitData copies
 * the trimmed inputs and the chosen zone and ward into a RankingSubmitTask and runs it. The task's
 * listener reports the result in a dialog whose OK button closes the screen.
 */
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
import com.obmeno.citizen.model.Ward;
import com.obmeno.citizen.model.Zone;
import com.obmeno.citizen.model.SubmitResponse;
import com.obmeno.citizen.task.RankingSubmitTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.sanand.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A single listener serves both spinners, telling them apart by view id.
 */
public class SwachhataRankingHospitalActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener{
    private TextView titleView;
    private EditText hospitalNameInput;
    private EditText representativeNameInput;
    private EditText mobileInput;
    private EditText addressInput;
    private Spinner zoneSpinner;
    private Spinner wardSpinner;
    private ArrayAdapter<Zone> zoneAdapter;
    private ArrayAdapter<Ward> wardAdapter;
    /**
     * Shared with the adapters as their backing lists. Index 0 is always a placeholder with id
     * "0", which validateInputs reads as no choice made.
     */
    private List<Zone> zones = new ArrayList<>();
    private List<Ward> wards = new ArrayList<>();
    /**
     * Filled by onItemSelected; submitData dereferences them only after validation has required a
     * real selection in both spinners.
     */
    private Zone selectedZone = null;
    private Ward selectedWard = null;
    private RankingSubmitTask submitTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swachhata_ranking_hospital);
        setupViews();
    }

    private void setupViews(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView = (TextView) toolbar.findViewById(R.id.tvActionBarTitle);
        titleView.setText(R.string.hospital_title);
        hospitalNameInput = (EditText) findViewById(R.id.etHospitalName);
        representativeNameInput = (EditText) findViewById(R.id.etRepresentativeName);
        mobileInput = (EditText) findViewById(R.id.etMobileNumber);
        addressInput = (EditText) findViewById(R.id.etAddress);
        zoneSpinner = (Spinner) findViewById(R.id.spZone);
        wardSpinner = (Spinner) findViewById(R.id.spWard);
        // The placeholder is inserted ahead of the database rows, so it stays at index 0 and is
        // the first item shown.
        Zone defZone = new Zone();
        defZone.setName("Select Zone");
        defZone.setZoneId("0");
        zones.add(0, defZone);

        Ward defWard = new Ward();
        defWard.setName("Select Ward");
        defWard.setId("0");
        wards.add(0, defWard);

        // If reading zones fails, the error is only logged; the spinner then lists just the
        // placeholder, so the form cannot pass validation.
        try {
            zones.addAll(UMApp.getInstance().getDbHelper().getAll(Zone.class));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Set before the adapter, so the spinner's initial selection at position 0 reaches
        // onItemSelected and triggers a ward query for the placeholder id "0".
        zoneSpinner.setOnItemSelectedListener(this);
        // The constructor layout draws the closed spinner and item_spinner draws the open-list
        // rows. Each shows the item's toString() in tv_item.
        zoneAdapter = new ArrayAdapter<Zone>(this, R.layout.item_spinner_dropdown,
                R.id.tv_item,
                zones);
        zoneAdapter.setDropDownViewResource(R.layout.item_spinner);
        zoneSpinner.setAdapter(zoneAdapter);

        wardAdapter = new ArrayAdapter<Ward>(this, R.layout.item_spinner_dropdown,
                R.id.tv_item,
                wards);
        wardAdapter.setDropDownViewResource(R.layout.item_spinner);
        wardSpinner.setAdapter(wardAdapter);
        wardSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On an error, only the first failing check's message is shown, in a non-cancelable alert, and
     * nothing is submitted.
     */
    public void onSubmitClick(View v) {
        String errorStr = validateInputs();
        if (!errorStr.isEmpty()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(errorStr).setPositiveButton(getString(R.string.ok), null);
            alertDialog.create().show();
            return;
        }
        submitData();
    }

    /**
     * submitTask must hold this task because the listener pulls the response from it once the task
     * finishes.
     */
    private void submitData() {
        submitTask = new RankingSubmitTask(this, getString(R.string.submitting_data_msg),
                new TaskCallbacks.ResultListener() {
                    @Override
                    public void onResult(boolean success, boolean cancelled) {
                        if (cancelled) {
                            return;
                        }

                        SubmitResponse errRespose = submitTask.getResponse();
                        // A failed submission shows a dialog only for error code 104. Any other
                        // failure ends silently with the form still open.
                        if (!success) {
                            if (errRespose != null && errRespose.getError() != null) {
                                // Shows the server's text; OK dismisses the dialog and finishes
                                // the activity.
                                if (errRespose.getError().getCode() == 104) {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                            SwachhataRankingHospitalActivity.this);
                                    alertDialog.setCancelable(false);
                                    String msgString = errRespose.getError().getMessage();
                                    alertDialog.setMessage(msgString).setPositiveButton(
                                            getString(R.string.ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    finish();
                                                }
                                            });
                                    alertDialog.create().show();
                                }
                            }
                        } else {
                            // On success the response message is displayed, and OK closes both the
                            // dialog and the activity.
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                    SwachhataRankingHospitalActivity.this);
                            alertDialog.setCancelable(false);
                            alertDialog.setMessage(errRespose.getMessage()).setPositiveButton(
                                    getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    });
                            alertDialog.create().show();
                        }
                    }
                }, true);
        // The toolbar title identifies the kind of institution being ranked
        submitTask.setCategory(titleView.getText().toString().trim());
        submitTask.setName(hospitalNameInput.getText().toString().trim());
        submitTask.setRepresentativeName(representativeNameInput.getText().toString().trim());
        submitTask.setMobileNumber(mobileInput.getText().toString().trim());
        submitTask.setAddress(addressInput.getText().toString().trim());
        // Both selections are non-null here because validation rejected position 0 on each
        // spinner, and onItemSelected stores the item at the chosen position.
        submitTask.setZoneId(selectedZone._id);
        submitTask.setZoneName(selectedZone.getName());
        submitTask.setWardId(selectedWard._id);
        submitTask.setWardName(selectedWard.getName());
        submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Checks follow the form's order and return the first failing message, or an empty string when
     * all pass. The mobile number only needs 10 or more characters after trimming. For example,
     * "98765" fails, while "9876543210" passes.
     */
    private String validateInputs() {
        String errMsg = "";
        if (TextUtils.isEmpty(hospitalNameInput.getText().toString().trim())) {
            errMsg = getString(R.string.hospital_name_alert);
        }
        else if(TextUtils.isEmpty(representativeNameInput.getText().toString().trim())){
            errMsg = getString(R.string.reprentative_name_alert);
        }
        else if (TextUtils.isEmpty(mobileInput.getText().toString().trim())) {
            errMsg = getString(R.string.mobile_number_alert);
        }
        else if (mobileInput.getText().toString().trim().length() < 10) {
            errMsg = getString(R.string.valid_mobile_number);
        }
        else if(TextUtils.isEmpty(addressInput.getText().toString().trim())){
            errMsg = getString(R.string.alert_address_provide);
        }
        else if(zoneSpinner.getSelectedItemPosition() == 0){
            errMsg = getString(R.string.zone_alert);
        }
        else if(wardSpinner.getSelectedItemPosition() == 0){
            errMsg = getString(R.string.ward_alert);
        }
        return errMsg;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // Choosing a zone reloads wards by matching their parent_id to the zone's id.
        if (adapterView.getId() == R.id.spZone) {
            selectedZone = zones.get(position);
            try {
                // Cleared and refilled in place because wardAdapter shares this list instance;
                // assigning a new list would not reach the adapter.
                wards.clear();
                List<Ward> tempWards = UMApp.getInstance().getDbHelper()
                        .getDao(Ward.class).queryBuilder().where()
                        .eq("parent_id", selectedZone.getZoneId()).query();
                wards.addAll(tempWards);

                // After the query, a new placeholder goes back to index 0 so position 0 still
                // means no ward chosen.
                Ward defWard = new Ward();
                defWard.setName("Select Ward");
                defWard.setId("0");
                wards.add(0, defWard);
                if (wardSpinner != null && wardAdapter != null) {
                    // Returns the ward spinner to its placeholder so a ward must be picked again
                    // for the new zone. selectedWard updates only when the ward spinner reports a
                    // selection.
                    wardSpinner.setSelection(0);
                    wardAdapter.notifyDataSetChanged();
                    wardSpinner.setOnItemSelectedListener(this);
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (adapterView.getId() == R.id.spWard) {
            selectedWard = wards.get(position);
        }
    }

    /**
     * No action: the previous choices remain in selectedZone and selectedWard.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
