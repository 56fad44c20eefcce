package com.obmeno.citizen.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.task.SosTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.sanand.R;

/**
 * SOS screen: the "message" extra, which the user may edit, goes with the saved SOS contacts and
 * the last known location to the server, which alerts the contacts.
 */
public class HelpActivity extends AppCompatActivity {

    private EditText messageField;
    private String[] contacts;
    private SosTask sosTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        titleView.setTypeface(UMApp.getInstance().getTypeface(3));
        titleView.setText(getString(R.string.title_activity_help));

        messageField = (EditText) findViewById(R.id.edMessage);
        messageField.setText(getIntent().getStringExtra("message"));
        contacts = UMApp.getInstance().getPrefs().getSosContacts().split(",");
        ((TextView) findViewById(R.id.tvContacts)).setText(TextUtils.join("\n", contacts));
    }

    public void onSendClick(View view) {
        if (AppUtils.showNoInternetDialog(this))
            return;
        if (TextUtils.isEmpty(messageField.getText().toString().trim())) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.add_comment_alert))
                    .setPositiveButton(getString(R.string.ok), null).create().show();
            return;
        }
        sosTask = new SosTask(this, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                if (cancelled || isFinishing())
                    return;
                AlertDialog.Builder builder = new AlertDialog.Builder(HelpActivity.this).setCancelable(false)
                        .setMessage(getString(success ? R.string.msg_sos_sent : R.string.error_unknown));
                // Once sent, OK closes the screen; after a failure the user can send again.
                builder.setPositiveButton(getString(R.string.ok), success ? new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                } : null);
                builder.create().show();
            }
        }, getString(R.string.progress_send_sos), true);
        sosTask.setContent(messageField.getText().toString().trim());
        sosTask.setContacts(contacts);
        sosTask.setLocation(getLastLocation());
        sosTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onEditContactsClick(View view) {
        Intent intent = new Intent(this, HandleSosActivity.class);
        intent.putExtra("title", getString(R.string.title_activity_help));
        startActivity(intent);
        finish();
    }

    /**
     * The device's last known fix, or null without the location permission or a fix.
     */
    private Location getLastLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return null;
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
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
