/*
 * Runs the first step of a new trade license application. It collects the legacy number, trade
 * type, zone, ward, applicant and contact fields, checks them, and copies them into a static
 * shared detail object before opening the firm-detail screen. Zones come from the local database
 * behind a placeholder entry. Picking a zone re-queries the wards whose parent_id matches and
 * rebuilds the ward list with its own placeholder. saveDetails relies on selectedZone and
 * selectedWard, which the spinner callbacks set, so it runs only after validateInput passes.
 */
package com.obmeno.citizen.activity;

import android.content.Intent;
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
import com.obmeno.citizen.model.NewTradeLicenseDetail;
import com.obmeno.citizen.model.Ward;
import com.obmeno.citizen.model.Zone;
import com.obmeno.sanand.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NewTradeLicenseActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {


    /**
     * Static and final, so every instance of this screen writes into the same object, and the
     * object outlives the activity.
     */
    public static final NewTradeLicenseDetail detail = new NewTradeLicenseDetail();
    private String title;

    private EditText legacyNumberInput;
    private Spinner tradeTypeSpinner;
    private Spinner zoneSpinner;
    private Spinner wardSpinner;

    private EditText applicantFirstNameInput,applicantLastNameInput,fatherFirstNameInput,fatherLastNameInput;
    private EditText mobileNumberInput,mailInput;
    private EditText propertyIdInput;

    private ArrayAdapter<Zone> zoneAdapter;
    private ArrayAdapter<Ward> wardAdapter;

    private Zone selectedZone;
    private Ward selectedWard;

    /**
     * Index 0 of each list holds a placeholder whose id is "0"; validateInput treats position 0 as
     * no choice.
     */
    private List<Zone> zones = new ArrayList<Zone>();
    private List<Ward> wards = new ArrayList<Ward>();

    /**
     * Set in onCreate, so it refers to the most recently created instance of this screen.
     */
    public static NewTradeLicenseActivity instance;


    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_trade_license);
        instance = this;

        Bundle extras = getIntent().getExtras();

        if(extras != null && extras.containsKey("title")){

            title = extras.getString("title");

        }

        initViews();

    }

    private void initViews() {

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView)toolbar.findViewById(R.id.tvActionBarTitle)).setText(title);

        legacyNumberInput = (EditText)findViewById(R.id.etLegacyNumber);
        tradeTypeSpinner = (Spinner)findViewById(R.id.spTradeType);
        zoneSpinner = (Spinner)findViewById(R.id.spZone);
        wardSpinner = (Spinner)findViewById(R.id.spWard);
        applicantFirstNameInput = (EditText)findViewById(R.id.etApplicantFirstName);
        applicantLastNameInput = (EditText)findViewById(R.id.etApplicantLastName);
        fatherFirstNameInput = (EditText)findViewById(R.id.etApplicantFatherFirstName);
        fatherLastNameInput = (EditText)findViewById(R.id.etApplicantFatherLastName);
        mobileNumberInput = (EditText)findViewById(R.id.etMobileNumber);
        mailInput = (EditText)findViewById(R.id.etMail);
        propertyIdInput = (EditText)findViewById(R.id.etPropertId);


        ArrayAdapter<String> tradeTypeAdapter = new ArrayAdapter<String>(this,R.layout.item_spinner_dropdown,R.id.tv_item,getResources().getStringArray(R.array.tradeType));
        tradeTypeAdapter.setDropDownViewResource(R.layout.item_spinner);
        tradeTypeSpinner.setAdapter(tradeTypeAdapter);
        // The trade type needs no callback; its value is read straight from the spinner when the
        // details are saved.
        tradeTypeSpinner.setOnItemSelectedListener(null);

        Zone defaultZone = new Zone();
        defaultZone.setName("Select Zone");
        defaultZone.setZoneId("0");
        zones.add(0,defaultZone);

        Ward defaultWard = new Ward();
        defaultWard.setName("Select Ward");
        defaultWard.setId("0");
        wards.add(0,defaultWard);

        try {

            // If the query fails, only the placeholder remains, so the zone check in validateInput
            // can never pass.
            zones.addAll(UMApp.getInstance().getDbHelper().getAll(Zone.class));

        }
        catch (SQLException e) {

            e.printStackTrace();

        }
        // Selecting a zone drives the ward list through onItemSelected.
        zoneSpinner.setOnItemSelectedListener(this);

        zoneAdapter = new ArrayAdapter<Zone>(this,R.layout.item_spinner_dropdown,R.id.tv_item,zones);
        zoneAdapter.setDropDownViewResource(R.layout.item_spinner);
        zoneSpinner.setAdapter(zoneAdapter);

        wardAdapter = new ArrayAdapter<Ward>(this,R.layout.item_spinner_dropdown,R.id.tv_item,wards);
        wardAdapter.setDropDownViewResource(R.layout.item_spinner);
        wardSpinner.setAdapter(wardAdapter);
        wardSpinner.setOnItemSelectedListener(this);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onNextClick(View v){

        String message = validateInput();
        // An empty message means every check passed.
        if(!message.isEmpty()){

            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setCancelable(false);
            ab.setMessage(message).setPositiveButton(getString(R.string.ok),null);
            ab.create().show();

        }
        else{

            // The details are written into the shared object before the next screen is started.
            saveDetails();
            Intent iNext = new Intent(this,NewTradeLicenseFirmDetailActivity.class);
            startActivity(iNext);

        }

    }

    private void saveDetails(){

        detail.setLegacyNumber(legacyNumberInput.getText().toString().trim());
        detail.setTradeType(tradeTypeSpinner.getSelectedItem().toString());

        // The stored zone id is the entity's _id field, while the ward query in onItemSelected
        // uses getZoneId. Validation has already required non-placeholder positions, and
        // onItemSelected recorded the matching objects.
        detail.setZoneId(selectedZone._id);
        detail.setZoneName(selectedZone.getName());

        detail.setWardId(selectedWard._id);
        detail.setWardName(selectedWard.getName());

        detail.setApplicantFirstName(applicantFirstNameInput.getText().toString().trim());
        detail.setApplicantLastName(applicantLastNameInput.getText().toString().trim());

        detail.setApplicantFatherFirstName(fatherFirstNameInput.getText().toString().trim());
        detail.setApplicantFatherLastName(fatherLastNameInput.getText().toString().trim());

        detail.setMobileNumber(mobileNumberInput.getText().toString().trim());

        detail.setMail(mailInput.getText().toString().trim());
        detail.setPropertyId(propertyIdInput.getText().toString().trim()); // required

    }

    /**
     * Checks run in a fixed order and only the first failure is returned, so the user sees one
     * problem at a time. For example, a blank legacy number with no zone chosen reports only the
     * legacy-number alert.
     */
    private String validateInput(){

        if(TextUtils.isEmpty(legacyNumberInput.getText().toString().trim())){

            return getString(R.string.legacy_number_alert);

        }
        else if(tradeTypeSpinner.getSelectedItemPosition() == 0){

            return getResources().getString(R.string.trade_type_alert);

        }
        else if(zoneSpinner.getSelectedItemPosition() == 0){

            return getResources().getString(R.string.zone_alert);
        }

        else if(wardSpinner.getSelectedItemPosition() == 0){

            return getResources().getString(R.string.ward_alert);

        }
        else if(TextUtils.isEmpty(applicantFirstNameInput.getText().toString().trim())){

            return getResources().getString(R.string.applicant_first_name_alert);

        }
        else if(TextUtils.isEmpty(applicantLastNameInput.getText().toString().trim())){

            return getResources().getString(R.string.applicant_last_name_alert);

        }
        else if(TextUtils.isEmpty(fatherFirstNameInput.getText().toString().trim())){

            return getResources().getString(R.string.applicant_father_first_name_alert);

        }
        else if(TextUtils.isEmpty(fatherLastNameInput.getText().toString().trim())){

            return getResources().getString(R.string.applicant_father_last_name_alert);

        }
        else if(TextUtils.isEmpty(mobileNumberInput.getText().toString().trim())){

            return getResources().getString(R.string.mobile_number_alert);

        }
        else if(TextUtils.isEmpty(mailInput.getText().toString().trim())){

            return getResources().getString(R.string.mail_alert);

        }
        else if(!UMApp.getInstance().isValidEmail(mailInput)){

            return getResources().getString(R.string.valid_email_alert);

        }
        else if(TextUtils.isEmpty(propertyIdInput.getText().toString().trim())){

            return getResources().getString(R.string.property_id_alert);

        }
        return "";
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        try {
            // Both the zone and ward spinners share this listener, told apart by the view id.
            if (parent.getId() == R.id.spZone) {
                selectedZone = zones.get(position);

                // The list is cleared and refilled in place because wardAdapter holds this same
                // list object.
                wards.clear();
                // For example, a zone whose zoneId is "3" loads every Ward row with parent_id "3".
                List<Ward> wardList = UMApp.getInstance().getDbHelper().getDao(Ward.class).queryBuilder().where().eq("parent_id", selectedZone.getZoneId()).query();

                wards.addAll(wardList);
                Ward defaultWard = new Ward();
                defaultWard.setName("Select Ward");
                defaultWard.setId("0");
                // The placeholder is put back at the front after the query results, so position 0
                // still means no ward.
                wards.add(0, defaultWard);
                if (wardSpinner != null && wardAdapter != null) {
                    // Resets the ward choice to the placeholder and tells the adapter that the
                    // list contents changed.
                    wardSpinner.setSelection(0);
                    wardAdapter.notifyDataSetChanged();
                    wardSpinner.setOnItemSelectedListener(this);
                }

            } else if (parent.getId() == R.id.spWard) {
                // Indexes the current ward list, which the last zone choice rebuilt.
                selectedWard = wards.get(position);
            }
        }
        catch (SQLException e){
            e.printStackTrace();
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
