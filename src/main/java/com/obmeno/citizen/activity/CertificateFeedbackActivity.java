/*
 * Collects a free-text comment about one certificate and sends it with a CertificateFeedbackTask.
 * onCreate reads the certificate type and id from the launching intent's extras, and setupToolbar
 * wires the toolbar and looks up the comment box, so onSubmitFeedbackClick relies on both having
 * run. The submit handler rejects short comments locally. Otherwise it hands the id, type and
 * trimmed comment to the task. The task's callback then shows a non-cancelable dialog whose OK
 * button closes the screen.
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
import android.widget.EditText;
import android.widget.TextView;

import com.obmeno.citizen.model.SubmitResponse;
import com.obmeno.citizen.task.CertificateFeedbackTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.sanand.R;

public class CertificateFeedbackActivity extends AppCompatActivity {

    /**
     * Kept as a field so the result callback, which runs after the assignment below, can read this
     * task's result.
     */
    private CertificateFeedbackTask feedbackTask;
    private EditText commentInput;
    /**
     * Both stay null when the intent has no extras or lacks the key, and are passed to the task as
     * they are.
     */
    private String certificateType, certificateId;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_certificate_feedback);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("certificate_type")) {
                certificateType = extras.getString("certificate_type");
            }
            if (extras.containsKey("certificate_id")) {
                certificateId = extras.getString("certificate_id");
            }
        }
        setupToolbar();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar, so these calls
        // must follow it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView titleTextView = (TextView) toolbar.findViewById(R.id.tvActionBarTitle);
        titleTextView.setText("Feedback");

        // The comment box is looked up here rather than in onCreate, so onSubmitFeedbackClick
        // depends on setupToolbar having run.
        commentInput = (EditText) findViewById(R.id.edComment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();

        // The toolbar's up arrow, enabled in setupToolbar, behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates the comment first and starts the task only when it passes, so nothing is sent for
     * a rejected comment.
     */
    public void onSubmitFeedbackClick(View view) {

        // Length is counted after trimming, so "  abc  " counts as 3 and is rejected; the alert's
        // OK closes the screen without sending anything.
        if (commentInput.getText().toString().trim().length() < 6) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CertificateFeedbackActivity.this);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.alert_content_too_short)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {


                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }

            });
            AlertDialog alert = builder.create();
            alert.show();
            return;
        }

        feedbackTask = new CertificateFeedbackTask(this, getString(R.string.submit_feedback), new TaskCallbacks.ResultListener() {


            public void onResult(boolean success, boolean cancelled) {
                // A cancelled task closes the screen with no dialog.
                if (cancelled) {
                    finish();
                } else {
                    // Read from the task rather than from the callback arguments; it may be null
                    // on either branch.
                    SubmitResponse response = feedbackTask.getResult();
                    // On success with a null response no dialog appears and the screen stays open.
                    if (success) {
                        if (response != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(CertificateFeedbackActivity.this);
                            builder.setCancelable(false);
                            builder.setMessage(response.getMessage()).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {


                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();

                        }
                    } else {
                        // On failure the server's error message is preferred, then the response's
                        // own message, then the generic unknown-error string when there is no
                        // response at all.
                        if (response != null && response.getError() != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(CertificateFeedbackActivity.this);
                            builder.setCancelable(false);
                            builder.setMessage(response.getError().getMessage()).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {


                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(CertificateFeedbackActivity.this);
                            builder.setCancelable(false);
                            builder.setMessage(response != null ? response.getMessage() : getString(R.string.error_unknown)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {


                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                }
            }
        }, true);
        // The task is fully configured before executeOnExecutor; the thread-pool executor lets it
        // run in parallel with other AsyncTasks instead of waiting in the default serial queue.
        feedbackTask.setCertificateId(certificateId);
        feedbackTask.setCertificateType(certificateType);
        feedbackTask.setComment(commentInput.getText().toString().trim());
        feedbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
