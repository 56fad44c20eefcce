/*
 * Shows one marriage registration record as three pages in one layout: groom details, then bride
 * details, then other details, with one page visible at a time. onCreate reads the registration
 * number from the intent and binds the views. It then starts a RecordSyncTask whose callback keeps
 * the response in detailResponse and fills the status header and groom page. onNextClick fills the
 * bride and other pages from that same stored response as the user steps forward, and
 * onBackPressed steps back one page, closing the screen only from the groom page. The links open
 * the certificate, a fixed PDF or the feedback screen.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.api.response.CertificateTrackResponse;
import com.obmeno.citizen.model.CertificateInfo;
import com.obmeno.citizen.task.RecordSyncTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.sanand.R;

import java.util.Date;

/**
 * Acts as click listener for the download, PDF and feedback links. onNextClick is public and takes
 * a View, the signature a layout onClick attribute needs, and initViews attaches no listener to
 * nextButton.
 */
public class DisplayMarriageDetailActivity extends AppCompatActivity implements
    View.OnClickListener {


  private String title;
  /**
   * Stays null when the intent lacks the key; loadDetails passes it to the task as it is.
   */
  private String registrationNumber;

  private TextView actionBarTitle;
  private TextView downloadCertificateView;
  private TextView sendFeedbackView;
  private LinearLayout groomDetailsLayout;
  private LinearLayout brideDetailsLayout;
  private LinearLayout otherDetailsLayout;

  private TextView groomName;
  private TextView groomDob;
  private TextView groomFatherName;
  private TextView groomAge;
  private TextView groomAddress;
  private TextView groomDistrict;
  private TextView groomStatus;
  private ImageView groomPhoto;
  private TextView brideName;
  private TextView brideDob;
  private TextView brideFatherName;
  private TextView brideAge;
  private TextView brideAddress;
  private TextView brideDistrict;
  private TextView brideStatus;
  private ImageView bridePhoto;

  private TextView marriageDateView;
  private TextView marriagePlaceView;
  private TextView marriagePlaceAddressView;
  private TextView marriageDistrictView;
  private TextView marriageKindView;
  private TextView submissionDateView;
  private TextView fromTimeView;
  private TextView toTimeView;
  private TextView viewPdfView;
  private CheckBox marriageCheckbox;
  private ImageView proofImage;

  private TextView registrationView;
  private TextView statusView;
  private Button nextButton;

  /**
   * Assigned only when the response carries a certificate, in the same branch that makes the
   * download link visible.
   */
  private CertificateInfo document;

  private RecordSyncTask detailTask;
  /**
   * Written in the task callback and read again by onNextClick, so the bride and other pages can
   * only show data after the load has finished.
   */
  private CertificateTrackResponse detailResponse;
  /**
   * Opened by the PDF link whatever record is loaded.
   */
  private final String documentUrl = "https://files.example/Dowanlaod+required+supporting+download+documents.pdf";
  /**
   * Starts empty and is replaced from the response; the feedback screen gets whatever value it
   * holds at the moment of the tap.
   */
  private String certificateId = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_display_marriage_detail);


    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      if (bundle.containsKey("title")) {
        this.title = bundle.getString("title");
      }
      if (bundle.containsKey("registrationNumber")) {
        this.registrationNumber = bundle.getString("registrationNumber");
      }
    }

    initViews();
  }

  private void initViews() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // Must come after setSupportActionBar, which is what makes getSupportActionBar return the
    // toolbar's bar.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    actionBarTitle = (TextView) toolbar.findViewById(R.id.tvActionBarTitle);
    // The title starts on the groom page, which onNextClick and onBackPressed treat as the first
    // step.
    actionBarTitle.setText(getResources().getText(R.string.groom_title));

    groomDetailsLayout = (LinearLayout) findViewById(R.id.llGroomDetails);
    brideDetailsLayout = (LinearLayout) findViewById(R.id.llBrideDetails);
    otherDetailsLayout = (LinearLayout) findViewById(R.id.llOtherDetails);

    groomName = (TextView) findViewById(R.id.tvGroomName);
    groomDob = (TextView) findViewById(R.id.tvGroomDob);
    groomFatherName = (TextView) findViewById(R.id.tvGroomFN);
    groomAge = (TextView) findViewById(R.id.tvGroomAge);
    groomAddress = (TextView) findViewById(R.id.tvGroomAddress);
    groomDistrict = (TextView) findViewById(R.id.tvGroomDistrict);
    groomStatus = (TextView) findViewById(R.id.tvGroomStatus);

    groomPhoto = (ImageView) findViewById(R.id.groomPhoto);

    brideName = (TextView) findViewById(R.id.tvBrideName);
    brideDob = (TextView) findViewById(R.id.tvBrideDob);
    brideFatherName = (TextView) findViewById(R.id.tvBrideFN);
    brideAge = (TextView) findViewById(R.id.tvBrideAge);
    brideAddress = (TextView) findViewById(R.id.tvBrideAddress);
    brideDistrict = (TextView) findViewById(R.id.tvBrideDistrict);
    brideStatus = (TextView) findViewById(R.id.tvBrideStatus);
    bridePhoto = (ImageView) findViewById(R.id.bridePhoto);

    marriageDateView = (TextView) findViewById(R.id.tvMarriageDate);
    marriagePlaceView = (TextView) findViewById(R.id.tvMarriagePlace);
    marriageKindView = (TextView) findViewById(R.id.tvMarriageKind);
    submissionDateView = (TextView) findViewById(R.id.tvSubmissionDate);
    marriageDistrictView = (TextView) findViewById(R.id.tvMarriageDistrict);
    viewPdfView = (TextView) findViewById(R.id.tvViewPdf);
    proofImage = (ImageView) findViewById(R.id.proof);
    nextButton = (Button) findViewById(R.id.btnNext);

    marriageCheckbox = (CheckBox) findViewById(R.id.marriageCheckbox);

    downloadCertificateView = (TextView) findViewById(R.id.downloadCertificate);
    registrationView = (TextView) findViewById(R.id.registrationValue);
    statusView = (TextView) findViewById(R.id.statusValue);
    marriagePlaceAddressView = (TextView) findViewById(R.id.tvMarriagePlaceAddress);
    fromTimeView = (TextView) findViewById(R.id.tvFromTime);
    toTimeView = (TextView) findViewById(R.id.tvToTime);
    sendFeedbackView = (TextView) findViewById(R.id.tvSendFeedback);

    // Only these three views are routed to onClick, and its switch has a case for each of their
    // ids.
    sendFeedbackView.setOnClickListener(this);
    downloadCertificateView.setOnClickListener(this);
    viewPdfView.setOnClickListener(this);

    // Runs last, so every view the callback writes to is already bound.
    loadDetails(registrationNumber);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The Up arrow reuses onBackPressed, so it steps back one page rather than always closing.
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void loadDetails(String registrationNumber) {
    String message = getString(R.string.details_progress_msg);
    detailTask = new RecordSyncTask(this, message, new TaskCallbacks.ResultListener() {
      @Override
      public void onResult(boolean result, boolean cancelled) {
        // A cancelled load closes the screen, since no page would have data.
        if (cancelled) {
          finish();
          return;
        }
        // Stored before result is checked, so the success branch, the error branches and
        // onNextClick can all read it.
        detailResponse = detailTask.getResult();
        if (result) {
          // When result is true but no response came back, no view changes and no dialog appears.
          if (detailResponse != null) {

              certificateId = detailResponse.getDetails().getCertificateId();
            // The feedback and download links become visible only for a record with a certificate;
            // otherwise they keep the visibility the layout gives them.
            if(detailResponse.getDetails().getCertificate()!=null){
              sendFeedbackView.setVisibility(View.VISIBLE);
              downloadCertificateView.setVisibility(View.VISIBLE);
                document = detailResponse.getDetails().getCertificate();
            }

          registrationView.setText(detailResponse.getDetails().getRegistrationNumber());
          statusView.setText(detailResponse.getDetails().getStatus());

        groomName.setText(detailResponse.getDetails().getGroomName());

        // dates arrive in seconds
        Date groomBirthDate = new Date(detailResponse.getDetails().getGroomDob() * 1000L);
        // The L suffix makes the product a long, so a seconds count past 2,147,483 (about 24.8
        // days) cannot wrap as an int times 1000 would; for example 86400 becomes 86,400,000 ms,
        // one day after the epoch.
        UMApp app = UMApp.getInstance();
        String formattedGroomBirthDate = app.formatDate(groomBirthDate, true);

        // only the first line (the date part) is shown
        String[] date1 = formattedGroomBirthDate.split("\n");
        // split on a string with no newline returns a one-element array holding the whole string,
        // so index 0 exists whenever formatDate returns a string.
        String getformattedGroomBirthDate = date1[0];

        groomDob.setText(getformattedGroomBirthDate);

        groomFatherName.setText(detailResponse.getDetails().getGroomFatherName());
        groomAge.setText(detailResponse.getDetails().getGroomAge());
        groomAddress.setText(detailResponse.getDetails().getGroomAddress());
        groomDistrict.setText(detailResponse.getDetails().getGroomDistrict());
        groomStatus.setText(detailResponse.getDetails().getGroomStatus());

        // Without a URL the photo keeps its layout image; with one, Picasso fits and center-crops
        // the download into groomPhoto, showing img_placeholder4 until it arrives.
        if(detailResponse.getDetails().getGroomPhoto().getUrl()!=null) {
          com.squareup.picasso.Picasso.with(DisplayMarriageDetailActivity.this)
              .load(detailResponse.getDetails().getGroomPhoto().getUrl()).fit().centerCrop()
              .placeholder(R.drawable.img_placeholder4).into(groomPhoto);
        }


          }


        } else {
          if (detailResponse != null && detailResponse.getError() != null) {
            // The server's error text is shown in a dialog that back or an outside touch cannot
            // close; OK dismisses it and finishes the activity, since there is nothing to display.
            AlertDialog.Builder builder = new AlertDialog.Builder(DisplayMarriageDetailActivity.this);
            builder.setCancelable(false);
            builder.setMessage(detailResponse.getError().getMessage())
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                      }
                    });

            AlertDialog blockDialog = builder.create();
            blockDialog.show();
          } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(DisplayMarriageDetailActivity.this);
            builder.setCancelable(false);
            // Used when the failed response carries no error object, or when no answer came.
            builder.setMessage(detailResponse != null ? detailResponse.getMessage() : getString(R.string.error_unknown))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                      }
                    });

            AlertDialog blockDialog = builder.create();
            blockDialog.show();
          }
        }
      }
    }, true);
    // Both setters must run before executeOnExecutor. The literal "3" sent here is the same value
    // passed as certificate_type to the feedback screen.
    detailTask.setCode(registrationNumber);

      detailTask.setEmail("3");

    // THREAD_POOL_EXECUTOR runs this task alongside other AsyncTasks instead of queuing it on the
    // default serial executor.
    detailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.downloadCertificate:
        openDocument(document);
        break;
      case R.id.tvViewPdf:
        // Opens the fixed documentUrl, not anything from the loaded record.
        openDocumentUrl();
        break;
      case R.id.tvSendFeedback:

        // The feedback screen receives the certificate id from the response and the same "3" type
        // used for the load.
        Intent intent = new Intent(DisplayMarriageDetailActivity.this, CertificateFeedbackActivity.class);
        intent.putExtra("certificate_type", "3");
        intent.putExtra("certificate_id", certificateId);
        startActivity(intent);
        break;
    }
  }

  private void openDocumentUrl() {
    // ACTION_VIEW hands the URI to whichever installed app handles it; startActivity throws
    // ActivityNotFoundException when no app matches.
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(documentUrl));
    startActivity(intent);
  }

  private void openDocument(final CertificateInfo document) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // Opens the certificate's own URL the same way.
    intent.setData(Uri.parse(document.getUrl()));
    startActivity(intent);
  }

  @Override
  public void onBackPressed() {
    // The first visible page, checked in the order groom, bride, other, decides the step; only
    // from the groom page does the activity close.
    if (groomDetailsLayout.getVisibility() == View.VISIBLE) {
      super.onBackPressed();
    } else if (brideDetailsLayout.getVisibility() == View.VISIBLE) {
      brideDetailsLayout.setVisibility(View.GONE);
      groomDetailsLayout.setVisibility(View.VISIBLE);
      // Restores Next, which onNextClick hides on reaching the other page.
      nextButton.setVisibility(View.VISIBLE);
      actionBarTitle.setText(getResources().getText(R.string.groom_title));
    } else if (otherDetailsLayout.getVisibility() == View.VISIBLE) {
      // Going back to the bride page keeps the text already filled in there.
      brideDetailsLayout.setVisibility(View.VISIBLE);
      otherDetailsLayout.setVisibility(View.GONE);
      nextButton.setVisibility(View.VISIBLE);
      actionBarTitle.setText(getResources().getText(R.string.bride_title));

    }
  }

  /**
   * Each call moves one page forward and fills the new page from detailResponse as it is at that
   * moment, so the bride fields are set again on every visit.
   */
  public void onNextClick(View view) {
    if (groomDetailsLayout.getVisibility() == View.VISIBLE) {
      groomDetailsLayout.setVisibility(View.GONE);
      brideDetailsLayout.setVisibility(View.VISIBLE);
      actionBarTitle.setText(getResources().getText(R.string.bride_title));

      // If the load has not finished yet, the bride page appears with no data filled in.
      if (detailResponse != null) {
        brideName.setText(detailResponse.getDetails().getBrideName());

        Date brideBirthDate = new Date(detailResponse.getDetails().getBrideDob() * 1000L);
        UMApp app1 = UMApp.getInstance();
        String formattedBrideBirthDate = app1.formatDate(brideBirthDate, true);

        String[] date2 = formattedBrideBirthDate.split("\n");
        String getformattedBrideBirthDate = date2[0];

        brideDob.setText(getformattedBrideBirthDate);

        brideFatherName.setText(detailResponse.getDetails().getBrideFatherName());
        brideAge.setText(detailResponse.getDetails().getBrideAge());
        brideAddress.setText(detailResponse.getDetails().getBrideAddress());
        brideDistrict.setText(detailResponse.getDetails().getBrideDistrict());
        brideStatus.setText(detailResponse.getDetails().getBrideStatus());
        if(detailResponse.getDetails().getBridePhoto().getUrl()!=null) {
          com.squareup.picasso.Picasso.with(DisplayMarriageDetailActivity.this)
              .load(detailResponse.getDetails().getBridePhoto().getUrl()).fit().centerCrop()
              .placeholder(R.drawable.img_placeholder4).into(bridePhoto);
        }
      }

    } else if (brideDetailsLayout.getVisibility() == View.VISIBLE) {
      brideDetailsLayout.setVisibility(View.GONE);
      otherDetailsLayout.setVisibility(View.VISIBLE);
      actionBarTitle.setText(getResources().getText(R.string.other_title));

      // The marriage and submission dates go through the same seconds-to-milliseconds and
      // first-line steps as the birth dates.
      Date marriageBirthDate = new Date(detailResponse.getDetails().getMarriageDate() * 1000L);
      UMApp app = UMApp.getInstance();
      String formattedMarriageBirthDate = app.formatDate(marriageBirthDate, true);

      String[] date1 = formattedMarriageBirthDate.split("\n");
      String getformattedMarriageBirthDate = date1[0];

      marriageDateView.setText(getformattedMarriageBirthDate);
      marriagePlaceView.setText(detailResponse.getDetails().getMarriagePlace());
      marriageDistrictView.setText(detailResponse.getDetails().getMarriageDistrict());
      marriageKindView.setText(detailResponse.getDetails().getMarriageKind());
      marriagePlaceAddressView.setText(detailResponse.getDetails().getMarriagePlaceAddress());
      fromTimeView.setText(detailResponse.getDetails().getFromTime());
      toTimeView.setText(detailResponse.getDetails().getToTime());

      Date marriageSubmissionDate = new Date(detailResponse.getDetails().getSubmissionDate() * 1000L);
      UMApp app2 = UMApp.getInstance();
      String formattedMarriageSubmissionDate = app2.formatDate(marriageSubmissionDate, true);

      String[] date2 = formattedMarriageSubmissionDate.split("\n");
      String getformattedMarriageSubmissionDate = date2[0];

     submissionDateView.setText(getformattedMarriageSubmissionDate);

      // The checkbox and proof image are shown only when both the proof and its URL exist;
      // otherwise they keep the visibility the layout gives them.
      if(detailResponse.getDetails().getProof()!=null && detailResponse.getDetails().getProof().getUrl()!=null) {

        marriageCheckbox.setVisibility(View.VISIBLE);
        marriageCheckbox.setChecked(detailResponse.getDetails().isMarriageChecked());

        proofImage.setVisibility(View.VISIBLE);
        com.squareup.picasso.Picasso.with(DisplayMarriageDetailActivity.this)
            .load(detailResponse.getDetails().getProof().getUrl()).fit().centerCrop()
            .placeholder(R.drawable.img_placeholder4).into(proofImage);

      }

      // Hiding Next marks the last page; onBackPressed shows it again.
      nextButton.setVisibility(View.GONE);

    }
  }
}
