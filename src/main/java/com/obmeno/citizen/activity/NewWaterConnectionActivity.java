/*
 * Collects a new water connection application from a form and sends it to the server in a
 * background task. Zones are loaded once from the local database, and choosing a zone reloads that
 * zone's wards into a list shared by both ward spinners. When the billing-address checkbox is
 * checked the billing section is hidden and its checks are skipped. Submitting runs validateForm
 * first, which returns the message for the first problem it finds. Only when that message is empty
 * does submitForm copy every field into a WaterConnectionSubmitTask and report the server's reply
 * in a dialog.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.SubmitResponse;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.task.WaterConnectionSubmitTask;
import com.obmeno.citizen.model.Ward;
import com.obmeno.citizen.model.Zone;
import com.obmeno.sanand.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NewWaterConnectionActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
    private EditText applicantName;
    private EditText applicantHindiName, mobileNumber, buildingName, houseNumber, floor, street, locality;
    private Spinner zoneSpinner, wardSpinner;
    private EditText propertyId, shopId, postalCode;
    private Spinner propertyTypeSpinner;
    private EditText rateType;
    private CheckBox billingAddressCheckbox;
    private LinearLayout billingDetails;
    private EditText billingBuildingName, billingHouseNumber, billingFloor, billingStreet, billingLocality, billingPropertyId, billingShopId, billingPostalCode;
    private Spinner billingZoneSpinner, billingWardSpinner;
    /**
     * Zone choices for both zone spinners: index 0 is always the "Select Zone" placeholder,
     * followed by every Zone row from the database.
     */
    private List<Zone> zones = new ArrayList<>();
    /**
     * Ward choices for both ward spinners. The list is cleared and refilled each time either zone
     * spinner changes, so it only ever holds the wards of the zone chosen last, after a "Select
     * Ward" placeholder at index 0.
     */
    private List<Ward> wards = new ArrayList<>();
    /**
     * Set by onItemSelected. Spinners report their initial position too, so these can briefly hold
     * the placeholder before the user picks anything.
     */
    private Zone selectedZone, billingSelectedZone;
    private Ward selectedWard, billingSelectedWard;
    private ArrayAdapter<Zone> zoneAdapter;
    private ArrayAdapter<Ward> wardAdapter;
    String agreed = "";
    /**
     * Kept in a field so the result callback built in submitForm can read the response from the
     * same task after it finishes.
     */
    private WaterConnectionSubmitTask submitTask;
    private CheckBox declarationCheckbox;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_water_connection);

        // Receive the title from intent and set it to actionbar
        Bundle extras = getIntent().getExtras();
        // The title extra is optional. Without it the title stays null and the toolbar title view
        // gets no text.
        if (extras != null) {
            if (extras.containsKey("title")) {
                title = extras.getString("title");
            }

        }

        initViews();
    }

    /**
     * Binds every form view, fills the zone spinners, and attaches the ward and property-type
     * adapters and listeners. It runs once from onCreate, after the layout is set and the title
     * has been read.
     */
    private void initViews() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // The title goes into a custom TextView inside the toolbar, so the action bar's own title
        // is turned off.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvActionBarTitle = (TextView) myToolbar.findViewById(R.id.tvActionBarTitle);
        tvActionBarTitle.setText(title);
        applicantName = findViewById(R.id.etEnglishName);
        applicantHindiName = findViewById(R.id.etHindiName);
        mobileNumber = findViewById(R.id.etMobileNumber);
        buildingName = findViewById(R.id.etBuildingName);
        houseNumber = findViewById(R.id.etHouseNumber);
        floor = findViewById(R.id.etFloor);
        street = findViewById(R.id.etStreet);
        locality = findViewById(R.id.etLocality);
        zoneSpinner = findViewById(R.id.spZone);
        wardSpinner = findViewById(R.id.spWard);
        propertyId = findViewById(R.id.etPropertyId);
        shopId = findViewById(R.id.etShopId);
        postalCode = findViewById(R.id.etPostalCode);
        propertyTypeSpinner = findViewById(R.id.spPropertyType);
        rateType = findViewById(R.id.etRateType);
        billingAddressCheckbox = findViewById(R.id.billingAddressCheckbox);
        billingDetails = findViewById(R.id.llBillingDetails);
        billingBuildingName = findViewById(R.id.etBillingBuildingName);
        billingHouseNumber = findViewById(R.id.etBillingHouseNumber);
        billingFloor = findViewById(R.id.etBillingFloor);
        billingStreet = findViewById(R.id.etBillingStreet);
        billingLocality = findViewById(R.id.etBillingLocality);
        billingZoneSpinner = findViewById(R.id.spBillingZone);
        billingWardSpinner = findViewById(R.id.spBillingWard);
        billingPropertyId = findViewById(R.id.etBillingPropertyId);
        billingShopId = findViewById(R.id.etBillingShopId);
        billingPostalCode = findViewById(R.id.etBillingPostalCode);
        declarationCheckbox = findViewById(R.id.declarationCheckbox);

        // The placeholder sits at position 0, and validateForm rejects position 0 on either zone
        // spinner, so the user must pick a real zone.
        Zone defaultZoneSelect = new Zone();
        defaultZoneSelect.setName("Select Zone");
        defaultZoneSelect.setZoneId("0");
        zones.add(0, defaultZoneSelect);

        // If the query fails, only the placeholder is left, and validation then blocks submission
        // at the zone check.
        try {
            zones.addAll(UMApp.getInstance().getDbHelper().getAll(Zone.class));
        } catch (SQLException e) {
            e.printStackTrace();
        }

        zoneSpinner.setOnItemSelectedListener(this);
        billingZoneSpinner.setOnItemSelectedListener(this);
        // One adapter serves both zone spinners. That works because the zone list never changes
        // after this point.
        zoneAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_dropdown, R.id.tv_item, zones);
        zoneAdapter.setDropDownViewResource(R.layout.item_spinner);
        zoneSpinner.setAdapter(zoneAdapter);
        billingZoneSpinner.setAdapter(zoneAdapter);


        // One adapter over the shared wards list serves both ward spinners, so refilling the list
        // changes what both of them show.
        wardAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_dropdown, R.id.tv_item, wards);
        wardAdapter.setDropDownViewResource(R.layout.item_spinner);
        wardSpinner.setAdapter(wardAdapter);
        billingWardSpinner.setAdapter(wardAdapter);
        wardSpinner.setOnItemSelectedListener(this);
        billingWardSpinner.setOnItemSelectedListener(this);

        ArrayAdapter<String> propertyTypeAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_dropdown, R.id.tv_item, getResources().getStringArray(R.array.propertyType));
        propertyTypeAdapter.setDropDownViewResource(R.layout.item_spinner);
        propertyTypeSpinner.setAdapter(propertyTypeAdapter);
        // The property type needs no listener: submitForm reads the selected item directly.
        propertyTypeSpinner.setOnItemSelectedListener(null);

        // Only this checkbox is registered with onCheckedChanged, and it is what toggles the
        // billing section.
        billingAddressCheckbox.setOnCheckedChangeListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * An empty message from validateForm means every check passed. Otherwise the message is shown
     * in a non-cancelable dialog whose OK button just closes it, and nothing is sent.
     */
    public void onSubmitClick(View view) {
        String msg = validateForm();
        if (!msg.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(msg).setPositiveButton(getString(R.string.ok), null);
            builder.create().show();
        } else {
            submitForm();
        }
    }

    /**
     * Builds the task with a result callback, copies every form value into it, and starts it.
     * Callers must run validateForm first, because the zone and ward fields below are read without
     * null checks.
     */
    private void submitForm() {
        submitTask = new WaterConnectionSubmitTask(this, getString(R.string.submitting_data_msg), new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                // A cancelled task shows no dialog at all.
                if (cancelled) {
                    return;
                }
                // Shows the server's message. After a success pressing OK closes this screen.
                SubmitResponse submitResponse = submitTask.getResponse();
                AlertDialog.Builder builder = new AlertDialog.Builder(NewWaterConnectionActivity.this);
                builder.setCancelable(false);
                builder.setMessage(submitResponse != null ? submitResponse.getMessage() : getString(R.string.error_unknown)).setPositiveButton(getString(R.string.ok), !success ? null : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        NewWaterConnectionActivity.this.finish();
                    }
                });
                builder.create().show();
            }
        }, true);

        // Text is trimmed here the same way validateForm trims it, so a value that passed the
        // emptiness check is sent without surrounding spaces.
        submitTask.setApplicantName(applicantName.getText().toString().trim());
        submitTask.setApplicantHindiName(applicantHindiName.getText().toString().trim());
        submitTask.setMobileNumber(mobileNumber.getText().toString().trim());
        submitTask.setBuildingName(buildingName.getText().toString().trim());
        submitTask.setHouseNumber(houseNumber.getText().toString().trim());
        submitTask.setFloor(floor.getText().toString().trim());
        submitTask.setStreet(street.getText().toString().trim());
        submitTask.setLocality(locality.getText().toString().trim());
        // The id is sent as _id, while the ward lookup in onItemSelected filters on getZoneId().
        // These are two separate properties of Zone.
        submitTask.setZoneId(selectedZone._id);
        submitTask.setWardId(selectedWard._id);
        submitTask.setZoneName(selectedZone.getName());
        submitTask.setWardName(selectedWard.getName());
        submitTask.setPropertyId(propertyId.getText().toString().trim());
        submitTask.setShopId(shopId.getText().toString().trim());
        submitTask.setPostalCode(postalCode.getText().toString().trim());
        submitTask.setPropertyType(propertyTypeSpinner.getSelectedItem().toString());
        submitTask.setRateType(rateType.getText().toString().trim());
        // The boolean becomes the string "true" or "false". Checked means the billing address is
        // the same as the connection address.
        submitTask.setBillingAddressSame("" + billingAddressCheckbox.isChecked());
        // The billing fields are sent whatever the checkbox state, so a hidden section still sends
        // any text typed before it was hidden.
        submitTask.setBillingBuildingName(billingBuildingName.getText().toString().trim());
        submitTask.setBillingHouseNumber(billingHouseNumber.getText().toString().trim());
        submitTask.setBillingFloor(billingFloor.getText().toString().trim());
        submitTask.setBillingStreet(billingStreet.getText().toString().trim());
        submitTask.setBillingLocality(billingLocality.getText().toString().trim());
        // Billing zone and ward are null until a billing spinner reports a selection. In that case
        // empty strings are sent.
        submitTask.setBillingWardId(billingSelectedWard != null ? billingSelectedWard._id : "");
        submitTask.setBillingZoneId(billingSelectedZone != null ? billingSelectedZone._id : "");
        submitTask.setBillingZoneName(billingSelectedZone != null ? billingSelectedZone.getName() : "");
        submitTask.setBillingWardName(billingSelectedWard != null ? billingSelectedWard.getName() : "");
        submitTask.setBillingPropertyId(billingPropertyId.getText().toString().trim());
        submitTask.setBillingShopId(billingShopId.getText().toString().trim());
        submitTask.setBillingPostalCode(billingPostalCode.getText().toString().trim());
        submitTask.setDeclarationAccepted("" + declarationCheckbox.isChecked());
        // The task runs on the shared thread pool and reports back through the callback above.
        submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Checks the fields in a fixed order and returns the message for the first failure only, or an
     * empty string when everything passes. Example: if both the mobile number and the floor are
     * blank, only the mobile number message comes back, because the checks stop at the first
     * failure.
     */
    private String validateForm() {
        String msg = "";
        if (TextUtils.isEmpty(applicantName.getText().toString().trim())) {
            msg = getString(R.string.applicant_name_alert);
        } else if (TextUtils.isEmpty(applicantHindiName.getText().toString().trim())) {
            msg = getString(R.string.applicant_hindi_name_alert);
        } else if (TextUtils.isEmpty(mobileNumber.getText().toString().trim())) {
            msg = getString(R.string.mobile_number_alert);
        } else if (TextUtils.isEmpty(buildingName.getText().toString().trim())) {
            msg = getString(R.string.building_number_alert);
        } else if (TextUtils.isEmpty(houseNumber.getText().toString().trim())) {
            msg = getString(R.string.house_number_alert);
        } else if (TextUtils.isEmpty(floor.getText().toString().trim())) {
            msg = getString(R.string.floor_alert);
        } else if (TextUtils.isEmpty(street.getText().toString().trim())) {
            msg = getString(R.string.street_alert);
        } else if (TextUtils.isEmpty(locality.getText().toString().trim())) {
            msg = getString(R.string.locality_alert);
        } else if (zoneSpinner.getSelectedItemPosition() == 0) {
            msg = getString(R.string.zone_alert);
        } else if (wardSpinner.getSelectedItemPosition() == 0) {
            msg = getString(R.string.ward_alert);
        } else if (TextUtils.isEmpty(propertyId.getText().toString().trim())) {
            msg = getString(R.string.property_id_alert);
        } else if (TextUtils.isEmpty(shopId.getText().toString().trim())) {
            msg = getString(R.string.shop_id_alert);
        } else if (TextUtils.isEmpty(postalCode.getText().toString().trim())) {
            msg = getString(R.string.postal_code_alert);
        } else if (propertyTypeSpinner.getSelectedItemPosition() == 0) {
            msg = getString(R.string.property_type_alert);
        } else if (TextUtils.isEmpty(rateType.getText().toString().trim())) {
            msg = getString(R.string.rate_type_alert);
        } else if (billingDetails.getVisibility() == View.VISIBLE && TextUtils.isEmpty(billingBuildingName.getText().toString().trim())) {
            msg = getString(R.string.billing_building_number_alert);
        } else if (billingDetails.getVisibility() == View.VISIBLE && TextUtils.isEmpty(billingHouseNumber.getText().toString().trim())) {
            msg = getString(R.string.billing_house_number_alert);
        } else if (billingDetails.getVisibility() == View.VISIBLE && TextUtils.isEmpty(billingFloor.getText().toString().trim())) {
            msg = getString(R.string.billing_floor_alert);
        } else if (billingDetails.getVisibility() == View.VISIBLE && TextUtils.isEmpty(billingStreet.getText().toString().trim())) {
            msg = getString(R.string.billing_street_alert);
        } else if (billingDetails.getVisibility() == View.VISIBLE && TextUtils.isEmpty(billingLocality.getText().toString().trim())) {
            msg = getString(R.string.billing_locality_alert);
        } else if (billingDetails.getVisibility() == View.VISIBLE && billingZoneSpinner.getSelectedItemPosition() == 0) {
            msg = getString(R.string.billing_zone_alert);
        } else if (billingDetails.getVisibility() == View.VISIBLE && billingWardSpinner.getSelectedItemPosition() == 0) {
            msg = getString(R.string.billing_ward_alert);
        } else if (billingDetails.getVisibility() == View.VISIBLE && TextUtils.isEmpty(billingPropertyId.getText().toString().trim())) {
            msg = getString(R.string.billing_property_alert);
        } else if (billingDetails.getVisibility() == View.VISIBLE && TextUtils.isEmpty(billingShopId.getText().toString().trim())) {
            msg = getString(R.string.billing_shop_id_alert);
        } else if (billingDetails.getVisibility() == View.VISIBLE && TextUtils.isEmpty(billingPostalCode.getText().toString().trim())) {
            msg = getString(R.string.billing_postal_code_alert);
        } else if (!declarationCheckbox.isChecked()) {
            msg = getString(R.string.declaration_alert);
        }
        return msg;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapterView.getId() == R.id.spZone) {
            selectedZone = zones.get(i);
            try {
                // The list is cleared in place rather than replaced, because wardAdapter holds a
                // reference to this same list object.
                wards.clear();
                // Wards are matched by their parent_id column against the chosen zone's zone id.
                // Picking the zone placeholder queries with its id "0".
                List<Ward> wardList = UMApp.getInstance().getDbHelper().getDao(Ward.class).queryBuilder().where().eq("parent_id", selectedZone.getZoneId()).query();
                wards.addAll(wardList);


                Ward defaultWardSelect = new Ward();
                defaultWardSelect.setName("Select Ward");
                defaultWardSelect.setId("0");
                // The placeholder is inserted after the query results so that position 0 is always
                // the prompt.
                wards.add(0, defaultWardSelect);
                if (wardSpinner != null && wardAdapter != null) {
                    // Resetting to the prompt stops a ward from the previous zone staying selected
                    // at a position that now holds a different ward.
                    wardSpinner.setSelection(0);
                    wardAdapter.notifyDataSetChanged();
                    wardSpinner.setOnItemSelectedListener(this);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (adapterView.getId() == R.id.spWard) {
            // The index refers to the current contents of the shared list, which a later zone
            // change on either side replaces.
            selectedWard = wards.get(i);
        } else if (adapterView.getId() == R.id.spBillingZone) {
            billingSelectedZone = zones.get(i);
            try {
                // This clears the same list the main ward spinner shows, so picking a billing zone
                // also swaps out the wards offered for the connection address.
                wards.clear();
                List<Ward> wardList = UMApp.getInstance().getDbHelper().getDao(Ward.class).queryBuilder().where().eq("parent_id", billingSelectedZone.getZoneId()).query();
                wards.addAll(wardList);


                Ward defaultWardSelect = new Ward();
                defaultWardSelect.setName("Select Ward");
                defaultWardSelect.setId("0");
                wards.add(0, defaultWardSelect);
                if (billingWardSpinner != null && billingWardSpinner != null) {
                    billingWardSpinner.setSelection(0);
                    wardAdapter.notifyDataSetChanged();
                    billingWardSpinner.setOnItemSelectedListener(this);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (adapterView.getId() == R.id.spBillingWard) {
            billingSelectedWard = wards.get(i);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.agreed:
            if (b) {
                agreed = "true";
            } else {
                agreed = "false";
            }
            break;

            case R.id.billingAddressCheckbox:
                if(b) {
                    billingDetails.setVisibility(View.GONE);
                } else {
                    billingDetails.setVisibility(View.VISIBLE);
                }
                break;

        }
    }
}
