/*
 * Collects a feedback comment, email and mobile number, lets the user pick a department through
 * SelectDepartmentActivity, and submits everything with SubmitFeedbackTask2. onCreate reads an
 * optional title extra, then initViews wires the views, prefills email and mobile from stored
 * preferences and applies the title. The department choice comes back in onActivityResult and is
 * kept in four fields. Those fields are sent back to the picker on the next click and copied onto
 * the task at submit. onSubmitClick checks the network, then validateInput, and only then starts
 * the task. The task's callback chooses between a dialog, a browser launch or a logout, based on
 * the response.
 */
package com.obmeno.citizen.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.SubmitResponse;
import com.obmeno.citizen.task.SubmitFeedbackTask2;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.sanand.R;

public class WriteFeedbackActivity extends AppCompatActivity
{

    private EditText commentInput;
    private EditText emailInput;
    private EditText mobileInput;
    private TextView actionBarTitleView;
    private Button submitButton;
    private SubmitFeedbackTask2 submitTask;
    /**
     * Optional screen title from the launching intent; while it is null, applyTitle falls back to
     * the activity's title string.
     */
    private String title;
    private TextView departmentNameView;
    /**
     * Shared by onDepartmentClick and onActivityResult, so the picker launch and the result check
     * always use the same code.
     */
    private int departmentRequestCode = 99;

    /**
     * Null until the picker returns RESULT_OK; a null or empty departmentId fails validateInput,
     * while the sub-department may stay empty.
     */
    private String departmentId;
    private String subDepartmentId;
    private String departmentName;
    private String subDepartmentName;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_write_feedback);

        Bundle extras = getIntent().getExtras();

        // A plain intent with no extras leaves title null.
        if (extras != null)
        {
            if (extras.containsKey("title"))
            {
                title = extras.getString("title");
            }

        }
        // Must run after setContentView, because initViews looks up views in that layout.
        initViews();
        UMApp.getInstance().trackScreen(getString(R.string.title_activity_write_feedback), this);
    }

    void initViews()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the text is shown in the tvActionBarTitle view
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        actionBarTitleView = (TextView) findViewById(R.id.tvActionBarTitle);
        departmentNameView = (TextView) findViewById(R.id.tvDepartmentName);
        emailInput = (EditText) findViewById(R.id.edEmail);
        mobileInput = (EditText) findViewById(R.id.edMobileNumber);
        commentInput = (EditText) findViewById(R.id.edComment);
        submitButton = (Button) findViewById(R.id.btnWriteFeedback);

        // Prefills contact fields from saved preferences, so the user only edits them when they
        // differ.
        emailInput.setText(UMApp.getInstance().getPrefs().getEmail());
        mobileInput.setText(UMApp.getInstance().getPrefs().getMobileNumber());
        applyTitle();
    }

    void applyTitle()
    {
        // Typeface index 3 is shared by the title view and the submit button.
        Typeface typeface = UMApp.getInstance().getTypeface(3);

        actionBarTitleView.setTypeface(typeface);
        if (title != null)
            actionBarTitleView.setText(title);
        else
            actionBarTitleView.setText(getString(R.string.title_activity_write_feedback));

        submitButton.setTypeface(typeface);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();

        switch (item.getItemId())
        {
            // The toolbar up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes and cancelled picks are ignored, so the previous selection is kept.
        if (requestCode == departmentRequestCode && resultCode == RESULT_OK)
        {
            Bundle extras = data.getExtras();

            departmentId = extras.getString("department_id");
            subDepartmentId = extras.getString("sub_department_id");
            departmentName = extras.getString("department_name");
            subDepartmentName = extras.getString("sub_department_name");

            // A non-empty sub-department id gives a combined label, e.g. "Water" and "Leakage"
            // show as "Water - Leakage"; otherwise only "Water" is shown.
            if (subDepartmentId != null && !subDepartmentId.equals(""))
            {
                departmentNameView.setText(departmentName + " - " + subDepartmentName);
            }
            else
            {
                departmentNameView.setText(departmentName);
            }
            // Switches the label text to black once a department has been chosen.
            departmentNameView.setTextColor(ContextCompat.getColor(this, R.color.black));

        }
    }

    /**
     * Forwards the current selection to the picker, leaving out any part that is still null.
     */
    public void onDepartmentClick(View view)
    {
        Intent intent = new Intent(this, SelectDepartmentActivity.class);
        if (departmentId != null)
            intent.putExtra("department_id", departmentId);

        if (subDepartmentId != null)
            intent.putExtra("sub_department_id", subDepartmentId);

        if (departmentName != null)
            intent.putExtra("department_name", departmentName);

        if (subDepartmentName != null)
            intent.putExtra("sub_department_name", subDepartmentName);

        startActivityForResult(intent, departmentRequestCode);
    }

    public void onSubmitClick(View view)
    {
        // When AppUtils.showNoInternetDialog returns true, submission stops here before
        // validation.
        if (isNetworkUnavailable())
            return;

        String validInput = validateInput();

        // An empty string from validateInput means every check passed; otherwise its message
        // appears in a non-cancelable dialog and nothing is sent.
        if (!TextUtils.isEmpty(validInput))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(validInput).setPositiveButton(getString(R.string.ok), null);

            builder.create().show();
            return;
        }

        // The listener ignores isCancelled and isError and branches only on the response stored on
        // the task; a null response falls through to the generic error dialog.
        submitTask = new SubmitFeedbackTask2(this, new TaskCallbacks.ResultListener()
        {
            @Override
            public void onResult(boolean isCancelled, boolean isError)
            {
                SubmitResponse response = submitTask.getResponse();
                // On success the event is tracked and the server's message is shown; pressing OK
                // closes this screen.
                if (response != null && response.isSuccess())
                {
                    UMApp.getInstance()
                            .trackEvent("Write Feedback", "Created Feedback", WriteFeedbackActivity.this);

                    AlertDialog.Builder builder = new AlertDialog.Builder(WriteFeedbackActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(response.getMessage())
                            .setPositiveButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            finish();
                                        }
                                    });

                    builder.create().show();

                }
                else if (response != null && response.getError() != null
                        && response.getError().getCode() == 104)
                {
                    // For error code 104 the error message is used as a URL and opened in a
                    // browser, and this screen stays open.
                    String url = response.getError().getMessage();

                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                    {
                        // no scheme given, so open it as http
                        url = "http://" + url;
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
                else if (response != null && response.getError() != null
                        && response.getError().getCode() == 302)
                {
                    // For error code 302 the message is shown, then OK clears the logged-in flag
                    // and restarts at StartActivity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(WriteFeedbackActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(response.getError().getMessage())
                            .setPositiveButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            UMApp.getInstance().getPrefs().setLoggedIn(false);

                                            Intent intent = new Intent(WriteFeedbackActivity.this, com.obmeno.citizen.activity.StartActivity.class);
                                            // CLEAR_TOP closes any activities above an existing
                                            // StartActivity in the task, and finish() removes this
                                            // screen as well.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });

                    builder.create().show();
                }
                else if (response != null && response.getError() != null)
                {
                    // Any other error code shows the server's error text; the form keeps its
                    // input, so the user can submit again.
                    AlertDialog.Builder builder = new AlertDialog.Builder(WriteFeedbackActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(response.getError().getMessage())
                            .setPositiveButton(getString(R.string.ok), null);

                    builder.create().show();
                }
                else
                {
                    // With no response or no error object, a fixed error string is shown.
                    AlertDialog.Builder builder = new AlertDialog.Builder(WriteFeedbackActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.error_create_issue))
                            .setPositiveButton(getString(R.string.ok), null);
                    builder.create().show();
                }
            }

        }, getString(R.string.progress_submit_feedback), true);

        // The selection is copied onto the task before it starts; execute then receives comment,
        // email and mobile, in that order, each trimmed.
        submitTask.setDepartmentId(departmentId);
        submitTask.setSubDepartmentId(subDepartmentId);
        submitTask.setDepartmentName(departmentName);
        submitTask.setSubDepartmentName(subDepartmentName);

        // From Honeycomb on, plain execute runs tasks one at a time on a shared serial executor,
        // so the thread pool is named explicitly; older versions use execute.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            submitTask.execute(commentInput.getText().toString().trim(), emailInput.getText().toString().trim(), mobileInput.getText().toString().trim());
        else
            submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, commentInput.getText().toString().trim(),
                    emailInput.getText().toString().trim(), mobileInput.getText().toString().trim());

    }

    protected boolean isNetworkUnavailable()
    {
        return AppUtils.showNoInternetDialog(this);
    }

    /**
     * Returns the message of the first failing check, or an empty string; checks run in the order
     * department, mobile, comment length. Email is never checked. The comment is measured
     * untrimmed, so "hello" (5 characters) fails and "hello!" passes, and trailing spaces count
     * toward the six.
     */
    public String validateInput()
    {
        String error = "";

        String content = commentInput.getText().toString();

        if ((departmentId == null || departmentId.equals("")))
        {
            error = "Please select department.";
        }
        else if (TextUtils.isEmpty(mobileInput.getText().toString()))
        {
            error = getString(R.string.alert_fill_phone);
        }
        else if (content.length() < 6)
            error = getString(R.string.alert_content_too_short);


        return error;
    }
}
