/*
 * Collects a registration number and sends it, with the title extra, to a detail screen. onCreate
 * reads the title, titleRegister and name extras, and the toolbar shows titleRegister.
 * onSubmitClick first checks that the trimmed input is not empty. If the name extra is
 * get_bill_detail, the number goes to the bill-detail screen; otherwise titleRegister picks one of
 * five detail screens by exact text match. onResetClick and onSubmitClick take a View argument,
 * the form used for click handlers declared in a layout.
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
import android.widget.EditText;
import android.widget.TextView;

import com.obmeno.sanand.R;

public class GetRegistrationNumberActivity extends AppCompatActivity {

    private EditText registrationInput;
    private TextView titleView;
    /**
     * Forwarded unchanged to whichever detail screen opens.
     */
    private String title;
    /**
     * Shown in the toolbar and, outside the bill-detail case, used to pick the destination, so it
     * must be non-null when onSubmitClick reaches its equals calls.
     */
    private String registerTitle;
    /**
     * Starts as an empty string so isEmpty can be called on it when the name extra is absent.
     */
    private String serviceName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_registration_number);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
            }
            if (bundle.containsKey("titleRegister")) {
                registerTitle = bundle.getString("titleRegister");
            }
            if (bundle.containsKey("name")) {
                serviceName = bundle.getString("name");
            }
        }
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView = (TextView) toolbar.findViewById(R.id.tvActionBarTitle);
        titleView.setText(registerTitle);
        registrationInput = (EditText) findViewById(R.id.edRegNumber);


    }

    public void onResetClick(View view) {
        // Only clears the text; no alert or navigation follows.
        registrationInput.setText("");
    }

    public void onSubmitClick(View view) {
        String error = validateRegistrationNumber();
        // A non-empty string means validation failed, and it holds the message to show.
        if (!error.isEmpty()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setMessage(error).setPositiveButton(getString(R.string.ok), null);
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        } else {
            // The bill-detail screen opens without finishing this one, so Back returns here; the
            // other paths below call finish.
            if (!serviceName.isEmpty() && serviceName.equals("get_bill_detail")) {
                Intent detailIntent = new Intent(this, GetBillDetailActivity.class);
                detailIntent.putExtra("title", title);
                detailIntent.putExtra("registrationNumber", registrationInput.getText().toString().trim());
                startActivity(detailIntent);
            } else {
                // The matches are exact and case-sensitive. A title that matches none of them does
                // nothing, leaving the user on this screen without feedback.
                if (registerTitle.equals("Birth Certificate")) {
                    Intent detailIntent = new Intent(this, DisplayBirthDetailActivity.class);
                    detailIntent.putExtra("title", title);
                    detailIntent.putExtra("registrationNumber", registrationInput.getText().toString().trim());
                    startActivity(detailIntent);
                    finish();
                } else if (registerTitle.equals("Death Certificate")) {
                    Intent detailIntent = new Intent(this, DisplayDeathDetailActivity.class);
                    detailIntent.putExtra("title", title);
                    detailIntent.putExtra("registrationNumber", registrationInput.getText().toString().trim());
                    startActivity(detailIntent);
                    finish();
                } else if (registerTitle.equals("Marriage Certificates")) {
                    Intent detailIntent = new Intent(this, DisplayMarriageDetailActivity.class);
                    detailIntent.putExtra("title", title);
                    detailIntent.putExtra("registrationNumber", registrationInput.getText().toString().trim());
                    startActivity(detailIntent);
                    finish();
                } else if (registerTitle.equals("Trade License")) {
		    Intent detailIntent = new Intent(this, DisplayTradeLicenseDetailsActivity.class);
                    detailIntent.putExtra("title", title);
                    detailIntent.putExtra("registrationNumber", registrationInput.getText().toString().trim());
                    startActivity(detailIntent);
                    finish();
                } 
		else if (registerTitle.equals(" वैध/अवैध कॉलोनी/भवन ")) {
                    // Reached only when registerTitle equals the string above exactly, including
                    // its leading and trailing spaces.
                    Intent detailIntent = new Intent(this, DisplayPropertyInformationActivity.class);
                    detailIntent.putExtra("title", title);
                    detailIntent.putExtra("registrationNumber", registrationInput.getText().toString().trim());
                    startActivity(detailIntent);
                    finish();
		}

            }
        }
    }

    // handle click event of actionbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the alert text when the input is blank after trimming, and an empty string
     * otherwise. For example, "   " gives the alert, while " 123 " passes and is sent on as "123".
     */
    private String validateRegistrationNumber() {
        if (TextUtils.isEmpty(registrationInput.getText().toString().trim())) {
            return getString(R.string.registration_alert_message);
        }
        return "";
    }
}
