/*
 * Verifies the user's phone number with a code and then marks the account verified and logged in.
 * setupViews shows either the number passed as the updateNumber extra or the stored mobile number,
 * and it immediately starts a NamedDetailTask with the stored number whose result is ignored. A
 * LocalBroadcastManager receiver, registered in onCreate and unregistered in onDestroy, fills the
 * code box when a phone_number_verification broadcast arrives. onVerifyCodeClick sends the code
 * with a VerifyCodeTask. Its callback either stores the login state and returns RESULT_OK with an
 * is_login extra, or reacts to the server's error.
 */
package com.obmeno.citizen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.ApiResponse;
import com.obmeno.citizen.task.NamedDetailTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.task.VerifyCodeTask;
import com.obmeno.citizen.utils.AppPreferences;
import com.obmeno.sanand.R;

import java.util.Timer;

public class CodeVerificationActivity extends AppCompatActivity {


    private Button verifyButton;
    private EditText codeInput;
    private TextView phoneNumberView;
    private TextView titleView;
    /**
     * Set only when no updateNumber extra is present, so at most one of phoneNumber and
     * updateNumber is non-null.
     */
    String phoneNumber;
    String updateNumber;
    private ProgressBar progressBar;
    private LinearLayout progressLayout;
    private int retryCount = 0;
    /**
     * Cancelled, if set, both when a code arrives by broadcast and when the user submits one.
     */
    private Timer timeoutTimer;
    /**
     * Held in a field so the result callback can read the result of the task it belongs to.
     */
    private VerifyCodeTask verifyTask;

    /**
     * Only gets intents sent through LocalBroadcastManager with the phone_number_verification
     * action, as registered in onCreate.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {


        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("phone_number_verification")) {
                Bundle extras = intent.getExtras();
                // An intent without a verification_code extra is ignored; one with it fills the
                // box, sets the bar to 100 and hides the progress row, but does not submit the
                // code.
                if (extras.containsKey("verification_code")) {
                    codeInput.setText(extras.getString("verification_code"));
                    progressBar.setProgress(100);
                    progressLayout.setVisibility(View.GONE);
                    try {
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    };

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_code_verification);
        setupViews();
        // Registered after setupViews so the views the receiver touches already exist; the
        // matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.smsReceiver, new IntentFilter("phone_number_verification"));
    }

    void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleView = (TextView) findViewById(R.id.tvActionBarTitle);

        verifyButton = (Button) findViewById(R.id.btnVerifyCode);
        phoneNumberView = (TextView) findViewById(R.id.tfPhoneNumber);

        codeInput = (EditText) findViewById(R.id.edVerificationCode);

        progressBar = (ProgressBar) findViewById(R.id.progressbarSMS);
        progressBar.setVisibility(View.GONE);

        progressLayout = (LinearLayout) findViewById(R.id.llProgress);

        if (getIntent().hasExtra("updateNumber")) {
            updateNumber = getIntent().getStringExtra("updateNumber");
        }
        // An updateNumber extra takes precedence for display; otherwise the stored mobile number
        // is shown and also kept in phoneNumber.
        if (updateNumber != null) {
            phoneNumberView.setText(updateNumber);
        } else {
            phoneNumberView.setText(UMApp.getInstance().getPrefs().getMobileNumber());
            phoneNumber = UMApp.getInstance().getPrefs().getMobileNumber();
        }
        applyTypeface();
        // Runs on every onCreate, including recreation after a configuration change, so the task
        // starts again each time.
        requestVerificationCode();
    }

    void applyTypeface() {
        Typeface typeface = UMApp.getInstance().getTypeface(3);
        titleView.setTypeface(typeface);
        titleView.setText(getString(R.string.title_activity_code_verification));

        verifyButton.setTypeface(typeface);
    }

    public void requestVerificationCode() {

        // The listener is empty, so this task's outcome never changes the screen.
        NamedDetailTask mGetWardsTask = new NamedDetailTask(this, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
            }
        }, getString(R.string.progress_get_verification), false);
        // The query is always the stored mobile number, even when an updateNumber extra is being
        // displayed.
        mGetWardsTask.setQuery(UMApp.getInstance().getPrefs().getMobileNumber());
        mGetWardsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    public void onVerifyCodeClick(View view) {
        // A blank or whitespace-only code is ignored without any message.
        if (codeInput.getText().toString().trim().length() == 0) {
            return;
        }

        try {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
        } catch (Exception e) {}

        VerifyCodeTask verifyCodeTask = new VerifyCodeTask(this, new TaskCallbacks.ResultListener() {
            public void onResult(boolean z, boolean z2) {
                // Read through the field, which is assigned before execution starts, so it refers
                // to this same task.
                ApiResponse apiResponse = verifyTask.getResult();

                // Success needs both the success flag and a response; UMApp.logEnabled is set at
                // once, but the verified and logged-in preferences are written only when the
                // dialog's OK is pressed.
                if (z && apiResponse != null) {
                    UMApp.logEnabled = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(CodeVerificationActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(apiResponse.getMessage()).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            AppPreferences prefs = UMApp.getInstance().getPrefs();
                            prefs.setVerified(true);
                            prefs.setLoggedIn(true);
                            finishWithResult();
                        }
                    });
                    // No dialog is shown on a finishing activity, and in that case the preferences
                    // are never written.
                    if (!isFinishing()) {
                        builder.create().show();
                    }
                } else if (isFinishing()) {
                } else {
                    if (apiResponse != null && apiResponse.getError() != null) {
                        // Each error code gets its own reaction: 104 opens a link, 302 clears the
                        // verified flag and closes on OK, and any other code shows its message
                        // with an OK that only dismisses.
                        if (apiResponse.getError().getCode() == 104) {
                            // The error message carries a URL to open in the browser.
                            String str = apiResponse.getError().getMessage();
                            if (!str.startsWith("http://") && !str.startsWith("https://")) {
                                str = "http://" + str;
                            }
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
                        } else if (apiResponse.getError().getCode() == 302) {
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(CodeVerificationActivity.this);
                            builder2.setCancelable(false);
                            builder2.setMessage(apiResponse.getError().getMessage()).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Finishing without setResult leaves the caller with the
                                    // default RESULT_CANCELED.
                                    UMApp.getInstance().getPrefs().setVerified(false);
                                    finish();
                                }
                            });
                            builder2.create().show();
                        } else if (!isFinishing()) {
                            AlertDialog.Builder builder3 = new AlertDialog.Builder(CodeVerificationActivity.this);
                            builder3.setCancelable(false);
                            builder3.setMessage(apiResponse.getError().getMessage()).setPositiveButton(getString(R.string.ok), null);
                            builder3.create().show();
                        }
                    } else if (!isFinishing()) {
                        // With no response or no error object, the dialog falls back to the
                        // generic unknown-error text.
                        AlertDialog.Builder builder4 = new AlertDialog.Builder(CodeVerificationActivity.this);
                        builder4.setCancelable(false);
                        builder4.setMessage(getString(R.string.error_unknown)).setPositiveButton(getString(R.string.ok), null);
                        builder4.create().show();
                    }
                }
            }
        }, getString(R.string.progress_verify_code), true);
        // Assigned before executeOnExecutor so verifyTask is set by the time the callback runs.
        verifyTask = verifyCodeTask;
        verifyCodeTask.setCode(this.codeInput.getText().toString().trim());
        // An empty varargs array is passed because the code reaches the task through setCode
        // instead.
        verifyCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

    }

    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate; without it the local broadcast manager would keep
        // a reference to this activity after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.smsReceiver);
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // Reads isLoggedIn back from preferences, which the success dialog has just set to true;
        // -1 is Activity.RESULT_OK.
        intent.putExtra("is_login", UMApp.getInstance().getPrefs().isLoggedIn());
        setResult(-1, intent);
        finish();
    }
}
