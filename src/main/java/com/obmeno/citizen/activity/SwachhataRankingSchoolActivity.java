/*
 * Collects a resident welfare association's ranking entry. The entry is the association name,
 * representative, mobile number and address, plus a zone and ward chosen from two spinners filled
 * from the local database. Picking a zone refills the ward spinner with wards whose parent_id
 * equals that zone's id. On submit, validateInput must return an empty string before submitData
 * copies the trimmed fields and the chosen zone and ward into a RankingSubmitTask and runs it on
 * the thread pool. The task's callback reports the outcome in a non-cancelable dialog whose OK
 * button closes the screen.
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
 * Acts as the selection listener for both spinners, and onItemSelected tells them apart by the
 * parent view's id.
 */
public class SwachhataRankingSchoolActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener{
    private TextView titleView;
    private EditText schoolNameView;
    private EditText representativeNameView;
    private EditText mobileNumberView;
    private EditText addressView;
    private Spinner zoneSpinner;
    private Spinner wardSpinner;

    private ArrayAdapter<Zone> zoneAdapter;
    private ArrayAdapter<Ward> wardAdapter;


    private RankingSubmitTask submitTask;


    /**
     * These lists are passed straight to the adapters, so changing them and calling
     * notifyDataSetChanged updates the spinners. Index 0 of each holds a placeholder.
     */
    private List<Zone> zones = new ArrayList<>();
    private List<Ward> wards = new ArrayList<>();
    /**
     * These are assigned only in onItemSelected and read in submitData. The position-0 checks in
     * validateInput keep the placeholders from being submitted.
     */
    private Zone selectedZone = null;
    private Ward selectedWard = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swachhata_ranking_school);

        // This must come after setContentView, because initViews looks up views in the inflated
        // layout.
        initViews();
    }


    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        titleView = (TextView) toolbar.findViewById(R.id.tvActionBarTitle);
        titleView.setText(R.string.school);

        schoolNameView = (EditText) findViewById(R.id.etSchoolName);
        representativeNameView = (EditText) findViewById(R.id.etRepresentativeName);
        mobileNumberView = (EditText) findViewById(R.id.etMobileNumber);
        addressView = (EditText) findViewById(R.id.etAddress);

        zoneSpinner = (Spinner) findViewById(R.id.spZone);
        wardSpinner = (Spinner) findViewById(R.id.spWard);

        // placeholder entries at position 0, rejected by validation
        Zone defaultZone = new Zone();
        defaultZone.setName("Select Zone");
        defaultZone.setZoneId("0");
        // The placeholder is inserted before the database rows, so it sits at position 0, which
        // validateInput treats as no zone chosen.
        zones.add(0, defaultZone);

        Ward defaultWard = new Ward();
        defaultWard.setName("Select Ward");
        defaultWard.setId("0");
        // The ward list starts with only its placeholder, and real wards are loaded once a zone is
        // selected.
        wards.add(0, defaultWard);

        try {
            // If the query throws, the stack trace is printed and the spinner offers only the
            // placeholder, so the form cannot pass validation.
            zones.addAll(UMApp.getInstance().getDbHelper().getAll(Zone.class));
        } catch (SQLException e) {
            e.printStackTrace();
        }

        zoneSpinner.setOnItemSelectedListener(this);

        zoneAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_dropdown, R.id.tv_item, zones);
        zoneAdapter.setDropDownViewResource(R.layout.item_spinner);
        zoneSpinner.setAdapter(zoneAdapter);
        // This adapter wraps the same wards list that onItemSelected clears and refills in place.
        wardAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_dropdown, R.id.tv_item, wards);
        wardAdapter.setDropDownViewResource(R.layout.item_spinner);
        wardSpinner.setAdapter(wardAdapter);

        wardSpinner.setOnItemSelectedListener(this);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {

            // The toolbar's up arrow, enabled in initViews, behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * It takes a View so it can serve as a click handler, but the argument is not read.
     */
    public void onSubmitClick(@SuppressWarnings("unused") View v) {
        String msg = validateInput();

        // An empty message means every check passed. Otherwise only the first failing check's
        // message is shown and nothing is sent.
        if (!msg.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(msg).setPositiveButton(getString(R.string.ok), null);
            builder.create().show();
        } else {
            submitData();
        }
    }
    private  void submitData(){
        // The task is kept in a field so the callback can read its response after it finishes.
        submitTask = new RankingSubmitTask(this, getString(R.string.submitting_data_msg), new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                // A cancelled task shows no dialog and leaves the form open.
                if (cancelled) return;

                SubmitResponse response = submitTask.getResponse();

                // On failure, this callback only reacts to a non-null response with error code
                // 104. Any other failure leaves the form open with no dialog from here.
                if(!success){

                    if (response != null) {
                        // error code 104 is answered with the server's message and closes the screen
                        if (response.getError() != null && response.getError().getCode() == 104) {
                            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(SwachhataRankingSchoolActivity.this);
                            alertDialog.setCancelable(false);
                            alertDialog.setMessage(response.getError().getMessage()).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    SwachhataRankingSchoolActivity.this.finish();
                                }
                            });
                            alertDialog.create().show();
                        }
                    }
                }
                else {
                    // On success, the server's message is shown and OK finishes the activity.
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(SwachhataRankingSchoolActivity.this);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(response.getMessage()).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            SwachhataRankingSchoolActivity.this.finish();
                        }
                    });
                    alertDialog.create().show();
                }
            }
        }, true);

        // The category sent is the toolbar title text set in initViews, so it is the resolved
        // school string.
        submitTask.setCategory(titleView.getText().toString().trim());
        submitTask.setName(schoolNameView.getText().toString().trim());
        submitTask.setRepresentativeName(representativeNameView.getText().toString().trim());
        submitTask.setMobileNumber(mobileNumberView.getText().toString().trim());
        submitTask.setAddress(addressView.getText().toString().trim());
        // Both ids come from the entries last reported by onItemSelected.
        submitTask.setZoneId(selectedZone._id);
        submitTask.setZoneName(selectedZone.getName());
        submitTask.setWardId(selectedWard._id);
        submitTask.setWardName(selectedWard.getName());

        // The task runs on the shared thread pool executor rather than AsyncTask's default serial
        // one.
        submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Checks the fields in order and returns the first failing message, or "" if all pass. Text is
     * trimmed first, so a field holding only spaces counts as empty.
     */
    private String validateInput() {

        String msg = "";
        if (TextUtils.isEmpty(schoolNameView.getText().toString().trim())) {
            msg = getString(R.string.school_name_alert);
        }
        else if (TextUtils.isEmpty(representativeNameView.getText().toString().trim())) {
            msg = getString(R.string.reprentative_name_alert);
        }
        else if (TextUtils.isEmpty(mobileNumberView.getText().toString().trim())) {
            msg = getString(R.string.mobile_number_alert);
        }
        else if (mobileNumberView.getText().toString().trim().length() < 10) {
            msg = getString(R.string.valid_mobile_number);
        }
        else if (TextUtils.isEmpty(addressView.getText().toString().trim())) {
            msg = getString(R.string.alert_address_provide);
        }
        else if (zoneSpinner.getSelectedItemPosition() == 0) {
            msg = getString(R.string.zone_alert);
        }
        else if (wardSpinner.getSelectedItemPosition() == 0) {
            msg = getString(R.string.ward_alert);
        }

        return msg;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Spinners also report their initial selection, so this runs for the placeholder zone too,
     * querying wards whose parent_id is "0".
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {

        if (parent.getId() == R.id.spZone) {
            selectedZone = zones.get(i);
            try {
                // The list is cleared in place, not replaced, because wardAdapter holds this same
                // list.
                wards.clear();
                List<Ward> fetchedWards = UMApp.getInstance().getDbHelper().getDao(Ward.class).queryBuilder()
                        .where().eq("parent_id", selectedZone.getZoneId()).query();

                wards.addAll(fetchedWards);
                Ward defaultWard = new Ward();
                defaultWard.setName("Select Ward");
                defaultWard.setId("0");
                // The placeholder is re-added after the fetched wards so it stays at position 0.
                wards.add(0, defaultWard);
                if (wardSpinner != null && wardAdapter != null) {
                    // Resetting to position 0 means a ward from the new zone must be picked before
                    // validation passes.
                    wardSpinner.setSelection(0);
                    wardAdapter.notifyDataSetChanged();
                    wardSpinner.setOnItemSelectedListener(this);
                }

            } catch (SQLException e) {
                // If the query throws, the stack trace is printed and the steps that re-add the
                // placeholder and refresh the spinner are skipped.
                e.printStackTrace();
            }

        } else if (parent.getId() == R.id.spWard) {
            // Index i matches the wards list because that list is what the ward adapter displays.
            selectedWard = wards.get(i);
        }
    }
}
