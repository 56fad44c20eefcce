/*
 * Collects property search criteria and hands them to PropertyListingActivity. Search is allowed
 * once any of six fields (owner name, property ID, pincode, ward, mobile number, email) has text,
 * and a filled email must match the platform email pattern. Failures show a dialog; on success
 * every field is sent trimmed, and this screen finishes.
 */
package com.obmeno.citizen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obmeno.sanand.R;

public class SearchPropertyActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText ownerNameField;
    private EditText propertyIdField;
    private EditText pincodeField;
    private EditText wardField;
    private EditText mobileNumberField;
    private EditText emailField;
    private Button searchButton;
    private String title;
    private TextView actionBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_property);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing bundle leaves the title null, so the toolbar title shows no text.
            title = extras.getString("title");
        }
        setupViews();
    }

    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        actionBarTitle = (TextView) toolbar.findViewById(R.id.tvActionBarTitle);
        actionBarTitle.setText(title);

        searchButton = (Button) findViewById(R.id.btnSearchProperty);
        ownerNameField = (EditText) findViewById(R.id.etOwnerName);
        propertyIdField = (EditText) findViewById(R.id.etPropertyId);
        pincodeField = (EditText) findViewById(R.id.etPincode);
        wardField = (EditText) findViewById(R.id.etWard);
        mobileNumberField = (EditText) findViewById(R.id.etMobileNo);
        emailField = (EditText) findViewById(R.id.etEmail);

        searchButton.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // The empty check does not trim, so a field holding only spaces counts as data and passes,
        // though it is sent as an empty string.
        if (ownerNameField.getText().toString().isEmpty() && propertyIdField.getText().toString().isEmpty() &&
                pincodeField.getText().toString().isEmpty() && wardField.getText().toString().isEmpty() &&
                mobileNumberField.getText().toString().isEmpty() && emailField.getText().toString().isEmpty()) {

            showErrorMessage("Please enter data in any one field to search property.");

        } else if (!TextUtils.isEmpty(emailField.getText().toString()) && !Patterns.EMAIL_ADDRESS.matcher
                (emailField.getText().toString().trim()).matches()) {

            showErrorMessage("Please Enter valid Email address.");

        } else {
            Intent intent = new Intent(this, PropertyListingActivity.class);
            // All six extras are always sent, with empty strings for blank fields, so the listing
            // screen gets every key.
            intent.putExtra("ownerName", ownerNameField.getText().toString().trim());
            intent.putExtra("email", emailField.getText().toString().trim());
            intent.putExtra("mobileNo", mobileNumberField.getText().toString().trim());
            intent.putExtra("pincode", pincodeField.getText().toString().trim());
            intent.putExtra("propertyId", propertyIdField.getText().toString().trim());
            intent.putExtra("ward", wardField.getText().toString().trim());
            startActivity(intent);
            // Finishing here means pressing back from the results skips this form and returns to
            // the screen before it.
            finish();
        }
    }

    private void showErrorMessage(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog can be closed only with its OK button, which does nothing else.
        builder.setCancelable(false);
        builder.setMessage(msg).setPositiveButton(getString(R.string.ok), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
