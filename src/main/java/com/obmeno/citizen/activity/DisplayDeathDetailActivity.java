/*
 * Shows one death registration fetched by the number passed in the launching intent. onCreate
 * reads the "title" and "registrationNumber" extras, and initViews binds the views and calls
 * fetchDetails. fetchDetails runs a RecordSyncTask on the thread pool and fills the screen from
 * its result in the callback. The download and feedback buttons are made visible only when the
 * response carries a certificate, and their clicks use the certificate and certificateId values
 * stored by that callback. A canceled task or a failed fetch ends the activity.
 */
package com.obmeno.citizen.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.api.response.CertificateTrackResponse;
import com.obmeno.citizen.model.CertificateInfo;
import com.obmeno.citizen.task.RecordSyncTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.sanand.R;

import java.util.Date;

/**
 * Activity for showing the death details
 */
public class DisplayDeathDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView registrationText;
    private TextView statusText;
    private TextView deathDateText;
    private TextView deceasedNameText;
    private TextView fatherNameText;
    private TextView deathPlaceText;
    private TextView cremationPlaceText;
    private TextView homeAddressText;
    private TextView genderText;
    private ImageView receiptPhoto;
    private ImageView attachmentPhoto;
    private TextView feedbackButton;
    private TextView downloadCertificateButton;
    private RecordSyncTask deathTask;
    /**
     * Set only by the fetch callback when the response contains a certificate; openCertificate
     * reads its URL.
     */
    private CertificateInfo certificate;
    private String title;
    private String registrationNumber;
    private TextView toolbarTitleText;
    /**
     * Starts empty so the feedback intent carries a string even before the fetch returns; it is
     * replaced from the response data on success.
     */
    private String certificateId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_display_death_detail);
        Bundle extras = getIntent().getExtras();
        // Either extra may be absent, leaving title or registrationNumber null; the toolbar then
        // shows no text and the task is given a null code.
        if (extras != null) {
            if (extras.containsKey("title")) {
                title = extras.getString("title");
            }

            if (extras.containsKey("registrationNumber")) {
                registrationNumber = extras.getString("registrationNumber");
            }
        }
        initViews();
    }

    private void initViews() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitleText = (TextView) toolbar.findViewById(R.id.tvActionBarTitle);
        toolbarTitleText.setText(title);
        deathDateText = (TextView) findViewById(R.id.tvDeath);
        deceasedNameText = (TextView) findViewById(R.id.tvDeceasedName);
        fatherNameText = (TextView) findViewById(R.id.tvDeceasedFatherName);
        deathPlaceText = (TextView) findViewById(R.id.tvDeathPlace);
        cremationPlaceText = (TextView) findViewById(R.id.tvPlaceofCreamation);
        homeAddressText = (TextView) findViewById(R.id.tvHomeAddress);
        genderText = (TextView) findViewById(R.id.tvGender);
        attachmentPhoto = (ImageView) findViewById(R.id.attchmentPhoto);
        receiptPhoto = (ImageView) findViewById(R.id.furealReceiptPhoto);
        downloadCertificateButton = (TextView) findViewById(R.id.downloadCertificate);
        statusText = (TextView) findViewById(R.id.statusValue);
        registrationText = (TextView) findViewById(R.id.registrationValue);
        feedbackButton = (TextView) findViewById(R.id.tvSendFeedback);
        // The fetch starts before the click listeners are set, and both buttons depend on state
        // that only the fetch callback fills in.
        fetchDetails(registrationNumber);
        feedbackButton.setOnClickListener(this);
        downloadCertificateButton.setOnClickListener(this);
    }

    private void fetchDetails(String registration_number) {
        deathTask = new RecordSyncTask(this, getString(R.string.details_progress_msg), new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean result, boolean canceled) {
                // Cancelling the progress dialog closes the screen instead of leaving the fields
                // empty.
                if (canceled) {
                    finish();
                    return;
                }
                // Read before checking result so the failure branch can show the server's message
                // whenever a response object exists.
                CertificateTrackResponse response = deathTask.getResult();
                if (result) {
                    if (response != null) {
                        // Stored even when no certificate is attached, so the id is available for
                        // feedback regardless.
                        certificateId = response.getData().getCertificateId();
                        if (response.getData().getCertificate() != null) {
                            feedbackButton.setVisibility(View.VISIBLE);
                            downloadCertificateButton.setVisibility(View.VISIBLE);
                            certificate = response.getData().getCertificate();
                        }
                        statusText.setText(response.getData().getStatus());
                        registrationText.setText(response.getData().getRegistrationNumber());
                        // The response value is treated as whole seconds and scaled to
                        // milliseconds for Date; for example 1500000000 becomes 1500000000000 ms.
                        Date birthdate = new Date(Long.valueOf(response.getData().getDeathDate()) * 1000);
                        String dateTime = UMApp.getInstance().formatDate(birthdate, true);
                        // Only the part of the formatted string before the first newline is shown;
                        // with no newline the whole string is shown.
                        String[] splitDT = dateTime.split("\n");
                        deathDateText.setText(splitDT[0]);
                        deceasedNameText.setText(response.getData().getDeceasedName());
                        fatherNameText.setText(response.getData().getFatherName());
                        deathPlaceText.setText(response.getData().getDeathPlace());
                        cremationPlaceText.setText(response.getData().getCremationPlace());
                        homeAddressText.setText(response.getData().getHomeAddress());
                        genderText.setText(response.getData().getGender());
                        // Each image is loaded only when its URL is non-null, scaled and
                        // center-cropped to fill its view, with a placeholder drawn while loading.
                        if (response.getData().getAttachment().getUrl() != null) {
                            com.squareup.picasso.Picasso.with(DisplayDeathDetailActivity.this).load(response.getData().getAttachment().getUrl()).fit().centerCrop().placeholder(R.drawable.img_placeholder4).into(attachmentPhoto);
                        }
                        if (response.getData().getFuneralReceipt().getUrl() != null) {
                            com.squareup.picasso.Picasso.with(DisplayDeathDetailActivity.this).load(response.getData().getFuneralReceipt().getUrl()).fit().centerCrop().placeholder(R.drawable.img_placeholder4).into(receiptPhoto);
                        }
                    }
                } else {
                    // The dialog cannot be dismissed with back or an outside tap, so the only way
                    // out is OK, which closes the activity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(DisplayDeathDetailActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(response != null ? response.getMessage() : getString(R.string.error_unknown)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            DisplayDeathDetailActivity.this.finish();
                        }
                    });
                    builder.create().show();
                }
            }
        }, true);
        deathTask.setCode(registration_number);
        deathTask.setEmail("2");
        // Runs on the shared thread pool rather than the default serial executor, so it is not
        // queued behind other AsyncTasks.
        deathTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.downloadCertificate:
                // certificate is non-null only after a response with a certificate, which is also
                // the only case where this code makes the button visible.
                openCertificate(certificate);
                break;
            case R.id.tvSendFeedback:
                Intent certificateFeedbackIntent = new Intent(this, CertificateFeedbackActivity.class);
                // The type value is passed through unchanged, together with the id captured from
                // the fetch response.
                certificateFeedbackIntent.putExtra("certificate_type", "2");
                certificateFeedbackIntent.putExtra("certificate_id", certificateId);
                startActivity(certificateFeedbackIntent);
                break;
        }
    }
    /**
     * Opens the certificate link with a view intent
     */
    private void openCertificate(CertificateInfo certificate) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(certificate.getUrl()));
        startActivity(browserIntent);
    }
}
