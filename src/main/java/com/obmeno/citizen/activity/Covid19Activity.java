/*
 * Signs a citizen in with a mobile number and a one-time password (OTP), then records a quarantine
 * declaration, with a selfie if they choose one. The shared submit button first sends an OTP
 * through SendOtpTask. Once the OTP row is visible, the same button checks the OTP with
 * VerifyOtpTask, which reveals the quarantine form. Answering yes needs a selfie, taken in
 * CamActivity and saved with ImageSaver, before submitQuarantine runs. When the server returns no
 * user id, LookupTask indexes the server-side avatar image into a Rekognition face collection. The
 * resulting face id is then sent through submitSelfieQuarantine. Cloud credentials, collection id
 * and bucket name are read from the local database in onCreate and kept in fields that LookupTask
 * reads on its worker thread.
 */
package com.obmeno.citizen.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.rekognition.AmazonRekognition;
import com.amazonaws.services.rekognition.AmazonRekognitionClient;
import com.amazonaws.services.rekognition.model.FaceRecord;
import com.amazonaws.services.rekognition.model.Image;
import com.amazonaws.services.rekognition.model.IndexFacesRequest;
import com.amazonaws.services.rekognition.model.IndexFacesResult;
import com.amazonaws.services.rekognition.model.S3Object;
import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.ApiResponse;
import com.obmeno.citizen.model.SubmitResponse;
import com.obmeno.citizen.task.QuarantineSelfieTask;
import com.obmeno.citizen.task.QuarantineTask;
import com.obmeno.citizen.task.SendOtpTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.task.VerifyOtpTask;
import com.obmeno.citizen.utils.AppPreferences;
import com.obmeno.citizen.utils.BitmapUtils;
import com.obmeno.citizen.utils.DbHelper;
import com.obmeno.citizen.utils.ImageSaver;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.citizen.view.TypefaceEditText;
import com.obmeno.citizen.view.TypefaceTextView;
import com.obmeno.sanand.R;

import java.io.IOException;

public class Covid19Activity extends AppCompatActivity {
    private TextView actionBarTitle;
    private TypefaceEditText mobileEditText;
    private TypefaceEditText otpEditText;
    private LinearLayout otpLayout;
    private LinearLayout mainLayout;
    private TypefaceTextView resendText;
    private TypefaceTextView nameText;
    private TypefaceTextView mobileText;
    private LinearLayout selfieLayout;
    private Button submitButton;
    private Button quarantineSubmitButton;
    private RadioButton yesRadio;
    private RadioButton noRadio;
    private FrameLayout selfieFrame;
    private TypefaceTextView addSelfiePhotoText;
    private ImageView selfiePhotoView;

    private SendOtpTask sendOtpTask;
    private VerifyOtpTask verifyOtpTask;
    private QuarantineTask quarantineTask;
    private QuarantineSelfieTask quarantineSelfieTask;

    /**
     * Shared by submitSelfieQuarantine and LookupTask. Each one replaces it with a new dialog, and
     * each dismisses it only when it is non-null and still showing, so a dismiss cannot fail on a
     * dialog that was never created.
     */
    ProgressDialog progressDialog;
    /**
     * Holds the path returned by ImageSaver for the current selfie. Null means there is no selfie,
     * which the quarantine submit listener rejects while yes is checked. Choosing no resets it to
     * null, and submitQuarantine reads it at call time.
     */
    private String selfieImage = null;
    /**
     * These four start as empty strings and are overwritten in onCreate from the local table.
     * accessKeyId and secretAccessKey build the Rekognition credentials, tableName is used as the
     * face collection id and keyName as the S3 bucket in LookupTask.
     */
    String accessKeyId = "";
    String secretAccessKey = "";
    String tableName = "";
    String keyName = "";
    DbHelper database;
    /**
     * Written by LookupTask on its background thread and read in handleResult on the UI thread
     * after doInBackground has returned. It holds the last FaceRecord that indexFaces produced, or
     * null when the call failed or indexed nothing.
     */
    private FaceRecord lookupResult = null;

    /**
     * Loads the stored cloud settings, binds every view and wires the listeners that move the
     * screen through its steps: number, OTP, then quarantine answer. The layout must be set before
     * any findViewById call, or each lookup returns null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_covid);
        database = new DbHelper(this);

        // The loop walks every row, so when the table has several rows the values of the last row
        // win. Any exception, such as a failed open or a missing column, is only printed, and the
        // four fields keep the values they had before the read.
        try {
            database.open();
            Cursor c = database.query("Select * from " + DbHelper.TABLE_NAME);
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    accessKeyId = c.getString(c.getColumnIndex(DbHelper.COLUMN_ACCESS_KEY + ""));
                    secretAccessKey = c.getString(c.getColumnIndex(DbHelper.COLUMN_SECRET_KEY + ""));
                    tableName = c.getString(c.getColumnIndex(DbHelper.COLUMN_COLLECTION_ID + ""));
                    keyName = c.getString(c.getColumnIndex(DbHelper.COLUMN_TOKEN + ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The toolbar becomes the action bar with its own title hidden, because tvActionBarTitle
        // shows the screen name instead. The up arrow it enables is handled in
        // onOptionsItemSelected.
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        actionBarTitle = findViewById(R.id.tvActionBarTitle);
        actionBarTitle.setText(getString(R.string.covid_19));

        mobileEditText = findViewById(R.id.edtMobile);
        otpEditText = findViewById(R.id.edtOTP);
        otpLayout = findViewById(R.id.llOtp);
        selfieLayout = findViewById(R.id.llSelfie);
        mainLayout = findViewById(R.id.llMain);
        resendText = findViewById(R.id.txtResend);
        nameText = findViewById(R.id.txtName);
        mobileText = findViewById(R.id.txtMobile);

        submitButton = findViewById(R.id.btn_submit);
        quarantineSubmitButton = findViewById(R.id.btnQuarantineSubmit);
        yesRadio = findViewById(R.id.radioYes);
        noRadio = findViewById(R.id.radioNo);
        selfieFrame = findViewById(R.id.fmSelfie);
        addSelfiePhotoText = findViewById(R.id.tfAddSelfiePhoto);
        selfiePhotoView = findViewById(R.id.ivSelfiePhoto);

        // One button drives two steps, chosen by whether the OTP row is visible. While it is
        // hidden, the button checks the mobile number and sends an OTP. After the success dialog
        // in sendOtp reveals the row, it checks that the OTP is not empty and verifies it. A
        // number shorter than 10 characters, such as "98765", triggers legacy_number_alert. Ten or
        // more characters pass, because there is no upper bound or digit check here.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (otpLayout.getVisibility() == View.VISIBLE) {
                    Log.e("", "");
                    if (otpEditText.getText().toString().equals("")) {
                        showAlert(getResources().getString(R.string.otp_number_alert));
                    } else {
                        verifyOtp();
                    }
                } else {
                    if (mobileEditText.getText().toString().equalsIgnoreCase("")) {
                        showAlert(getResources().getString(R.string.mobile_number_alert));
                    } else if (mobileEditText.getText().length() < 10) {
                        showAlert(getResources().getString(R.string.legacy_number_alert));
                    } else {
                        sendOtp();
                    }

                }
            }
        });

        // Resend applies the same two number checks as the first step and calls sendOtp again,
        // whichever step the screen is in. After a successful verification this view is hidden, so
        // it cannot run then.
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mobileEditText.getText().toString().equalsIgnoreCase("")) {
                    showAlert(getResources().getString(R.string.mobile_number_alert));
                } else if (mobileEditText.getText().length() < 10) {
                    showAlert(getResources().getString(R.string.legacy_number_alert));
                } else {
                    sendOtp();
                }
            }
        });

        // The two radios are kept exclusive by hand, because each listener unchecks the other when
        // it becomes checked. Choosing yes only reveals the selfie section, and any selfie already
        // captured stays in selfieImage.
        yesRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    noRadio.setChecked(false);
                    selfieLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        noRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Choosing no clears the selfie path, the preview and the hidden prompt together.
                // A later switch back to yes therefore needs a fresh capture before submitting.
                if (b) {
                    yesRadio.setChecked(false);
                    selfieImage = null;
                    selfieLayout.setVisibility(View.GONE);
                    selfiePhotoView.setImageDrawable(null);
                    addSelfiePhotoText.setVisibility(View.VISIBLE);
                }
            }
        });

        quarantineSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A photo is required only when yes is checked. If neither radio is checked,
                // isChecked returns false, so the form is submitted as a no-selfie declaration.
                if (yesRadio.isChecked() && selfieImage == null) {
                    showAlert(getResources().getString(R.string.alert_photo));
                } else {
                    submitQuarantine(yesRadio.isChecked());
                }
            }
        });

        UMApp.getInstance().trackScreen(getString(R.string.covid_19), this);
    }

    /**
     * Has the single View parameter that layout onClick handlers need, and opens CamActivity for a
     * selfie. The extra is passed through unchanged. The photo comes back to onActivityResult
     * under the same request code.
     */
    public void selectSelfie(View view) {
        Intent cameraIntent = new Intent(Covid19Activity.this, CamActivity.class);
        cameraIntent.putExtra("ActivityType", true);
        // 91 is the request code of the selfie camera
        startActivityForResult(cameraIntent, 91);
    }

    /**
     * Handles only the selfie request with RESULT_OK, so a cancelled capture leaves any earlier
     * selfie and preview in place. The image is decoded from the "path" extra, rotated upright by
     * BitmapUtils, shown in the preview and then saved again through ImageSaver. A null data
     * intent makes getStringExtra throw a NullPointerException, which the outer catch prints,
     * leaving the screen unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String mCurrentPhotoPath = null;
        Bitmap bitmap = null;
        Bitmap bitmapRotated = null;

        try {
            switch (requestCode) {

                case 91:
                    if (resultCode == RESULT_OK) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        mCurrentPhotoPath = data.getStringExtra("path");
                        bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath);
                        bitmapRotated = BitmapUtils.fixOrientation(bitmap);
                        selfiePhotoView.setImageBitmap(bitmapRotated);
                        addSelfiePhotoText.setVisibility(View.GONE);

                        ImageSaver imageSaver = new ImageSaver(this);
                        try {
                            // If saving throws, the preview is already visible but selfieImage
                            // keeps its old value. On a first capture that value is null, so
                            // submitting with yes still shows the photo alert.
                            selfieImage = imageSaver.saveBitmap(bitmapRotated);
                        } catch (IOException e) {
                            Logger.error(e.getMessage());
                        }
                    }
                    break;

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a SendOtpTask whose listener runs when the task ends. The task is then given the
     * trimmed number and run on the shared thread pool rather than AsyncTask's default serial
     * executor, so it does not wait behind other queued tasks.
     */
    public void sendOtp() {
        sendOtpTask = new SendOtpTask(this, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                // The result is read back from the task field. A task that reports success but has
                // a null response still takes the error branch below.
                final SubmitResponse response = sendOtpTask.getResult();
                //noinspection ConstantConditions
                if (success && response != null) {
                    // Every successful response in this activity sets this static flag before
                    // acting on the result.
                    UMApp.logEnabled = true;
                    AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(Covid19Activity.this);
                    alertDialogBuilder1.setCancelable(false);
                    // The dialog cannot be cancelled, so tapping OK is the only way forward. Only
                    // that tap shows the OTP row, locks the number field and relabels the shared
                    // button, which moves the next click into the verify step.
                    alertDialogBuilder1.setMessage(response.getMessage())
                            .setPositiveButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            dialog.dismiss();
                                            otpLayout.setVisibility(View.VISIBLE);
                                            mobileEditText.setEnabled(false);
                                            submitButton.setText("Verify OTP");

                                        }
                                    });


                    // Skips building and showing the dialog once the activity is finishing,
                    // because showing a dialog for an activity that is going away can fail.
                    if (isFinishing()) {
                        return;
                    } else {
                        AlertDialog alertDialog1 = alertDialogBuilder1.create();
                        alertDialog1.show();
                    }
                } else {
                    if (isFinishing()) {
                        return;
                    } else {
                        if (response != null && response.getError() != null) {
                            if (response.getError().getCode() == 104) {
                                String url = response.getError().getMessage();
                                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                    url = "http://" + url;
                                }
                                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(openUrlIntent);
                            } else if (response.getError().getCode() == 302) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Covid19Activity.this);
                                alertDialogBuilder.setCancelable(false);

                                alertDialogBuilder.setMessage(response.getError().getMessage())
                                        .setPositiveButton(getString(R.string.ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        UMApp.getInstance().getPrefs().setLoggedIn(false);
                                                        finish();
                                                    }
                                                });


                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            } else {
                                if (isFinishing()) {
                                    return;
                                } else {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Covid19Activity.this);
                                    alertDialogBuilder.setCancelable(false);

                                    alertDialogBuilder.setMessage(response.getError().getMessage())
                                            .setPositiveButton(getString(R.string.ok), null);

                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();
                                }
                            }
                        } else {
                            if (isFinishing()) {
                                return;
                            } else {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Covid19Activity.this);
                                alertDialogBuilder.setCancelable(false);

                                alertDialogBuilder.setMessage(getString(R.string.error_unknown))
                                        .setPositiveButton(getString(R.string.ok), null);

                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }
                        }
                    }
                }
            }
        }, getString(R.string.progress_send_otp), true);

        sendOtpTask.setMobile(mobileEditText.getText().toString().trim());
        sendOtpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends only the trimmed OTP text to VerifyOtpTask. Its listener uses the same error handling
     * as sendOtp, including the 104 address redirect and the 302 sign-out.
     */
    public void verifyOtp() {
        verifyOtpTask = new VerifyOtpTask(this, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                final ApiResponse response = verifyOtpTask.getResult();
                //noinspection ConstantConditions
                if (success && response != null) {
                    UMApp.logEnabled = true;
                    // On success the user is marked logged in and verified. The OTP field is
                    // locked, resend is hidden, and the returned name and mobile number are shown.
                    // The submit button is disabled so neither OTP step can run again, and the
                    // quarantine form is revealed.
                    AppPreferences prefs = UMApp.getInstance().getPrefs();
                    prefs.setLoggedIn(true);
                    prefs.setVerified(true);
                    otpLayout.setVisibility(View.VISIBLE);
                    String user = response.getUser().getFirstName();
                    otpEditText.setEnabled(false);
                    resendText.setVisibility(View.GONE);

                    nameText.setText("Name : " + response.getUser().getFirstName()
                            + " " + response.getUser().getLastName());
                    mobileText.setText("Mobile No : " + response.getUser().getMobileNumber());
                    submitButton.setText("Verify OTP Successful");
                    submitButton.setEnabled(false);
                    mainLayout.setVisibility(View.VISIBLE);

                } else {
                    if (isFinishing()) {
                        return;
                    } else {
                        if (response != null && response.getError() != null) {
                            if (response.getError().getCode() == 104) {
                                String url = response.getError().getMessage();
                                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                    url = "http://" + url;
                                }
                                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(openUrlIntent);
                            } else if (response.getError().getCode() == 302) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Covid19Activity.this);
                                alertDialogBuilder.setCancelable(false);

                                alertDialogBuilder.setMessage(response.getError().getMessage())
                                        .setPositiveButton(getString(R.string.ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        UMApp.getInstance().getPrefs().setLoggedIn(false);
                                                        finish();
                                                    }
                                                });


                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            } else {
                                if (isFinishing()) {
                                    return;
                                } else {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Covid19Activity.this);
                                    alertDialogBuilder.setCancelable(false);

                                    alertDialogBuilder.setMessage(response.getError().getMessage())
                                            .setPositiveButton(getString(R.string.ok), null);

                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();
                                }
                            }
                        } else {
                            if (isFinishing()) {
                                return;
                            } else {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Covid19Activity.this);
                                alertDialogBuilder.setCancelable(false);

                                alertDialogBuilder.setMessage(getString(R.string.error_unknown))
                                        .setPositiveButton(getString(R.string.ok), null);

                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }
                        }
                    }
                }
            }
        }, getString(R.string.progress_verify_otp), true);

        verifyOtpTask.setOtp(otpEditText.getText().toString().trim());
        verifyOtpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the declaration with the selfie flag and the current selfieImage path, which is null
     * when no selfie was taken. The selfie flag captured here decides what happens on success.
     * Without a selfie the screen just closes. With a selfie, a returned user id is stored and the
     * user marked quarantined before closing. Otherwise the avatar must go through face indexing
     * first.
     */
    public void submitQuarantine(final boolean selfie) {
        quarantineTask = new QuarantineTask(this, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                final ApiResponse response = quarantineTask.getResult();
                //noinspection ConstantConditions
                if (success && response != null) {
                    UMApp.logEnabled = true;

                    if (selfie) {

                        // No user id came back, so the server-side avatar is looked up in the face
                        // collection instead. Without an avatar the screen closes without marking
                        // the user quarantined.
                        if (response.getUser().getUserId() == null) {

                            if (response.getUser().getAvatar() != null) {
                                String photoUrl = response.getUser().getAvatar().getUrl();
                                // Removes the fixed media prefix and then everything from the
                                // first "?", leaving the object key. For example, prefix +
                                // "dir/a.jpg?t=1" gives "dir/a.jpg". The "?" is escaped because
                                // split takes a regular expression. When there is no "?", url[0]
                                // is the whole string.
                                photoUrl = photoUrl.replaceAll("http://media.example/", "");
                                String[] url = photoUrl.split("\\?");
                                new LookupTask().execute(url[0]);
                            } else {
                                finish();
                            }
                        } else {
                            // Both the quarantined flag and the returned user id are stored before
                            // the screen closes.
                            UMApp.getInstance().getPrefs().setQuarantined(true);
                            UMApp.getInstance().getPrefs().setUserId(response.getUser().getUserId());
                            finish();

                        }


                    } else {
                        finish();
                    }


                } else {
                    if (isFinishing()) {
                        return;
                    } else {
                        if (response != null && response.getError() != null) {
                            if (response.getError().getCode() == 104) {
                                String url = response.getError().getMessage();
                                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                    url = "http://" + url;
                                }
                                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(openUrlIntent);
                            } else if (response.getError().getCode() == 302) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Covid19Activity.this);
                                alertDialogBuilder.setCancelable(false);

                                alertDialogBuilder.setMessage(response.getError().getMessage())
                                        .setPositiveButton(getString(R.string.ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        UMApp.getInstance().getPrefs().setLoggedIn(false);
                                                        finish();
                                                    }
                                                });


                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            } else {
                                if (isFinishing()) {
                                    return;
                                } else {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Covid19Activity.this);
                                    alertDialogBuilder.setCancelable(false);

                                    alertDialogBuilder.setMessage(response.getError().getMessage())
                                            .setPositiveButton(getString(R.string.ok), null);

                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();
                                }
                            }
                        } else {
                            if (isFinishing()) {
                                return;
                            } else {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Covid19Activity.this);
                                alertDialogBuilder.setCancelable(false);

                                alertDialogBuilder.setMessage(getString(R.string.error_unknown))
                                        .setPositiveButton(getString(R.string.ok), null);

                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }
                        }
                    }
                }
            }
        }, getString(R.string.progress_quarantine), true);

        quarantineTask.setSelfieRequired(selfie);
        quarantineTask.setSelfiePath(selfieImage);
        quarantineTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs the final submission with the face id from LookupTask, which becomes the stored user
     * id. Its own non-cancelable progress dialog is shown first and dismissed at the start of the
     * listener, whatever the outcome.
     */
    private void submitSelfieQuarantine(final String userId) {
        progressDialog = new ProgressDialog(Covid19Activity.this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_quarantine));
        progressDialog.show();


        quarantineSelfieTask = new QuarantineSelfieTask(this, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                final SubmitResponse response = quarantineSelfieTask.getResult();
                //noinspection ConstantConditions
                if (success && response != null) {
                    // The face id is stored only after the server accepts it, together with the
                    // quarantined flag, and the screen then closes. Failures fall through to the
                    // same error handling as the other requests.
                    UMApp.logEnabled = true;
                    UMApp.getInstance().getPrefs().setUserId(userId);
                    UMApp.getInstance().getPrefs().setQuarantined(true);
                    finish();

                } else {
                    if (isFinishing()) {
                        return;
                    } else {
                        if (response != null && response.getError() != null) {
                            if (response.getError().getCode() == 104) {
                                String url = response.getError().getMessage();
                                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                    url = "http://" + url;
                                }
                                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(openUrlIntent);
                            } else if (response.getError().getCode() == 302) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Covid19Activity.this);
                                alertDialogBuilder.setCancelable(false);

                                alertDialogBuilder.setMessage(response.getError().getMessage())
                                        .setPositiveButton(getString(R.string.ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        UMApp.getInstance().getPrefs().setLoggedIn(false);
                                                        finish();
                                                    }
                                                });


                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            } else {
                                if (isFinishing()) {
                                    return;
                                } else {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Covid19Activity.this);
                                    alertDialogBuilder.setCancelable(false);

                                    alertDialogBuilder.setMessage(response.getError().getMessage())
                                            .setPositiveButton(getString(R.string.ok), null);

                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();
                                }
                            }
                        } else {
                            if (isFinishing()) {
                                return;
                            } else {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Covid19Activity.this);
                                alertDialogBuilder.setCancelable(false);

                                alertDialogBuilder.setMessage(getString(R.string.error_unknown))
                                        .setPositiveButton(getString(R.string.ok), null);

                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }
                        }
                    }
                }
            }
        }, getString(R.string.progress_quarantine), true);

        quarantineSelfieTask.setUserId(userId);
        quarantineSelfieTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows a non-cancelable dialog whose only button dismisses it. It is used for every input
     * check on this screen.
     */
    public void showAlert(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Covid19Activity.this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(msg)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.dismiss();

                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Only the toolbar up arrow is handled here, acting like the back key. All other items are
     * passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * A non-static inner task, so it can read the credential fields and write lookupResult
     * directly. The annotation silences the lint warning about it holding the activity. Its Void
     * result is always null, so the outcome travels through lookupResult instead.
     */
    @SuppressLint("StaticFieldLeak")
    class LookupTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Covid19Activity.this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.progress_quarantine));
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... strings) {
            return lookup(strings);
        }

        @Override
        protected void onPostExecute(Void result) {
            handleResult(result);
        }

        /**
         * lookupResult is cleared first so that a record from an earlier run is never reused. The
         * client is built from the stored credentials with the region fixed to AP_SOUTH_1. It
         * points at the object named strings[0] in the keyName bucket and indexes it into the
         * tableName collection. Any exception, including a network or permission failure, is
         * printed and leaves lookupResult null.
         */
        protected Void lookup(String... strings) {
            try {
                lookupResult = null;

                BasicAWSCredentials awsCredentials = new BasicAWSCredentials(accessKeyId, secretAccessKey);
                AmazonRekognition client = new AmazonRekognitionClient(awsCredentials);
                client.setRegion(Region.getRegion(Regions.AP_SOUTH_1));
                Image key = new Image()
                        .withS3Object(new S3Object()
                                .withBucket(keyName)
                                .withName(strings[0] + ""));


                // index the uploaded selfie into the face collection; the last face record is kept
                IndexFacesRequest queryExpression = new IndexFacesRequest()
                        .withImage(key)
                        .withCollectionId(tableName)
                        .withDetectionAttributes("DEFAULT");


                IndexFacesResult queryResult = client.indexFaces(queryExpression);
                for (FaceRecord record : queryResult.getFaceRecords()) {
                    lookupResult = record;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread, so it is free to show dialogs. Only a face whose confidence is
         * strictly above 90 moves on to submitSelfieQuarantine: 90.5 does, 90.0 does not. When a
         * face is found but its confidence is 90 or lower, the dialog is simply dismissed, and the
         * screen stays open with the form as it was.
         */
        protected void handleResult(Void voids) {
            super.onPostExecute(voids);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (lookupResult != null) {
                if (lookupResult.getFace().getConfidence() > 90) {
                    submitSelfieQuarantine(lookupResult.getFace().getFaceId());
                }
            } else {
                // No face was indexed (the call failed or found none): say so, then close.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Covid19Activity.this);
                alertDialogBuilder.setCancelable(false);
                // The alert cannot be cancelled, and its OK button closes the screen without
                // marking the user quarantined or storing any id.
                alertDialogBuilder.setMessage(getString(R.string.error_unknown))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                alertDialogBuilder.create().show();
            }
        }
    }
}
