/*
 * Collects an RWA office and its code and submits them for validation in the background. An office
 * id from the intent is looked up in the local database to prefill the office and its code. The
 * office can also be chosen in SelectRWAOfficeActivity, which returns it through onActivityResult.
 * onActivateClick checks that an office is chosen and a code is entered, then submitValidation
 * shows a blocking progress dialog and runs RwaValidationTask. The task's listener stores the
 * returned ids in preferences on success; on failure it opens a link, logs out or shows the error,
 * depending on the error code.
 */
package com.obmeno.citizen.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.ApiResponse;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.task.RwaValidationTask;
import com.obmeno.citizen.model.RWAOffice;
import com.obmeno.citizen.utils.AppPreferences;
import com.obmeno.sanand.R;

import java.sql.SQLException;

public class ValidateRWAMemebershipActivity extends AppCompatActivity {
    private TextView titleView;
    private TextView officeLabel;
    private TextView officeAddressView;
    private EditText rwaCodeInput;
    /**
     * Local database _id of the office to prefill; null when the intent has no extra.id.
     */
    private String rwaId;
    private LinearLayout officeAddressLayout;
    private Toolbar toolbar;
    /**
     * Office the validation is sent for. getValidationError requires it to be non-null, and it
     * comes either from the database lookup or from the picker.
     */
    private RWAOffice selectedOffice;
    private ProgressDialog progressDialog;

    private RwaValidationTask validationTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_rwa_membership);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("extra.id")) {
                this.rwaId = bundle.getString("extra.id");
            }
        }
        initViews();
    }

    /* Sets up the toolbar and views and shows the office with the given id, if any. */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        titleView.setText(getString(R.string.title_activity_activate_rwa_membership));

        officeLabel = (TextView) findViewById(R.id.tvRWAOfficeLabel);

        officeAddressView = (TextView) findViewById(R.id.tvOfficeAddress);

        officeAddressLayout = (LinearLayout) findViewById(R.id.llOfficeAddress);
        rwaCodeInput = (EditText) findViewById(R.id.edRWACode);
        officeAddressView.setMovementMethod(new ScrollingMovementMethod());

        // The views are only filled when a row matches; an SQL error is logged and the screen
        // stays unselected.
        if (this.rwaId != null) {
            try {
                RWAOffice _rwaOffice = UMApp.getInstance()
                        .getDbHelper().getDao(RWAOffice.class)
                        .queryBuilder().where().eq("_id", this.rwaId)
                        .queryForFirst();
                if (_rwaOffice != null) {
                    this.selectedOffice = _rwaOffice;
                    officeAddressView.setText(UMApp.getInstance().firstNonEmpty(this.selectedOffice.getAddress(),
                            getString(R.string.not_available)));
                    officeLabel.setText(getString(R.string.rwa_office));
                    // The stored office code is prefilled, so the user need not type it when the
                    // database row has one.
                    rwaCodeInput.setText(selectedOffice.getRwaOfficeCode());
                    officeAddressLayout.setVisibility(View.VISIBLE);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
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

    public void onSelectOfficeClick(View view) {
        Intent mapActivityIntent = new Intent(this, SelectRWAOfficeActivity.class);
        // The current office is passed so the picker can start from it; request code 100 routes
        // the answer to onActivityResult.
        mapActivityIntent.putExtra("rwa_office", selectedOffice);
        startActivityForResult(mapActivityIntent, 100);
    }

    public void onActivateClick(View view) {
        String errorText = getValidationError();

        // The else-if tests the opposite of the first condition, so exactly one branch runs.
        if (!TextUtils.isEmpty(errorText)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(errorText)
                    .setPositiveButton(getString(R.string.ok), null);
            builder.create().show();
        } else if (TextUtils.isEmpty(errorText)) {
            submitValidation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no Intent leaves the current selection and views unchanged.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case 100:
                // Data without the office extra shows an alert but keeps the earlier
                // selectedOffice, so the label and layout below reflect that earlier choice.
                if (data != null && data.hasExtra("rwa_office")) {
                    selectedOffice = (RWAOffice) data.getExtras().getSerializable("rwa_office");
                    officeAddressView.setText(UMApp.getInstance().firstNonEmpty(selectedOffice.getAddress(),
                            getString(R.string.not_available)));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.alert_rwa_office_not_available))
                            .setPositiveButton(getString(R.string.ok), null);
                    builder.create().show();
                }

                officeLabel.setText(getString(selectedOffice != null ? R.string.rwa_office : R.string.select_rwa_office));
                officeAddressLayout.setVisibility(selectedOffice == null ? View.GONE : View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Returns an empty string when valid. The office is checked first, so with neither office nor
     * code set, only the office message is shown.
     */
    public String getValidationError() {
        String errorMessage = "";

        if (selectedOffice == null) {
            errorMessage = getString(R.string.alert_select_rwa_office);
        } else if (TextUtils.isEmpty(rwaCodeInput.getText().toString())) {
            errorMessage = getString(R.string.alert_fill_rwa_office_code);
        }

        return errorMessage;
    }

    void submitValidation() {
        // Neither touch nor back cancels the dialog, so it stays until the listener dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_validate_details));
        progressDialog.setCancelable(false);
        progressDialog.show();

        validationTask = new RwaValidationTask(this, "", false);
        validationTask.setListener(new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                // The response is read before the isFinishing check; a finishing activity returns
                // at once, without dismissing the dialog.
                final ApiResponse apiResponse = validationTask.getResponse();

                if (isFinishing()) {
                    return;
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (cancelled) {
                    return;
                }

                if (!success) {
                    if (apiResponse != null && apiResponse.getError() != null && apiResponse.getError().getCode() == 104) {
                        String url = apiResponse.getError().getMessage();

                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            url = "http://" + url;

                        Intent browseLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browseLinkIntent);
                    } else if (apiResponse != null && apiResponse.getError() != null && apiResponse.getError().getCode() == 302) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ValidateRWAMemebershipActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage(validationTask.getResponse().getError().getMessage())
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        UMApp.getInstance().getPrefs().setLoggedIn(false);
                                        Intent scanIntent = new Intent(ValidateRWAMemebershipActivity.this, StartActivity.class);
                                        scanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(scanIntent);
                                        finish();
                                    }
                                });
                        builder.create().show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ValidateRWAMemebershipActivity.this);
                        builder.setCancelable(false);
                        // Any other failure shows the server's error message, or the generic
                        // unknown-error text when there is none.
                        builder.setMessage(apiResponse != null && apiResponse.getError() != null
                                && apiResponse.getError().getMessage() != null
                                ? apiResponse.getError().getMessage()
                                : getString(R.string.error_unknown))
                                .setPositiveButton(getString(R.string.ok), null);
                        builder.create().show();
                    }
                } else {
                    // On success the membership and office ids from the response are saved before
                    // the message is shown; OK then closes the screen.
                    AppPreferences prefs = UMApp.getInstance().getPrefs();
                    prefs.setRwaMembershipId(apiResponse.getData().getRwaMembershipId());
                    prefs.setRwaOfficeId(apiResponse.getData().getRwaOfficeId());

                    AlertDialog.Builder builder = new AlertDialog.Builder(ValidateRWAMemebershipActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(apiResponse.getMessage())
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                    builder.create().show();
                }

            }
        });

        // Set after the listener and before execution, from the current selection; selectedOffice
        // is non-null when this is reached from onActivateClick, because getValidationError
        // passed.
        validationTask.setOfficeServerId(selectedOffice.getServerId());
        validationTask.setRwaCode(rwaCodeInput.getText().toString());

        // From Honeycomb on, the thread pool is named explicitly so the task does not wait behind
        // other AsyncTasks on the default serial executor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            validationTask.execute();
        } else {
            validationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
