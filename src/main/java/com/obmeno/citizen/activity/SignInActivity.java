/*
 * Signs a user in with an email address or a digits-only identifier plus a password, and offers a
 * password-reset dialog. onSignInClick validates the fields, shows a blocking progress dialog and
 * runs SubmitTask2 on the thread pool. Its listener stores the user id and session token, then
 * either sends unverified users to code verification or resets the search filter, marks the user
 * logged in and returns RESULT_OK. onForgotClick and requestPasswordReset form a loop: invalid
 * input or a server error reopens the dialog, prefilled with the last typed value held in email.
 * In both flows, status code 104 means the status message is a URL to open in a browser.
 */
package com.obmeno.citizen.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.ApiResponse;
import com.obmeno.citizen.model.SubmitResponse;
import com.obmeno.citizen.model.SearchFilter;
import com.obmeno.citizen.smartparking.utils.AppState;
import com.obmeno.citizen.task.SessionLoadTask;
import com.obmeno.citizen.task.SubmitTask2;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.AppPreferences;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.sanand.R;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignInActivity extends AppCompatActivity {

    private TextView titleView;
    private EditText emailField, passwordField;
    private Button signInButton;
    /**
     * Kept as fields because each result listener reads getResult() back from the very task
     * instance it was attached to.
     */
    private SubmitTask2 signInTask;
    private SessionLoadTask forgotTask;

    /**
     * Shared by both flows, but only the sign-in flow creates it; the reset listener merely
     * dismisses it if it happens to be showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Last identifier typed into the reset dialog. It starts empty and prefills the dialog
     * whenever onForgotClick is reopened.
     */
    private String email = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        initViews();

        UMApp.getInstance().trackScreen(getString(R.string.title_activity_sign_in), this);
    }

    void initViews() {
        Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(actionBar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        emailField = (EditText) findViewById(R.id.edEmail);
        passwordField = (EditText) findViewById(R.id.edPassword);

        signInButton = (Button) findViewById(R.id.btnSignIn);

        AppPreferences prefs = UMApp.getInstance().getPrefs();
        if (!prefs.getEmail().equals("")) {
            emailField.setText(prefs.getEmail().toString().replace("@mail.example", "").trim());
            passwordField.requestFocus();
        } else {
            emailField.requestFocus();
        }

        applyTypefaces();
    }

    void applyTypefaces() {
        Typeface typeface = UMApp.getInstance().getTypeface(3);
        titleView.setTypeface(typeface);
        titleView.setText(getString(R.string.title_activity_sign_in));

        signInButton.setTypeface(typeface);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up always opens StartActivity and closes this screen, regardless of which screen
            // opened it.
            Intent intent = new Intent(this, StartActivity.class);
            startActivity(intent);
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void onForgotClick(View view) {
        // The dialog is not built at all when the network check reports no connection.
        if (isNetworkUnavailable())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();

        builder.setTitle(getString(R.string.forgot_password));
        View view1 = inflater.inflate(R.layout.dialog_forgot_password, null);
        final EditText emailInput = (EditText) view1.findViewById(R.id.edEmail);
        // Prefills the last attempt and puts the cursor at its end, so a retry after an error
        // continues where the user left off.
        emailInput.setText(email);
        emailInput.setSelection(email.length());

        builder.setView(view1).setPositiveButton(getString(R.string.reset), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Accepts digits only or an address passing UMApp's validator; this class's own
                // isValidEmail is not used here.
                if (TextUtils.isDigitsOnly((emailInput.getText())) || UMApp.getInstance().isValidEmail(emailInput)) {
                    requestPasswordReset(emailInput.getText().toString().trim());
                } else {
                    // The keyboard is hidden first so the error alert is not covered.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);

                    AlertDialog.Builder builder = new AlertDialog.Builder(SignInActivity.this);
                    builder.setCancelable(false)
                            .setMessage(getString(R.string.alert_valid_email_phone))
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Stores the typed text before reopening, so the new dialog is
                                    // prefilled with it; the null view argument is never read by
                                    // onForgotClick.
                                    email = emailInput.getText().toString().trim();
                                    onForgotClick(null);
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        final AlertDialog dialog = builder.create();
        // Outside taps cannot dismiss the dialog, and the keyboard opens together with it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    public void requestPasswordReset(String userEmail) {
        // Stored before the network check, so a later reopen of the dialog still shows this value
        // even if no request was sent.
        email = userEmail;

        if (isNetworkUnavailable())
            return;

        forgotTask = new SessionLoadTask(this, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean isRunning) {

                // Any progress dialog is dismissed on every callback; a callback with isRunning
                // set then does nothing further.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                if (isRunning)
                    return;

                final SubmitResponse result = forgotTask.getResult();

                // On success the server message is shown as is; result is not null-checked on this
                // path.
                if (success) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SignInActivity.this);
                    builder.setCancelable(false)
                            .setMessage(result.getMessage())
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    if (result != null && result.getStatus() != null && result.getStatus().getCode() == 104) {
                        String url = result.getStatus().getMessage();
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } else if (result != null && result.getStatus() != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SignInActivity.this);
                        builder.setCancelable(false)
                                .setMessage(result.getStatus().getMessage())
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Other server errors reopen the reset dialog after OK,
                                        // prefilled from email.
                                        onForgotClick(null);
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        // No alert is shown when the activity is already finishing.
                        if (isFinishing())
                            return;

                        AlertDialog.Builder builder = new AlertDialog.Builder(SignInActivity.this);
                        builder.setCancelable(false)
                                .setMessage("Unknown Error")
                                .setPositiveButton(getString(R.string.ok), null);
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }
        }, getString(R.string.progress_forgot_password), true);
        // The identifier is passed to the task through setToken.
        forgotTask.setToken(userEmail);
        // Runs on the parallel thread-pool executor instead of AsyncTask's default serial
        // executor.
        forgotTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onSignInClick(View view) {
        AppUtils.hideKeyboard(this);


        // Tracked before the network check, so every tap is recorded even when no request is sent.
        UMApp.getInstance().trackEvent("Login", "Normal Login", this);

        if (isNetworkUnavailable())
            return;

        // validateFields returns an empty string when the input is acceptable; anything else is
        // the message to show.
        String error = validateFields();
        if (!TextUtils.isEmpty(error)) {
            if (isFinishing())
                return;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false)
                    .setMessage(error)
                    .setPositiveButton(getString(R.string.ok), null);
            AlertDialog alert = builder.create();
            alert.show();
            return;
        }

        // Cannot be cancelled by the user; the task listener is the only place it is dismissed.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_login));
        progressDialog.show();

        signInTask = new SubmitTask2(this, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean isRunning) {

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                // Checked after dismissing the progress dialog, so a finishing activity never
                // opens a dialog or another screen.
                if (isFinishing())
                    return;

                final ApiResponse result = signInTask.getResult();

                if (success) {
                    // Unlike the reset flow, isRunning is checked only on success, so a failure
                    // callback still shows its error even while the task reports running.
                    if (isRunning)
                        return;

                    AppPreferences prefs = UMApp.getInstance().getPrefs();
                    // User id and token are saved before branching, so both the verification
                    // screen and the logged-in path can rely on them.
                    prefs.setUserId(result.getUser().getUserId());
                    prefs.setToken(result.getUser().getSessionToken());

                    if (!"Riverton".equalsIgnoreCase("Lakeside") && !result.getUser().isVerified()) {
                        // Unverified users are sent to code verification with their id, and the
                        // logged-in flag is not set on this path.
                        Intent intent = new Intent(SignInActivity.this, CodeVerificationActivity.class);
                        intent.putExtra(AppState.KEY_USER_ID, result.getUser().getUserId());
                        startActivity(intent);
                        finish();
                    } else {
                        SearchFilter mFilter = UMApp.getInstance().getSearchFilter();
                        try {
                            // A failed filter reset is logged and rethrown unchecked, which stops
                            // the flow before the logged-in flag is set.
                            mFilter.reset(SignInActivity.this, false);
                        } catch (SQLException e) {
                            Logger.error(e.getMessage());
                            throw new RuntimeException(e);
                        }
                        // Set only after the search filter was reset successfully.
                        prefs.setLoggedIn(true);

                        if ("Riverton".equalsIgnoreCase("Lakeside")) {
                            Intent intent = new Intent(SignInActivity.this, VerifyOTPActivity.class);
                            intent.putExtra(AppState.KEY_USER_ID, result.getUser().getUserId());
                            startActivity(intent);
                            finish();
                        } else {
                            // The caller receives RESULT_OK with "is_login" read back from prefs,
                            // which is true at this point.
                            Intent intent = new Intent();
                            intent.putExtra("is_login", UMApp.getInstance().getPrefs().isLoggedIn());
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }

                } else {
                    if (result != null && result.getStatus() != null && result.getStatus().getCode() == 104) {
                        String url = result.getStatus().getMessage();
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } else if (result != null && result.getStatus() != null && result.getStatus().getCode() == 301) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SignInActivity.this);
                        builder.setCancelable(false).setTitle("Invalid Credential");
                        builder.setMessage(result.getStatus().getMessage())
                                .setPositiveButton(getString(R.string.ok), null);
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else if (result != null && result.getStatus() != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SignInActivity.this);
                        builder.setCancelable(false)
                                .setMessage(result.getStatus().getMessage())
                                .setPositiveButton(getString(R.string.ok), null);
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        if (isFinishing())
                            return;

                        AlertDialog.Builder builder = new AlertDialog.Builder(SignInActivity.this);
                        builder.setCancelable(false)
                                .setMessage("Unknown Error")
                                .setPositiveButton(getString(R.string.ok), null);
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }
        }, getString(R.string.progress_login), false);

        // The numeric and preference values below are turned into strings by concatenation with
        // "", so any of them that is null is sent as the text "null".
        signInTask.setEmail(emailField.getText().toString().trim());
        // The password is sent only while its field is visible; otherwise it is never set.
        if (passwordField.getVisibility() == View.VISIBLE) {
            signInTask.setPassword(passwordField.getText().toString().trim());
        }
        signInTask.setDeviceToken(UMApp.getInstance().getPrefs().getDeviceToken());
        // The version code is sent as a decimal string.
        signInTask.setAppVersion(UMApp.getVersionCode(this) + "");
        signInTask.setPlatform(CitizenApi.platformId);
        signInTask.setOsVersion(Build.VERSION.RELEASE);
        signInTask.setDeviceName(UMApp.getDeviceName());
        signInTask.setLatitude(UMApp.getInstance().getPrefs().getLatitude() + "");
        signInTask.setCityName(UMApp.getInstance().getPrefs().getCityName() + "");
        signInTask.setStateName(UMApp.getInstance().getPrefs().getStateName() + "");
        signInTask.setLongitude(UMApp.getInstance().getPrefs().getLongitude() + "");

        signInTask.setLongitude(UMApp.getInstance().getPrefs().getLongitude() + "");
        signInTask.setDeviceId(UMApp.getInstance().getPrefs().getDeviceId() + "");
        // Runs on the thread pool, so it does not wait behind other AsyncTasks on the default
        // serial executor.
        signInTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private String validateFields() {
        String error = "";
        if (TextUtils.isEmpty(emailField.getText().toString())) {
            error = getString(R.string.alert_fill_email_phone);
        } else if (!TextUtils.isDigitsOnly((emailField.getText())) && !isValidEmail(emailField)) {
            error = getString(R.string.alert_valid_email_phone);
        }
        return error;
    }

    protected boolean isNetworkUnavailable() {
        return AppUtils.showNoInternetDialog(this);
    }

    public boolean isValidEmail(EditText edEmail) {
        CharSequence target = edEmail.getText().toString();

        Pattern pattern;
        Matcher matcher;

        final String EMAIL_PATTERN = "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$";
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(target);
        return matcher.matches();
    }
}
