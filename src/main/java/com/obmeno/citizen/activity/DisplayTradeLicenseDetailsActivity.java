/*
 * Shows the details of one trade license, looked up by a registration number passed in the
 * launching intent. onCreate reads the title and registration number extras, then initViews binds
 * every field view and calls loadDetails, which runs a LicenseDetailsTask on the thread pool
 * executor. The task's result callback fills the common status, registration, submission date and
 * time fields. It fills either the new-license block or the renewal block according to the license
 * type. A failed load shows a dialog whose OK button closes the screen, and a cancelled load
 * closes it at once.
 */
package com.obmeno.citizen.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.CertificateInfo;
import com.obmeno.citizen.api.response.LicenseTrackResponse;
import com.obmeno.citizen.task.LicenseDetailsTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.sanand.R;
import com.squareup.picasso.Picasso;

import java.util.Date;

public class DisplayTradeLicenseDetailsActivity extends AppCompatActivity {

    private String title;
    private String registrationNumber;
    private TextView actionBarTitleText;
    private TextView statusText;
    private TextView registrationText;
    private TextView toTimeText;
    private TextView fromTimeText;

    private LinearLayout newLicenseLayout;
    private LinearLayout renewalLicenseLayout;
    private TextView legacyNumberText;
    private TextView tradeTypeText;
    private TextView zoneText;
    private TextView wardText;
    private TextView applicantFirstNameText;
    private TextView applicantLastNameText;
    private TextView fatherFirstNameText;
    private TextView fatherLastNameText;
    private TextView mobileText;
    private TextView mailText;
    private TextView propertyIdText;
    private TextView firmNameText;
    private TextView firmTypeText;
    private TextView houseNoText;
    private TextView streetText;
    private TextView pincodeText;
    private TextView partnerNameText;
    private TextView submissionDateText;

    private TextView renewalYearText;
    private TextView shopRegNumText;
    private TextView shopNameText;
    private TextView fullAddressText;
    private TextView renewMobileText;
    private TextView ownershipText;
    private TextView propertyTaxText;
    private TextView waterTaxText;
    private TextView businessAreaText;
    private TextView floorNumberText;
    private ImageView licensePhoto;
    private TextView downloadCertificateText;

    /**
     * Kept in a field so the result callback can pull the response through getResult once the task
     * reports back.
     */
    private LicenseDetailsTask detailsTask;
    /**
     * Set only when the response carries a certificate, at the same moment the download text is
     * made visible; otherwise it stays null.
     */
    private CertificateInfo certificate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_trade_license_details);

        // Both extras are optional; a missing key leaves its field null, and a null registration
        // number is still handed to loadDetails.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            if (bundle.containsKey("title")) {
                this.title = bundle.getString("title");
            }

            if (bundle.containsKey("registrationNumber")) {
                this.registrationNumber = bundle.getString("registrationNumber");
            }
        }
        // initViews starts the load as its last step, so every view the callback writes to is
        // already bound.
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Enables the up arrow, which onOptionsItemSelected turns into a back press; the built-in
        // title is hidden so the toolbar's own text view carries the title.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        actionBarTitleText = (TextView) toolbar.findViewById(R.id.tvActionBarTitle);
        actionBarTitleText.setText(title);

        actionBarTitleText = (TextView) findViewById(R.id.tvActionBarTitle);
        downloadCertificateText = (TextView) findViewById(R.id.downloadCertificate);
        legacyNumberText = (TextView) findViewById(R.id.legacyNumberValue);
        tradeTypeText = (TextView) findViewById(R.id.tradeTypeValue);
        zoneText = (TextView) findViewById(R.id.zoneValue);
        wardText = (TextView) findViewById(R.id.wardValue);
        applicantFirstNameText = (TextView) findViewById(R.id.applicantFirstNameValue);
        applicantLastNameText = (TextView) findViewById(R.id.applicantLastNameValue);
        fatherFirstNameText = (TextView) findViewById(R.id.fatherFirstNameValue);
        fatherLastNameText = (TextView) findViewById(R.id.fatherLastNameValue);
        mobileText = (TextView) findViewById(R.id.mobileValue);
        mailText = (TextView) findViewById(R.id.mailValue);
        propertyIdText = (TextView) findViewById(R.id.propertyIdValue);
        firmNameText = (TextView) findViewById(R.id.firmNameValue);
        firmTypeText = (TextView) findViewById(R.id.firmTypeValue);
        houseNoText = (TextView) findViewById(R.id.houseNoValue);
        streetText = (TextView) findViewById(R.id.streetValue);
        pincodeText = (TextView) findViewById(R.id.pincodeValue);
        partnerNameText = (TextView) findViewById(R.id.partnerNameValue);
        submissionDateText = (TextView) findViewById(R.id.submissionDateValue);
        registrationText = (TextView) findViewById(R.id.registrationValue);
        statusText = (TextView) findViewById(R.id.statusValue);
        fromTimeText = (TextView) findViewById(R.id.tvFromTime);
        toTimeText = (TextView) findViewById(R.id.tvToTime);

        // The callback makes at most one of these sections visible, chosen by license type, and
        // then fills whichever one is visible.
        newLicenseLayout = (LinearLayout) findViewById(R.id.llNewTradeLicense);
        renewalLicenseLayout = (LinearLayout) findViewById(R.id.llRenewalLicense);

        renewalYearText = (TextView) findViewById(R.id.renewalYearValue);
        shopRegNumText = (TextView) findViewById(R.id.shopRegNumValue);
        shopNameText = (TextView) findViewById(R.id.shopNameValue);
        fullAddressText = (TextView) findViewById(R.id.fullAddressValue);
        renewMobileText = (TextView) findViewById(R.id.renewMobileValue);
        ownershipText = (TextView) findViewById(R.id.ownershipValue);
        propertyTaxText = (TextView) findViewById(R.id.propertyTaxValue);
        waterTaxText = (TextView) findViewById(R.id.waterTaxValue);
        businessAreaText = (TextView) findViewById(R.id.businessArea);
        floorNumberText = (TextView) findViewById(R.id.floorNumber);
        licensePhoto = (ImageView) findViewById(R.id.licensePhoto);

        // Must stay after all findViewById calls, because the result callback writes into these
        // fields.
        loadDetails(registrationNumber);
    }

    private void loadDetails(String registrationNumber) {
        detailsTask = new LicenseDetailsTask(this, getString(R.string.details_progress_msg), new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean hasSucceeded, boolean cancelled) {
                // A cancelled load closes the screen without reading the result.
                if (cancelled) {
                    finish();
                    return;
                }

                // Read in every non-cancelled case, including failure, where its error or message
                // text fills the dialog.
                LicenseTrackResponse result = detailsTask.getResult();
                if (hasSucceeded) {
                    if(result != null) {
                        // The download text appears only for licenses that come back with a
                        // certificate.
                        if(result.getTradeLicense().getCertificate() != null){
                            downloadCertificateText.setVisibility(View.VISIBLE);
                            certificate = result.getTradeLicense().getCertificate();
                        }

                        statusText.setText(result.getTradeLicense().getStatus());
                        registrationText.setText(result.getTradeLicense().getRegistrationNumber());

                        // Type 1 shows the new-license section and type 2 the renewal section; for
                        // any other value neither is made visible here.
                        if(result.getTradeLicense().getLicenseType() == 1) {
                            newLicenseLayout.setVisibility(View.VISIBLE);
                        }

                        if(result.getTradeLicense().getLicenseType() == 2) {
                            renewalLicenseLayout.setVisibility(View.VISIBLE);
                        }

                        // The else-if means only one block is filled; if both sections were
                        // visible, the new-license block would be filled and the renewal one left
                        // as is.
                        if(newLicenseLayout.getVisibility() == View.VISIBLE) {
                            legacyNumberText.setText(result.getTradeLicense().getLegacyNumber());
                            tradeTypeText.setText(result.getTradeLicense().getTradeType());
                            zoneText.setText(result.getTradeLicense().getZone());
                            wardText.setText(result.getTradeLicense().getWard());
                            applicantFirstNameText.setText(result.getTradeLicense().getApplicantFirstName());
                            applicantLastNameText.setText(result.getTradeLicense().getApplicantLastName());
                            fatherFirstNameText.setText(result.getTradeLicense().getFatherFirstName());
                            fatherLastNameText.setText(result.getTradeLicense().getFatherLastName());
                            mobileText.setText(result.getTradeLicense().getMobile());
                            mailText.setText(result.getTradeLicense().getEmail());
                            propertyIdText.setText(result.getTradeLicense().getPropertyId());
                            firmNameText.setText(result.getTradeLicense().getFirmName());
                            firmTypeText.setText(result.getTradeLicense().getFirmType());
                            houseNoText.setText(result.getTradeLicense().getHouseNumber());
                            streetText.setText(result.getTradeLicense().getStreet());
                            pincodeText.setText(result.getTradeLicense().getPincode());
                            partnerNameText.setText(result.getTradeLicense().getPartnerName());
                        } else if(renewalLicenseLayout.getVisibility() == View.VISIBLE) {
                            renewalYearText.setText(result.getTradeLicense().getRenewalYear());
                            shopRegNumText.setText(result.getTradeLicense().getShopRegistrationNumber());
                            shopNameText.setText(result.getTradeLicense().getFirmName());
                            fullAddressText.setText(result.getTradeLicense().getFullAddress());
                            renewMobileText.setText(result.getTradeLicense().getMobile());
                            ownershipText.setText(result.getTradeLicense().getOwnership());
                            propertyTaxText.setText(result.getTradeLicense().getPropertyTax());
                            waterTaxText.setText(result.getTradeLicense().getWaterTax());
                            businessAreaText.setText(result.getTradeLicense().getBusinessArea());
                            floorNumberText.setText(result.getTradeLicense().getFloorNumber());
                            // The photo loads only when both the photo object and its URL are
                            // present; Picasso fits and center-crops it into the view and shows
                            // the placeholder until it arrives.
                            if(result.getTradeLicense().getPhoto() != null && result.getTradeLicense().getPhoto().getUrl() != null) {
                                Picasso.with(DisplayTradeLicenseDetailsActivity.this).load(result.getTradeLicense().getPhoto().getUrl()).fit().centerCrop().placeholder(R.drawable.img_placeholder4).into(licensePhoto);
                            }
                        }

                        // submission date is sent in seconds; only the date line of the formatted text is shown
                        String str = UMApp.getInstance().formatDate(new Date(result.getTradeLicense().getSubmissionDate() * 1000L), true);
                        // The 1000L factor makes the multiplication long, so a value such as
                        // 1,500,000,000 seconds becomes 1,500,000,000,000 ms without int overflow;
                        // if the formatted text has no newline, split returns it whole as
                        // parts[0].
                        String[] parts = str.split("\n");
                        submissionDateText.setText(parts[0]);
                        // From and to times come straight from the response as text and are set
                        // whichever section is shown.
                        fromTimeText.setText(result.getTradeLicense().getFromTime());
                        toTimeText.setText(result.getTradeLicense().getToTime());
                    }

                }else if(result.getError() != null){
                    // On failure the error object's message is shown when there is one; the else
                    // branch below falls back to the response's own message.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(DisplayTradeLicenseDetailsActivity.this);
                    // The dialog can't be dismissed by touch or back, so OK is the only way out,
                    // and OK also finishes the activity.
                    builder.setCancelable(false);
                    builder.setMessage(result.getError().getMessage())
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                    builder.create().show();
                }
                else {
                    // Same close-on-OK dialog, used when the failure carries no error object.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(DisplayTradeLicenseDetailsActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(result.getMessage())
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                    builder.create().show();
                }
            }
        }, true);
        // The registration number is set before the task is executed so it is in place when the
        // task starts.
        detailsTask.setRegistrationNumber(registrationNumber);
        // The thread pool executor lets this task run in parallel with other AsyncTasks rather
        // than queued on the default serial executor.
        detailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow behaves exactly like the system back button.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
