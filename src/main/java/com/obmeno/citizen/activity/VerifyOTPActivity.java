/*
 * Collects a verification code, and when required a security PIN, sends them to the server through
 * VerifyCodeTask, and on success stores the PIN and login flags in the app preferences before
 * finishing with a result. The extra_from_security flag read in onCreate drives initViews: it
 * requests a new code right away through resendCode, relabels the PIN field and shows the resend
 * link. The visibility of securityCodeWrapper, set once in initViews, is the shared state that
 * onSubmitCodeClick later checks to decide whether the PIN is validated, sent and stored. Server
 * errors are split by error code into opening a link, a logout dialog or a plain message.
 */
package com.obmeno.citizen.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.ApiResponse;
import com.obmeno.citizen.task.NamedDetailTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.task.VerifyCodeTask;
import com.obmeno.citizen.utils.AppPreferences;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.view.TypefaceTextView;
import com.obmeno.sanand.R;

public class VerifyOTPActivity extends AppCompatActivity {

    private TextView titleView, phoneNumberText;
    private Button verifyButton;
    private EditText verificationCodeInput, securityCodeInput;
    private TextInputLayout securityCodeWrapper;
    private TypefaceTextView resendCodeText;
    private VerifyCodeTask verifyTask;
    /**
     * Filled from the extra_from_security intent extra before initViews runs, which must happen
     * first because initViews branches on it.
     */
    private boolean fromSecurity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);

        Bundle bundle=getIntent().getExtras();
        if(bundle!=null) {
            if (bundle.containsKey("extra_from_security"))
                fromSecurity = bundle.getBoolean("extra_from_security", false);
        }
        initViews();
    }

    void initViews(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        verifyButton = (Button) findViewById(R.id.btnVerifyCode);
        phoneNumberText = (TextView) findViewById(R.id.tfPhoneNumber);
        verificationCodeInput = (EditText) findViewById(R.id.edVerificationCode);
        securityCodeInput = (EditText) findViewById(R.id.edSecurityCode);
        securityCodeWrapper = (TextInputLayout) findViewById(R.id.securityCodeWrapper);
        resendCodeText = (TypefaceTextView) findViewById(R.id.tfResendcode);
        if (fromSecurity){
            // Passing null works because resendCode never reads its View argument; in security
            // mode a fresh code is requested as soon as the screen opens.
            resendCode(null);
            securityCodeInput.setHint(getString(R.string.new_security_pin));
            resendCodeText.setVisibility(View.VISIBLE);
        }
        else
            securityCodeInput.setHint(getString(R.string.hint_security_code));
        phoneNumberText.setText(UMApp.getInstance().getPrefs().getMobileNumber());

        // The PIN field is hidden only when not in security mode and a PIN is already stored. For
        // example, a stored PIN "1234" with fromSecurity false hides it, while an empty stored PIN
        // or fromSecurity true shows it.
        if (!fromSecurity && !UMApp.getInstance().getPrefs().getSecurityPin().isEmpty()){
            securityCodeWrapper.setVisibility(View.GONE);
            UMApp.logEnabled = true;
        }
        else {
            securityCodeWrapper.setVisibility(View.VISIBLE);

        }
        applyTypeface();
    }

    void applyTypeface(){
        Typeface robotoMedium = UMApp.getInstance().getTypeface(3);
        titleView.setTypeface(robotoMedium);
        titleView.setText(getString(R.string.title_activity_code_verification));
        verifyButton.setTypeface(robotoMedium);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back presses are swallowed, so the back key cannot leave this screen; the toolbar home item
     * also routes here and so does nothing either.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    /**
     * Reports the current logged-in flag to the caller as is_login with RESULT_OK; it is reached
     * only after the success dialog has set that flag to true.
     */
    private void finishWithResult(){
        Intent intent = new Intent();
        intent.putExtra("is_login", UMApp.getInstance().getPrefs().isLoggedIn());
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onSubmitCodeClick(View v){
        AppUtils.hideKeyboard(this);
        // Checks run in order and stop at the first failure: empty code, then (only when the PIN
        // field is shown) empty PIN, then a trimmed PIN shorter than 4 characters. For example,
        // "12 " trims to "12" and fails the length check.
        if (verificationCodeInput.getText().toString().trim().isEmpty()){
            showAlert(getResources().getString(R.string.verification_alert));
            return;
        }
        if (securityCodeWrapper.getVisibility() == View.VISIBLE
                && securityCodeInput.getText().toString().trim().isEmpty()){
            showAlert(getResources().getString(R.string.security_code_alert));
            return;
        }
        if (securityCodeWrapper.getVisibility() == View.VISIBLE
                && securityCodeInput.getText().toString().trim().length() < 4){
            showAlert(getResources().getString(R.string.security_code_length_alert));
            return;
        }
        // The listener reads the response back from verifyTask, so the field has to be assigned
        // before the task can finish; it is assigned here and executed only at the end of this
        // method.
        verifyTask = new VerifyCodeTask(this, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean result, boolean isSanitizeError) {
                final ApiResponse response = verifyTask.getResult();
                if (result && response != null) {
                    UMApp.logEnabled = true;
                    // The PIN is stored only when its field was visible, that is when the user
                    // typed one; otherwise the stored PIN is left as it was.
                    if (securityCodeWrapper.getVisibility() == View.VISIBLE){
                        UMApp.getInstance().getPrefs().setSecurityPin(securityCodeInput.getText().toString().trim());
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(VerifyOTPActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(response.getMessage())
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    AppPreferences prefs = UMApp.getInstance().getPrefs();
                                    // The login and verification flags are written only after the
                                    // user confirms the success dialog, so finishWithResult then
                                    // reports is_login as true.
                                    prefs.setLoggedIn(true);
                                    prefs.setVerified(true);
                                    finishWithResult();
                                }
                            });
                    // Once the activity is finishing, the success dialog is not shown at all.
                    if (isFinishing())
                        return;
                    builder.create().show();
                } else {

                    if (isFinishing())
                        return;
                    if (response != null && response.getError() != null) {
                        if (response.getError().getCode() == 104){
                            String url = response.getError().getMessage();
                            if(!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(i);
                        }
                        else if (response.getError().getCode() == 302){
                            AlertDialog.Builder builder = new AlertDialog.Builder(VerifyOTPActivity.this);
                            builder.setCancelable(false);
                            builder.setMessage(response.getError().getMessage())
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            UMApp.getInstance().getPrefs().setLoggedIn(false);
                                            finish();
                                        }
                                    });
                            builder.create().show();
                        }
                        else {
                            if (isFinishing())
                                return;
                            AlertDialog.Builder builder = new AlertDialog.Builder(VerifyOTPActivity.this);
                            builder.setCancelable(false);
                            builder.setMessage(response.getError().getMessage())
                                    .setPositiveButton(getString(R.string.ok), null);
                            builder.create().show();
                        }
                    }
                    else {
                        if (isFinishing())
                            return;
                        AlertDialog.Builder builder = new AlertDialog.Builder(VerifyOTPActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage(getString(R.string.error_unknown))
                                .setPositiveButton(getString(R.string.ok), null);
                        builder.create().show();
                    }
                }
            }
        }, getString(R.string.progress_verify_code), true);
        // The code and PIN are trimmed the same way as during validation, and the PIN is sent only
        // when its field is visible.
        verifyTask.setCode(verificationCodeInput.getText().toString().trim());
        if(securityCodeWrapper.getVisibility() == View.VISIBLE) {
            verifyTask.setSecurityCode(securityCodeInput.getText().toString().trim());
        }
        verifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Non-cancelable single-button dialog used for the local validation messages; the argument
     * becomes the message body, not the dialog title.
     */
    public void showAlert(String alertTitle){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(alertTitle)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Asks the server to send a new code through NamedDetailTask, queried with the stored mobile
     * number. The View argument is unused and the callback ignores the outcome.
     */
    public void resendCode(View v){
        NamedDetailTask task = new NamedDetailTask(this, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean result, boolean isSanitizeError) {

            }
        }, getString(R.string.progress_get_verification), false);
        task.setQuery(UMApp.getInstance().getPrefs().getMobileNumber());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
