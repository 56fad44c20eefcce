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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.ApiResponse;
import com.obmeno.citizen.model.Ward;
import com.obmeno.citizen.model.Zone;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.task.VolunteerRequestTask;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.sanand.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sign-up as a "Jal Mitra" (water volunteer): the volunteer's details, zone and ward, and the work
 * they offer, sent as a volunteer request.
 */
public class JalMitroActivity extends AppCompatActivity {

    private EditText nameField, fatherNameField, addressField, mobileField;
    private RadioGroup genderGroup;
    private Spinner zoneSpinner, wardSpinner;
    private LinearLayout volunteerForLayout;
    private final List<Zone> zones = new ArrayList<>();
    private final List<Ward> wards = new ArrayList<>();
    private ArrayAdapter<Ward> wardAdapter;
    private VolunteerRequestTask requestTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jal_mitro);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        titleView.setTypeface(UMApp.getInstance().getTypeface(3));
        titleView.setText(getString(R.string.title_activity_jal_mitra));

        nameField = (EditText) findViewById(R.id.edName);
        fatherNameField = (EditText) findViewById(R.id.edFatherHusbandName);
        addressField = (EditText) findViewById(R.id.edAddress);
        mobileField = (EditText) findViewById(R.id.edMobileNumber);
        genderGroup = (RadioGroup) findViewById(R.id.rgGender);
        volunteerForLayout = (LinearLayout) findViewById(R.id.llVolunteerFor);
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

    private String validateForm() {
        if (TextUtils.isEmpty(nameField.getText().toString().trim()))
            return getString(R.string.alert_fill_name);
        if (TextUtils.isEmpty(fatherNameField.getText().toString().trim()))
            return getString(R.string.alert_fathername);
        if (TextUtils.isEmpty(addressField.getText().toString().trim()))
            return getString(R.string.alert_fill_address);
        if (mobileField.getText().toString().trim().length() != 10)
            return getString(R.string.alert_fill_phone);
        if (zoneSpinner.getSelectedItem() == null || wardSpinner.getSelectedItem() == null)
            return getString(R.string.alert_select_zone_ward);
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

        ArrayList<String> volunteerFor = new ArrayList<>();
        for (int i = 0; i < volunteerForLayout.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) volunteerForLayout.getChildAt(i);
            if (checkBox.isChecked()) {
                volunteerFor.add(checkBox.getText().toString());
            }
        }
        Zone zone = (Zone) zoneSpinner.getSelectedItem();
        Ward ward = (Ward) wardSpinner.getSelectedItem();

        requestTask = new VolunteerRequestTask(this, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                if (cancelled || isFinishing())
                    return;
                ApiResponse response = requestTask.getResult();
                String reply = getString(R.string.error_unknown);
                if (response != null && response.getMessage() != null) {
                    reply = response.getMessage();
                } else if (response != null && response.getStatus() != null) {
                    reply = response.getStatus().getMessage();
                }
                showMessage(reply, success ? new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                } : null);
            }
        }, getString(R.string.progress_dialog_message), true);
        requestTask.setName(nameField.getText().toString().trim());
        requestTask.setMiddleName(fatherNameField.getText().toString().trim());
        requestTask.setAddress(addressField.getText().toString().trim());
        requestTask.setMobile(mobileField.getText().toString().trim());
        requestTask.setRequestType("jal_mitra");
        requestTask.setZone(zone.getZoneId(), zone.getName());
        requestTask.setWard(ward.getWardId(), ward.getName());
        requestTask.setVolunteerFor(volunteerFor);
        requestTask.setGender(genderGroup.getCheckedRadioButtonId() == R.id.rbFemale ? "female" : "male");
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
