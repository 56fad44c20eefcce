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

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.utils.AppPreferences;
import com.obmeno.sanand.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up to four SOS contact numbers. They are saved comma-separated in preferences, and the SOS
 * screen opens with the user's help message.
 */
public class HandleSosActivity extends AppCompatActivity {

    private final EditText[] contactFields = new EditText[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_sos);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        titleView.setTypeface(UMApp.getInstance().getTypeface(3));
        titleView.setText(getIntent().getStringExtra("title"));

        contactFields[0] = (EditText) findViewById(R.id.edContact1);
        contactFields[1] = (EditText) findViewById(R.id.edContact2);
        contactFields[2] = (EditText) findViewById(R.id.edContact3);
        contactFields[3] = (EditText) findViewById(R.id.edContact4);
        String[] saved = UMApp.getInstance().getPrefs().getSosContacts().split(",");
        for (int i = 0; i < saved.length && i < contactFields.length; i++) {
            contactFields[i].setText(saved[i]);
        }
    }

    public void onSaveClick(View view) {
        List<String> contacts = new ArrayList<>();
        for (EditText field : contactFields) {
            String number = field.getText().toString().trim();
            if (number.length() == 0)
                continue;
            if (number.length() != 10 || !TextUtils.isDigitsOnly(number)) {
                showMessage(getString(R.string.alert_valid_sos_contact));
                return;
            }
            contacts.add(number);
        }
        if (contacts.isEmpty()) {
            showMessage(getString(R.string.alert_fill_sos_contact));
            return;
        }
        AppPreferences prefs = UMApp.getInstance().getPrefs();
        prefs.setSosContacts(TextUtils.join(",", contacts));

        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra("message", String.format(getString(R.string.add_comment), prefs.getFirstName(), prefs.getLastName()));
        startActivity(intent);
        finish();
    }

    private void showMessage(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(getString(R.string.ok), null).create().show();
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
