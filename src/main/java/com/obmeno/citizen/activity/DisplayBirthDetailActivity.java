/*
 * Shows one birth record fetched by its registration number and offers the record's certificate
 * and a feedback form. onCreate reads the title and registration number from the intent extras,
 * then initViews looks up the views and starts a RecordSyncTask. The task's callback fills the
 * fields on success, shows a blocking error dialog on failure, or finishes the activity on abort.
 * The callback also stores the certificate id and link that the feedback and download taps in
 * onClick read later.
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

public class DisplayBirthDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView childName, childNameHindi, dob, gender, fatherName, motherName, hospitalName, address,
            toolbarTitle, downloadCertificate, feedbackForm, statusValue, registrationValue;
    private ImageView attachmentPhoto, dischargeCardPhoto;
    /**
     * Both values come from the launching intent and stay null when the extra is absent.
     */
    private String title, registrationNumber;
    /**
     * Set only when the fetched record has a certificate, which is also when the download and
     * feedback views are made visible.
     */
    private CertificateInfo certificateLink;
    private RecordSyncTask fetchTask;
    /**
     * Sent with the feedback form. It stays empty until a successful fetch stores the record's
     * certificate id.
     */
    private String certificateId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_birth_detail);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("title"))
                title = bundle.getString("title");
            if (bundle.containsKey("registrationNumber"))
                registrationNumber = bundle.getString("registrationNumber");
        }
        initViews();
    }

    private void initViews() {
        Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle = (TextView) mToolBar.findViewById(R.id.tvActionBarTitle);
        toolbarTitle.setText(title);
        childName = (TextView) findViewById(R.id.tvChildName);
        childNameHindi = (TextView) findViewById(R.id.tvChildNameHindi);
        dob = (TextView) findViewById(R.id.tvDob);
        gender = (TextView) findViewById(R.id.tvGender);
        fatherName = (TextView) findViewById(R.id.tvFatherName);
        motherName = (TextView) findViewById(R.id.tvMotherName);
        hospitalName = (TextView) findViewById(R.id.tvHospitalName);
        address = (TextView) findViewById(R.id.tvAddress);
        attachmentPhoto = (ImageView) findViewById(R.id.attchmentPhoto);
        dischargeCardPhoto = (ImageView) findViewById(R.id.dischargeCardPhoto);
        downloadCertificate = (TextView) findViewById(R.id.downloadCertificate);
        statusValue = (TextView) findViewById(R.id.statusValue);
        registrationValue = (TextView) findViewById(R.id.registrationValue);

        feedbackForm = (TextView) findViewById(R.id.tvFeedbackForm);
        // The fetch starts only after every view field is assigned, because its callback writes
        // into those fields.
        fetchBirthDetails(registrationNumber);
        feedbackForm.setOnClickListener(this);
        downloadCertificate.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Creates the task with a progress message and a result listener, passes the registration
     * number and the fixed value "1" through setEmail, and runs it on the thread pool executor so
     * that it does not wait behind other AsyncTasks on the default serial executor.
     */
    private void fetchBirthDetails(String regno) {
        fetchTask = new RecordSyncTask(DisplayBirthDetailActivity.this, this.getString(R.string.details_progress_msg),
                new TaskCallbacks.ResultListener() {

                    @Override
                    public void onResult(boolean success, boolean aborted) {
                        // An aborted task closes the screen without showing any message.
                        if (aborted) {
                            finish();
                            return;
                        }
                        // The listener reads the parsed response from the task itself, not from
                        // its arguments.
                        CertificateTrackResponse result = fetchTask.getResult();
                        if (success) {
                            // A success that comes with no response fills nothing and shows no
                            // dialog, so the screen keeps its initial views.
                            if (result != null) {
                                certificateId = result.getRecord().getCertificateId();
                                if (result.getRecord().getCertificate() != null) {
                                    downloadCertificate.setVisibility(View.VISIBLE);
                                    feedbackForm.setVisibility(View.VISIBLE);
                                    certificateLink = result.getRecord().getCertificate();
                                }
                                childName.setText(result.getRecord().getChildName());
                                childNameHindi.setText(result.getRecord().getChildNameHindi());
                                statusValue.setText(result.getRecord().getStatus());
                                registrationValue.setText(result.getRecord().getRegistrationNumber());
                                // The date of birth is read as seconds and multiplied by 1000 for
                                // Date, so 86400 becomes 86,400,000 ms. The text from formatDate
                                // is split on newlines, and only the first line is shown.
                                String[] selectedData = UMApp.getInstance().formatDate(new Date(result.getRecord().getDateOfBirth() * 1000), true).split("\n");
                                dob.setText(selectedData[0]);
                                gender.setText(result.getRecord().getGender());
                                fatherName.setText(result.getRecord().getFatherName());
                                motherName.setText(result.getRecord().getMotherName());
                                hospitalName.setText(result.getRecord().getHospitalName());
                                address.setText(result.getRecord().getAddress());
                                // Each image loads only when its URL is non-null. It is scaled to
                                // fill its view and center-cropped, with a placeholder shown while
                                // it loads.
                                if (result.getRecord().getAttachment().getUrl() != null) {
                                    com.squareup.picasso.Picasso.with(DisplayBirthDetailActivity.this).load(result.getRecord().getAttachment().getUrl()).fit().centerCrop().placeholder(R.drawable.img_placeholder4).into(attachmentPhoto);
                                }
                                if (result.getRecord().getDischargeCard().getUrl() != null) {
                                    com.squareup.picasso.Picasso.with(DisplayBirthDetailActivity.this).load(result.getRecord().getDischargeCard().getUrl()).fit().centerCrop().placeholder(R.drawable.img_placeholder4).into(dischargeCardPhoto);
                                }
                            }
                        } else {
                            // On failure the error description is shown when present, otherwise
                            // the top-level message, or error_unknown without an answer. The
                            // dialog cannot be cancelled, so pressing OK, which also finishes the
                            // activity, is the only way out.
                            if (result != null && result.getError() != null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(DisplayBirthDetailActivity.this);
                                builder.setCancelable(false);
                                builder.setMessage(result.getError().getDescription())
                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int id) {
                                                dialogInterface.dismiss();
                                                finish();
                                            }
                                        });
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }
                            else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(DisplayBirthDetailActivity.this);
                                builder.setCancelable(false);
                                builder.setMessage(result != null ? result.getMessage() : getString(R.string.error_unknown))
                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int id) {
                                                dialogInterface.dismiss();
                                                finish();
                                            }
                                        });
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }
                        }
                    }
                }, true);
        fetchTask.setCode(regno);
        fetchTask.setEmail("1");
        fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvFeedbackForm:
                /***
                 * Redirect to feedback form
                 */
                Intent feedbackIntent = new Intent(DisplayBirthDetailActivity.this, CertificateFeedbackActivity.class);
                // The certificate type is always sent as the fixed "1", together with whatever
                // certificateId holds at the moment of the tap.
                feedbackIntent.putExtra("certificate_type", "1");
                feedbackIntent.putExtra("certificate_id", certificateId);
                startActivity(feedbackIntent);
                break;
            case R.id.downloadCertificate:
                openCertificate(certificateLink);
                break;
        }
    }

    /**
     * Passes the certificate URL in an ACTION_VIEW intent to any app that can show it. The data
     * argument is the link that the fetch callback stored.
     */
    private void openCertificate(CertificateInfo data) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(data.getUrl()));
        startActivity(intent);
    }
}
