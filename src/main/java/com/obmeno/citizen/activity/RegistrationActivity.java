/*
 * Collects the sign-up fields, checks them locally with validateFields and sends them with
 * RegisterTask. Its callback stores the returned user id, session token and the entered mobile
 * number in AppPreferences. An unverified account opens CodeVerificationActivity with
 * FLAG_ACTIVITY_FORWARD_RESULT, and this screen then finishes. A verified account is flagged
 * verified and logged in and returns RESULT_OK itself. Validation and server errors appear in a
 * dialog that only OK dismisses.
 */
package com.obmeno.citizen.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.ApiResponse;
import com.obmeno.citizen.task.RegisterTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.AppPreferences;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.sanand.R;

/**
 * Sign-up form. A new account goes on to CodeVerificationActivity, as an unverified sign-in does;
 * the verification result is forwarded to StartActivity, which started this screen for a result.
 */
public class RegistrationActivity extends AppCompatActivity {

    /**
     * Read only when the register button is tapped; every field is trimmed except the two
     * passwords, which are compared exactly as typed.
     */
    private EditText firstNameField, lastNameField, emailField, mobileField, passwordField, confirmPasswordField;
    private RadioGroup genderGroup;
    /**
     * The callback reads the server response back through this field.
     */
    private RegisterTask registerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Typeface typeface = UMApp.getInstance().getTypeface(3);
        TextView titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        titleView.setTypeface(typeface);
        titleView.setText(getString(R.string.title_activity_registration));
        ((Button) findViewById(R.id.btnRegister)).setTypeface(typeface);

        firstNameField = (EditText) findViewById(R.id.edFirstName);
        lastNameField = (EditText) findViewById(R.id.edLastName);
        emailField = (EditText) findViewById(R.id.edEmail);
        mobileField = (EditText) findViewById(R.id.edMobileNumber);
        passwordField = (EditText) findViewById(R.id.edPassword);
        confirmPasswordField = (EditText) findViewById(R.id.edConfirmPassword);
        genderGroup = (RadioGroup) findViewById(R.id.rgGender);

        UMApp.getInstance().trackScreen(getString(R.string.title_activity_registration), this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the message for the first failing field, or an empty string when the form is valid.
     */
    private String validateFields() {
        // Checks run in order and stop at the first failure, so a blank first name is reported
        // even if every other field is wrong too; the last name is never checked.
        if (TextUtils.isEmpty(firstNameField.getText().toString().trim()))
            return getString(R.string.alert_fill_name);
        if (!UMApp.getInstance().isValidEmail(emailField))
            return getString(R.string.alert_valid_email);
        // Only the length of the trimmed text is tested; for example 9 or 11 characters fail and
        // exactly 10 pass.
        if (mobileField.getText().toString().trim().length() != 10)
            return getString(R.string.alert_fill_phone);
        // Passwords are not trimmed, so spaces count toward the 6-character minimum.
        if (passwordField.getText().toString().length() < 6)
            return getString(R.string.alert_password_length);
        if (!passwordField.getText().toString().equals(confirmPasswordField.getText().toString()))
            return getString(R.string.alert_password_mismatch);
        return "";
    }

    public void onRegisterClick(View view) {
        // The keyboard is hidden and the submit event tracked before the connectivity and field
        // checks, so every tap is tracked even when nothing is sent.
        AppUtils.hideKeyboard(this);
        UMApp.getInstance().trackEvent("Registration", "Normal Registration Submit", this);
        if (AppUtils.showNoInternetDialog(this))
            return;

        // Validation runs only after the connectivity check has passed.
        String error = validateFields();
        if (!TextUtils.isEmpty(error)) {
            showMessage(error);
            return;
        }

        // Captured once so the same trimmed number is sent to the server and later saved to the
        // preferences in the callback.
        final String mobile = mobileField.getText().toString().trim();
        registerTask = new RegisterTask(this, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                // Nothing is stored or shown if the task was cancelled or the screen is closing.
                if (cancelled || isFinishing())
                    return;
                ApiResponse result = registerTask.getResult();
                if (!success) {
                    // Uses the server's status message when present; a missing response or status
                    // falls back to the generic error.
                    showMessage(result != null && result.getStatus() != null ? result.getStatus().getMessage() : getString(R.string.error_unknown));
                    return;
                }
                // The same session values the sign-in stores; the number is the one the code is
                // sent to.
                AppPreferences prefs = UMApp.getInstance().getPrefs();
                prefs.setUserId(result.getUser().getUserId());
                prefs.setToken(result.getUser().getSessionToken());
                prefs.setMobileNumber(mobile);
                // For an unverified account the verified and logged-in flags are left as they
                // were.
                if (!result.getUser().isVerified()) {
                    Intent intent = new Intent(RegistrationActivity.this, CodeVerificationActivity.class);
                    // With this flag, the result that CodeVerificationActivity sets is delivered
                    // to the activity that started this one, not to this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(intent);
                } else {
                    prefs.setVerified(true);
                    prefs.setLoggedIn(true);
                    setResult(RESULT_OK);
                }
                // Both branches finish; in the verified branch RESULT_OK must be set before finish
                // for it to reach the caller.
                finish();
            }
        }, getString(R.string.progress_registration), true);
        registerTask.setFirstName(firstNameField.getText().toString().trim());
        registerTask.setLastName(lastNameField.getText().toString().trim());
        registerTask.setEmail(emailField.getText().toString().trim());
        registerTask.setMobile(mobile);
        registerTask.setPassword(passwordField.getText().toString());
        // Any selection other than the female button, including no selection at all, is sent as
        // male.
        registerTask.setGender(genderGroup.getCheckedRadioButtonId() == R.id.rbFemale ? "female" : "male");
        registerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showMessage(String message) {
        // Not cancelable, so the message stays until OK is pressed; OK has no handler and only
        // dismisses.
        new AlertDialog.Builder(this).setCancelable(false).setMessage(message)
                .setPositiveButton(getString(R.string.ok), null).create().show();
    }
}
