/*
 * Collects up to four search criteria for water tax payers, checks that at least one is filled in,
 * and opens GetWaterTaxListActivity with them. onCreate reads an optional "title" extra and then
 * calls setupViews, which binds the toolbar and fields and registers the activity as the search
 * button's click listener. onClick either shows an alert or starts the list screen and closes this
 * form.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obmeno.sanand.R;

public class SearchWaterTaxPayerActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText nameEditText, pincodeEditText, connectionNoEditText, addressEditText;
    private Button searchButton;
    private TextView titleView;

    /**
     * Shown in the toolbar; it stays null when the launching intent has no extras or no "title"
     * key.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_water_tax_payer);

        Bundle b = getIntent().getExtras();

        if (b != null){
            title = b.getString("title");
        }

        setupViews();
    }

    private void setupViews(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleView = (TextView) toolbar.findViewById(R.id.tvActionBarTitle);
        titleView.setText(title);

        searchButton = (Button) findViewById(R.id.btnSearchWater);

        nameEditText = (EditText) findViewById(R.id.etName);
        pincodeEditText = (EditText) findViewById(R.id.etPincode);
        connectionNoEditText = (EditText) findViewById(R.id.etConnectionNo);
        addressEditText = (EditText) findViewById(R.id.etAddress);


        searchButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Each field is trimmed before the check, so spaces alone count as empty; the alert
        // appears only when all four are empty, so a pincode alone is enough to search.
        if (TextUtils.isEmpty(nameEditText.getText().toString().trim())
                &&TextUtils.isEmpty(pincodeEditText.getText().toString().trim())
                &&TextUtils.isEmpty(connectionNoEditText.getText().toString().trim())
                &&TextUtils.isEmpty(addressEditText.getText().toString().trim())){
            showAlert("Please enter data in any one field to search property.");
        } else {
            Intent i = new Intent(SearchWaterTaxPayerActivity.this, GetWaterTaxListActivity.class);
            // All four keys are always sent, so unused fields reach the list screen as "" rather
            // than as missing extras.
            i.putExtra("name", nameEditText.getText().toString().trim());
            i.putExtra("pincode", pincodeEditText.getText().toString().trim());
            i.putExtra("connectionNo", connectionNoEditText.getText().toString().trim());
            i.putExtra("address", addressEditText.getText().toString().trim());
            startActivity(i);
            // Finishing removes the form from the back stack, so backing out of the results skips
            // this screen.
            finish();
        }
    }

    private void showAlert(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // Not cancelable, so only the OK button closes it; its null listener means OK just
        // dismisses the dialog.
        alert.setCancelable(false);
        alert.setMessage(message).setPositiveButton(getString(R.string.ok), null);
        alert.create().show();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the system back button.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
