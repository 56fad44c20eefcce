/*
 * Collects the firm section of a trade-licence application (name, firm type, address, submission
 * date, appointment window and a declaration) and then submits it. Click handlers open date and
 * time pickers, and their callbacks format the chosen values into the text views; the time
 * callback accepts only 11:00 through 17:00 and otherwise reopens the picker. On submit,
 * validateForm returns the first missing-field message or an empty string, and only when it is
 * empty does saveFormToModel copy every field into the static NewTradeLicenseActivity.detail.
 * submitForm then hands that object to a SubmitTask3 run on the thread pool, and a success, or a
 * failure carrying error code 104, shows a message whose OK button finishes both this screen and
 * NewTradeLicenseActivity.instance.
 */
package com.obmeno.citizen.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obmeno.citizen.model.SubmitResponse;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.task.SubmitTask3;
import com.obmeno.sanand.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Registered as the click listener for the date, PDF and both time views; the time-change
 * interface method is called directly from the time picker dialog's set callback.
 */
public class NewTradeLicenseFirmDetailActivity extends AppCompatActivity implements View.OnClickListener, TimePicker.OnTimeChangedListener {

    private EditText firmName, houseNumber, street, pinCode, partnerName;
    private Spinner firmTypeSpinner;
    /**
     * Shared by both pickers: showTimePicker replaces it with the current time, and showDatePicker
     * reuses whatever instance exists, so after a time pick the date dialog opens on today.
     */
    private Calendar calendar;
    private TextView submissionDateView , viewPdfView, fromTimeView, toTimeView;
    /**
     * Decides which view the next accepted time is written to; onClick sets it just before the
     * dialog opens.
     */
    private boolean isFromTime = false;
    private CheckBox declarationCheckBox;

    private DateFormat displayDateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    /**
     * Display text and API text use separate formats; only submissionDateApi carries the
     * yyyy-MM-dd form to the model.
     */
    private DateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private String submissionDateApi, pdfUrl = "https://downloads.example/Untitled+document+(1).pdf";
    private SubmitTask3 submitTask;



    /**
     * Starting values for the time dialog, taken from the current clock each time it opens.
     */
    private int hour;
    private int minute;
    private TimePickerDialog timePickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_trade_license_firm_detail);
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) toolbar.findViewById(R.id.tvActionBarTitle)).setText(getString(R.string.firm_detail_title));
        firmName = findViewById(R.id.etFirmName);
        firmTypeSpinner = findViewById(R.id.spFirmType);
        houseNumber = findViewById(R.id.etHouseNumber);
        street = findViewById(R.id.etStreet);
        pinCode = findViewById(R.id.etPincode);
        partnerName = findViewById(R.id.etpartner);

        submissionDateView = findViewById(R.id.etSubmissionDate);
        declarationCheckBox = findViewById(R.id.declarationCheckbox);
        viewPdfView = findViewById(R.id.tvViewPdf);
        fromTimeView = findViewById(R.id.etFromTime);
        toTimeView = findViewById(R.id.etToTime);

        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.item_spinner_dropdown, R.id.tv_item, getResources().getStringArray(R.array.firmType));
        arrayAdapter.setDropDownViewResource(R.layout.item_spinner);
        firmTypeSpinner.setAdapter(arrayAdapter);
        // No selection listener is kept; the firm type is read only when validating and saving.
        firmTypeSpinner.setOnItemSelectedListener(null);


        submissionDateView.setOnClickListener(this);
        viewPdfView.setOnClickListener(this);
        fromTimeView.setOnClickListener(this);
        toTimeView.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.etSubmissionDate:
                showDatePicker(submissionDateView);
                break;
            case R.id.tvViewPdf:
                openPdf();
                break;

            case R.id.etFromTime:
                // The flag must be set before the dialog is shown because the callback reads it
                // later to pick the target view.
                isFromTime = true;
                showTimePicker();
                break;

            case R.id.etToTime:
                isFromTime = false;
                showTimePicker();
                break;

        }
    }

    private void showTimePicker() {
        calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        // The false argument gives a 12-hour dialog; the chosen hour still arrives as 0–23, and
        // onTimeChanged converts it itself.
        timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int i, int i1) {
                onTimeChanged(timePicker, i, i1);
            }
        }, hour, minute, false);
        timePickerDialog.show();
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hr, int min) {
    // Appointments may only be booked between 11 AM and 5 PM
    boolean isValid = ((hr >= 11 && (hr != 11 || min >= 0)) && (hr <= 17 && (hr != 17 || min <= 0)));
            // Since min is never negative, any minute passes at hour 11, while at hour 17 only
            // minute 0 does; so 17:00 is accepted and 17:01 or 10:59 is rejected.
            if (isValid) {
            String timeSet = "";
            // Converts 24-hour to 12-hour time: for example hr 14 and min 5 become 2 with PM,
            // giving "2:05 PM", while hour 12 stays 12 and is PM.
            if (hr > 12) {
                hr -= 12;
                timeSet = "PM";
            } else if (hr == 0) {
                hr += 12;
                timeSet = "AM";
            } else if (hr == 12)
                timeSet = "PM";
            else
                timeSet = "AM";

            // Pads one-digit minutes, so 9 becomes "09".
            String minutes = "";
            if (min < 10)
                minutes = "0" + min;
            else
                minutes = String.valueOf(min);

            String aTime = hr + ":" + minutes + " " + timeSet;
            // The text is stored as shown, e.g. "2:05 PM", and saveFormToModel forwards this
            // display form unchanged.
            if (isFromTime)
                fromTimeView.setText(aTime);
            else if(!isFromTime)
                toTimeView.setText(aTime);
        } else {
                // A rejected time leaves the target view unchanged and opens a fresh dialog at the
                // current clock time alongside the warning.
                showTimePicker();
                Toast.makeText(this, "Please select time between 11 AM - 5 PM", Toast.LENGTH_LONG).show();
            }
    }

    private void openPdf() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pdfUrl)));
    }

    private void showDatePicker(final TextView view) {
        // Reusing an existing calendar makes the dialog reopen on the last picked date, unless
        // showTimePicker has since reset it to now.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                // The picker's month index is zero-based like Calendar.MONTH, so it is stored
                // without shifting.
                calendar.set(Calendar.YEAR, i);
                calendar.set(Calendar.MONTH, i1);
                calendar.set(Calendar.DATE, i2);

                String date = displayDateFormat.format(calendar.getTime());
                // Both strings come from the same instant, so the displayed date and
                // submissionDateApi match after every pick.
                submissionDateApi = apiDateFormat.format(calendar.getTime());
                view.setText(date);
            }
        },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));

        // Using the current millisecond as the minimum blocks past days while still allowing
        // today.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());

        datePickerDialog.show();
    }

    public void onSubmitClick(View view) {
        // An empty string means every check passed.
        String validation = validateForm();
        if (!validation.isEmpty()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(validation).setPositiveButton(getString(R.string.ok), null);
            alertDialog.create().show();
        } else {
            // Saving must come first because submitForm passes the shared detail object to the
            // task as it stands at that moment.
            saveFormToModel();
            submitForm();
        }
    }

    private void submitForm() {
        submitTask = new SubmitTask3(this,
                getString(R.string.submitting_data_msg),
                new TaskCallbacks.ResultListener() {
                    @Override
                    public void onResult(boolean success, boolean cancelled) {
                        // A cancelled task shows nothing and leaves the screen open for another
                        // try.
                        if (cancelled) {
                            return;
                        }
                        // The response is read from the task after it finishes; the success branch
                        // shows its message.
                        SubmitResponse result = submitTask.getResponse();
                        if (success) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(NewTradeLicenseFirmDetailActivity.this);
                            alertDialog.setCancelable(false);
                            alertDialog.setMessage(result.getMessage())
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Closing the earlier step first means that finishing
                                            // this activity does not return the user to it.
                                            if (NewTradeLicenseActivity.instance != null) {
                                                NewTradeLicenseActivity.instance.finish();
                                            }
                                            finish();
                                        }
                                    });
                            alertDialog.create().show();
                        } else {
                            // Only error code 104 gets a dialog here, and it also closes both
                            // screens; any other failure, or a null response, leaves the form open
                            // with no message from this method.
                            if (result != null && result.getError() != null && result.getError().getCode() == 104) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(NewTradeLicenseFirmDetailActivity.this);
                                alertDialog.setCancelable(false);
                                alertDialog.setMessage(result.getError().getMessage())
                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                if (NewTradeLicenseActivity.instance != null) {
                                                    NewTradeLicenseActivity.instance.finish();
                                                }
                                                finish();
                                            }
                                        });
                                alertDialog.create().show();
                            }
                        }
                    }
                }, true);
        // The detail must be set before execution so the background work sees the saved fields.
        submitTask.setDetail(NewTradeLicenseActivity.detail);
        submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void saveFormToModel() {
        // Text fields are trimmed so stray spaces do not reach the model; the date is stored both
        // as display text and as the API string.
        NewTradeLicenseActivity.detail.setFirmName(firmName.getText().toString().trim());
        NewTradeLicenseActivity.detail.setFirmType(firmTypeSpinner.getSelectedItem().toString());
        NewTradeLicenseActivity.detail.setHouseNumber(houseNumber.getText().toString().trim());
        NewTradeLicenseActivity.detail.setStreet(street.getText().toString().trim());
        NewTradeLicenseActivity.detail.setPinCode(pinCode.getText().toString().trim());
        NewTradeLicenseActivity.detail.setPartnerName(partnerName.getText().toString().trim());
        NewTradeLicenseActivity.detail.setSubmissionDate(submissionDateView.getText().toString().trim());
        NewTradeLicenseActivity.detail.setSubmissionDateApi(submissionDateApi);
        NewTradeLicenseActivity.detail.setAppointmentFromTime(fromTimeView.getText().toString().trim());
        NewTradeLicenseActivity.detail.setAppointmentToTime(toTimeView.getText().toString().trim());
        NewTradeLicenseActivity.detail.setDeclaration(declarationCheckBox.isChecked());

    }

    private String validateForm() {
        // Checks run in form order and stop at the first failure, so only one message is shown at
        // a time.
        String validation = "";

        if (TextUtils.isEmpty(firmName.getText().toString().trim())) {
            validation = getResources().getString(R.string.firm_name_alert);
        } else if (firmTypeSpinner.getSelectedItemPosition() == 0) {
            validation = getResources().getString(R.string.firm_type_alert);
        } else if (TextUtils.isEmpty(houseNumber.getText().toString().trim())) {
            validation = getResources().getString(R.string.house_number_alert);
        } else if (TextUtils.isEmpty(street.getText().toString().trim())) {
            validation = getResources().getString(R.string.street_alert);
        } else if (TextUtils.isEmpty(pinCode.getText().toString().trim())) {
            validation = getResources().getString(R.string.pincode_alert);
        } else if (TextUtils.isEmpty(submissionDateView.getText().toString().trim())) {
            validation = getResources().getString(R.string.submission_date_alert);
        }else if (TextUtils.isEmpty(fromTimeView.getText().toString().trim())) {
            validation = "Please provide appointment start time";
        }else if (TextUtils.isEmpty(toTimeView.getText().toString().trim())) {
            validation = "Please provide appointment end time";
        } else if (!declarationCheckBox.isChecked()) {
            validation = getResources().getString(R.string.declaration_alert);
        }
        // Returns "" when all checks pass; partner name is not among the checked fields.
        return validation;
    }
}
