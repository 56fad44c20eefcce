/*
 * Shows one property registration record on a single page. onCreate reads the title and
 * registration number from the intent, initViews binds the views and sets the toolbar title, and
 * loadDetails runs a PropertyDetailTask whose callback fills the views or shows an error dialog.
 * onDestroy cancels the task, and the callback returns early when it is cancelled or the activity
 * is finishing.
 */
package com.obmeno.citizen.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obmeno.citizen.api.response.PropertyTrackResponse;
import com.obmeno.citizen.task.PropertyDetailTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.sanand.R;

public class DisplayPropertyInformationActivity extends AppCompatActivity {

  private String title;
  private String registrationNumber;

  private TextView actionBarTitle;

  private TextView statusView;
  private TextView registrationView;
  private TextView colonyNameView;
  private TextView multiNameView;
  private TextView zoneView;
  private TextView wardView;
  private TextView buildingNoView;
  private ImageView photoView;

  private PropertyDetailTask detailTask;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_display_property_information);

    Bundle bundle = getIntent().getExtras();
    if(bundle != null) {
      if(bundle.containsKey("title")) {
        this.title = bundle.getString("title");
      }
      if(bundle.containsKey("registrationNumber")) {
        this.registrationNumber = bundle.getString("registrationNumber");
      }
    }

    initViews();
  }

  private void initViews() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    actionBarTitle = (TextView)toolbar.findViewById(R.id.tvActionBarTitle);
    // Shows the title extra, which is null when the intent lacks it.
    actionBarTitle.setText(title);

    statusView = (TextView) findViewById(R.id.statusValue);
    registrationView = (TextView) findViewById(R.id.registrationValue);
    colonyNameView = (TextView)findViewById(R.id.tvColonyName);
    multiNameView = (TextView)findViewById(R.id.tvMultiName);
    zoneView = (TextView)findViewById(R.id.tvZone);
    wardView = (TextView)findViewById(R.id.tvWard);
    buildingNoView = (TextView)findViewById(R.id.tvBuildingNo);
    photoView = (ImageView)findViewById(R.id.ivAttchmentPhotoDisplay);

    loadDetails(registrationNumber);
  }

  private void loadDetails(String registrationNumber) {
    // The progress text is a fixed string rather than a string resource.
    String message = "Please wait...fetching details";
    detailTask = new PropertyDetailTask(this, message, new TaskCallbacks.ResultListener() {
      @Override
      public void onResult(boolean result, boolean cancelled) {
        if(cancelled) {
          return;
        }

        // Stops a result that arrives while the activity is closing from writing to its views.
        if(isFinishing()) {
          return;
        }

        PropertyTrackResponse response = detailTask.getResult();
        // Three outcomes: success fills the views, a failure with an error object shows a dialog,
        // and any other failure leaves the views as they are, with no message.
        if(result && response != null) {
          statusView.setText(response.getDetails().getStatus());
          registrationView.setText(response.getDetails().getRegistrationNumber());

          // An empty colony or multi name shows "-" instead of a blank; zone, ward and building
          // number are shown as received.
          colonyNameView.setText(response.getDetails().getColonyName().isEmpty()? "-": response.getDetails().getColonyName());
          multiNameView.setText(response.getDetails().getMultiName().isEmpty()? "-": response.getDetails().getMultiName());
          zoneView.setText(response.getDetails().getZone());
          wardView.setText(response.getDetails().getWard());
          buildingNoView.setText(response.getDetails().getBuildingNo());

          // Glide loads the attachment URL into photoView only when an attachment exists.
          if(response.getDetails().getAttachment() != null) {
            Glide.with(DisplayPropertyInformationActivity.this)
                .load(response.getDetails().getAttachment().getUrl())
                        .into(photoView);
          }

        } else if (response != null && response.getError() != null) {
          AlertDialog.Builder builder = new AlertDialog.Builder(DisplayPropertyInformationActivity.this);
          // Back and outside touches cannot close the dialog, so OK is the only way out, and it
          // finishes the activity.
          builder.setCancelable(false);
          builder.setMessage(response.getError().getMessage())
                  .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      finish();
                    }
                  });


          AlertDialog blockDialog = builder.create();
          blockDialog.show();
        }
      }
    }, true);
    detailTask.setCode(registrationNumber);
    // setCode must come before execution; THREAD_POOL_EXECUTOR lets the task run beside other
    // AsyncTasks.
    detailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  protected void onDestroy() {
    if(detailTask != null) {
      // cancel(true) may interrupt the background work; the cancelled and isFinishing checks in
      // the callback cover a result that is delivered late.
      detailTask.cancel(true);
    }
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The Up arrow behaves like back and leaves this single-page screen.
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
