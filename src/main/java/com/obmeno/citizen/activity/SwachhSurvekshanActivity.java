/*
 * Hosts the survey form fragment and sends its answers to the server. The fragment hands over the
 * collected questions through onQuestionsLoaded, which at once starts a SwachhFeedbackTask on the
 * thread pool. The task's result listener then picks one outcome: a success alert, opening a link
 * carried in the error, an alert with the server's error text, or a fixed failure alert. The
 * success alert uses this activity as its button listener, so pressing it runs onClick, which
 * closes the screen only for a logged-in user.
 */
package com.obmeno.citizen.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.fragment.SwachhFormFragment;
import com.obmeno.citizen.listener.QuestionsCallback;
import com.obmeno.citizen.model.SwachhQuestions;
import com.obmeno.citizen.model.SubmitResponse;
import com.obmeno.citizen.task.SwachhFeedbackTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.DialogUtils;
import com.obmeno.sanand.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements DialogInterface.OnClickListener so the activity itself can be passed as the success
 * alert's button listener in submitFeedback.
 */
public class SwachhSurvekshanActivity extends AppCompatActivity implements DialogInterface.OnClickListener, QuestionsCallback {
    private TextView titleView;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Replaced by the list the fragment passes to onQuestionsLoaded, and then handed to the task.
     */
    private List<SwachhQuestions> questions = new ArrayList<>();
    /**
     * Copied onto the feedback task in submitFeedback before it runs.
     */
    private String userId = "";
    private String deviceId = "";
    private String authToken = "";
    private SwachhFeedbackTask feedbackTask;
    String value = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swachh_survekshan);
        initViews();
    }

    /**
     * The fragment manager and title view are set here first because applyTitleFont and
     * showQuestionsFragment, called at the end, depend on them.
     */
    private void initViews() {
        fragmentManager = getSupportFragmentManager();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        if ("Sanand".equals("Jabalpur")) {
            UMApp.getInstance().setLocale("hi");
        }
        applyTitleFont();
        showQuestionsFragment();
    }

    /**
     * Applies UMApp typeface 3 to the custom toolbar title, since the default action bar title is
     * hidden in initViews.
     */
    void applyTitleFont() {
        Typeface typeface = UMApp.getInstance().getTypeface(3);
        titleView.setTypeface(typeface);
        titleView.setText(getString(R.string.title_swachh_survekshan));
    }

    /**
     * Uses replace rather than add, so whatever is already in fragment_container is swapped out
     * and only one form is shown.
     */
    private void showQuestionsFragment() {
        SwachhFormFragment swachhFormFragment = new SwachhFormFragment();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, swachhFormFragment, "Swachh Questions Form");
        fragmentTransaction.commit();
    }

    /**
     * Callback from the form fragment; each call stores the list and sends one request, so calling
     * it twice submits the answers twice.
     */
    @Override
    public void onQuestionsLoaded(List<SwachhQuestions> questions) {
        this.questions = questions;
        submitFeedback();
    }

    /**
     * The task is kept in feedbackTask because the listener reads the response back from it. All
     * setters run before executeOnExecutor, the last step, so the task has every value when it
     * starts.
     */
    private void submitFeedback() {
        feedbackTask = new SwachhFeedbackTask(this, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                // A cancelled task shows nothing and leaves the screen open.
                if (cancelled) {
                    return;
                }
                AlertDialog.Builder alertDialog;
                SubmitResponse errRespose = feedbackTask.getResponse();
                // Success needs both the flag and a response. Success with a null response falls
                // to the else branch, where errRespose is also null, so the fixed failure message
                // is shown.
                if (success && feedbackTask.getResponse() != null) {
                    String msgString = feedbackTask.getResponse().getMessage();
                    final String okstr = UMApp.getInstance().getString(R.string.ok);
                    DialogUtils.showAlert(msgString, okstr, SwachhSurvekshanActivity.this, SwachhSurvekshanActivity.this);

                } else {
                    if (errRespose != null && errRespose.getError() != null) {
                        // Error code 104 carries a link that is opened in the browser
                        if (errRespose.getError().getCode() == 104) {
                            String appurl = errRespose.getError().getMessage();
                            if (!appurl.startsWith("http://") && !appurl.startsWith("https://")) {
                                appurl = "http://" + appurl;
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appurl));
                            startActivity(intent);

                        } else {
                            // Any other error code shows the server's message in an alert that
                            // closes only through its OK button and leaves the screen open.
                            alertDialog = new AlertDialog.Builder(SwachhSurvekshanActivity.this);
                            alertDialog.setCancelable(false);
                            String msgString = errRespose.getError().getMessage();
                            alertDialog.setMessage(msgString).setPositiveButton(getString(R.string.ok), null);
                            alertDialog.create().show();
                        }
                    } else {
                        // The response carries no error details, so a fixed failure string is
                        // shown.
                        alertDialog = new AlertDialog.Builder(SwachhSurvekshanActivity.this);
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage(getString(R.string.error_send_swachhfeedback)).setPositiveButton(getString(R.string.ok), null);
                        alertDialog.create().show();
                    }
                }
            }
        }, getString(R.string.progress_send_swachhfeedback), true);

        feedbackTask.setUserId(userId);
        feedbackTask.setDeviceId(deviceId);
        feedbackTask.setAuthToken(authToken);
        feedbackTask.setQuestions(questions);

        // Runs on the shared thread pool instead of the default serial executor, so it is not
        // queued behind other AsyncTasks.
        feedbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs when the success alert's button is pressed; a user who is not logged in stays on this
     * screen.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (UMApp.getInstance().getPrefs().isLoggedIn()) {
            finish();
        }
    }
}
