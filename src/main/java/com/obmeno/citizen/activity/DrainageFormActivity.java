/*
 * Collects a drainage complaint (a photo plus name, father or husband name, address, mobile
 * number, date and side plan) and sends it with FormSubmitTask2. The photo comes from the camera
 * or the gallery through onActivityResult, which decodes it, turns it upright from its EXIF
 * orientation, shows it and saves a copy in the background. The fields imagePath, imageFile and
 * issueBitmap carry the photo between these steps. onSubmitClick reads imagePath when it is
 * tapped. A photo must be picked before validateForm passes, and onChangePhotoClick clears the
 * photo again.
 */
package com.obmeno.citizen.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeno.citizen.model.SubmitResponse;
import com.obmeno.citizen.task.FormSubmitTask2;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.BitmapUtils;
import com.obmeno.citizen.utils.DialogUtils;
import com.obmeno.citizen.utils.ImageSaver;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.sanand.R;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DrainageFormActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView actionBarTitle;
    private ImageView issuePhotoView;
    private  EditText sidePlanField;
    private EditText mobileNumberField;
    private EditText addressField;
    private EditText fatherHusbandNameField;
    private TextView dateView;
    private EditText nameField;


    private ProgressDialog progressDialog;
    private FormSubmitTask2 submitTask;
    private LinearLayout cameraGalleryLayout;
    private TextView changePhotoView;

    /**
     * The request codes tell apart the results that come back to onActivityResult; the permission
     * request uses its own code.
     */
    private final int imageCheckRequestCode = 12;
    private int galleryRequestCode = 94;
    private int cameraRequestCode = 95;
    private final int permissionRequestCode = 10;

    /**
     * The photo path that is checked by validateForm and sent on submit. It is first set from the
     * camera file or the gallery row, then replaced by the path that the background ImageSaver
     * returns.
     */
    private String imagePath;
    /**
     * The camera output file, created in onCameraClick and read back in onActivityResult, because
     * the capture intent writes into it rather than returning the image.
     */
    private File imageFile;
    private Bitmap issueBitmap;

    /**
     * Locale.US keeps month abbreviations in English whatever the device locale. dd pads the day,
     * so day 5 shows as 05.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    /**
     * Created on the first picker open and then kept, so reopening the picker starts on the last
     * chosen day.
     */
    private Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drainage_form);
        initViews();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        actionBarTitle = (TextView) findViewById(R.id.tvActionBarTitle);
        actionBarTitle.setText(getString(R.string.drainage_form_title));

        issuePhotoView = (ImageView) findViewById(R.id.ivIssuePhoto);
        sidePlanField = (EditText) findViewById(R.id.edSidePlan);
        mobileNumberField = (EditText) findViewById(R.id.edMobileNumber);
        addressField = (EditText) findViewById(R.id.edAddress);
        fatherHusbandNameField = (EditText) findViewById(R.id.edFatherHusbandName);
        dateView = (TextView) findViewById(R.id.edDate);
        nameField = (EditText) findViewById(R.id.edName);
        cameraGalleryLayout = (LinearLayout) findViewById(R.id.llCameraGallery);
        changePhotoView = (TextView) findViewById(R.id.tvChangePhoto);
        changePhotoView.setVisibility(View.GONE);

        // Only the date view is registered here, which is why onClick checks for dateView alone.
        dateView.setOnClickListener(this);
    }

    /**
     * Checks the fields in a fixed order and returns the message for the first one that fails, so
     * the user sees one problem at a time. Returns an empty string when everything passes. A
     * whitespace-only field counts as empty because of trim(). Side plan and date are not checked.
     */
    private String validateForm() {
        String message = "";
        if(imagePath == null)
            message = getString(R.string.alert_valid_image_issue);
        else if (TextUtils.isEmpty(nameField.getText().toString().trim()))
            message = getString(R.string.alert_fill_name);
        else if (TextUtils.isEmpty(fatherHusbandNameField.getText().toString().trim()))
            message = getString(R.string.alert_fathername);
        else if (TextUtils.isEmpty(addressField.getText().toString().trim()))
            message = getString(R.string.alert_valid_address_issue);
        else if (TextUtils.isEmpty(mobileNumberField.getText().toString().trim()))
            message = getString(R.string.alert_fill_phone);

        return  message;
    }
    public void onSubmitClick(View view) {
        String message = validateForm();

        // A non-empty message means validation failed; the alert has only an OK button with no
        // listener, so the form stays open for correction.
        if (!TextUtils.isEmpty(message)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(message)
                    .setPositiveButton(getString(R.string.ok), null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            return;
        }

        // A non-cancelable progress dialog blocks further taps until the task's callback dismisses
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_send_drainage));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The callback reads the parsed reply from the task itself. On success, OK on the dialog
        // finishes the activity. On a failed reply it shows the server's error message and keeps
        // the form. A null response only dismisses the progress dialog and shows nothing.
        submitTask = new FormSubmitTask2(this, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean isError, boolean result) {
                final SubmitResponse response = submitTask.getResponse();
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (response != null && response.isSuccess()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DrainageFormActivity
                            .this);
                    builder.setCancelable(false);
                    builder.setMessage(response.getMessage())
                            .setPositiveButton(getString(R.string.ok), new DialogInterface
                                    .OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else if (response != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DrainageFormActivity
                            .this);
                    builder.setCancelable(false);
                    builder.setMessage(response.getError().getErrorMessage())
                            .setPositiveButton(getString(R.string.ok), null);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        }, "", false);

        // The text fields are copied as typed, without the trim used in validation; the date is
        // whatever the date view shows, possibly its initial text.
        submitTask.setName(nameField.getText().toString());
        submitTask.setFatherHusbandName(fatherHusbandNameField.getText().toString());
        submitTask.setAddress(addressField.getText().toString());
        submitTask.setMobileNumber(mobileNumberField.getText().toString());
        submitTask.setDate(dateView.getText().toString());
        submitTask.setSidePlan(sidePlanField.getText().toString());
        // THREAD_POOL_EXECUTOR lets the upload run in parallel with the serial background photo
        // save. imagePath is passed at this moment, so a save still running leaves the older path
        // in the request.
        submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imagePath);
    }

    public void onDatePickerClick(View view) {
        if(calendar == null) {
            calendar = Calendar.getInstance();
        }

        // monthOfYear is zero-based like Calendar.MONTH, so it is stored without adjustment.
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog
                .OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String date = dateFormat.format(calendar.getTime());
                dateView.setText(date);
            }
        } , calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar
                .DAY_OF_MONTH));
        // Days before today cannot be picked; the minimum sits just under the current time.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dialog.show();
    }

    public void onCameraClick(View view) {
        // True means a permission request was just shown, so this tap ends here and the user taps
        // the camera again after answering.
        boolean b = checkPermissions();
        if (b)
            return;

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Reset first so that a failure in createImageFile leaves null, which skips launching the
        // camera.
        imageFile = null;
        try {
            imageFile = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (imageFile != null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, imageFile.getName());
            // A MediaStore row is inserted with the file name as title and an orientation of 90 on
            // devices whose manufacturer is samsung, 0 otherwise.
            int rotation = 0;
            if (android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                rotation = 90;
            }
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, rotation);

            getContentResolver().insert(MediaStore.Images.Media
                    .EXTERNAL_CONTENT_URI, values);
            // From Lollipop on, the output is given as a FileProvider content Uri whose authority
            // is the package name plus ".provider", which must match a provider declared for the
            // app. Older versions get a plain file Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri photoUri = FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + ".provider", imageFile);// <----- use FileProvider
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            } else
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));

            startActivityForResult(takePictureIntent, cameraRequestCode);
        }
    }

    public void onGalleryClick(View view) {

        Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media
                .EXTERNAL_CONTENT_URI);
        startActivityForResult(choosePictureIntent, galleryRequestCode);
    }

    /**
     * Checks camera, both storage permissions and fine location. It returns false when all four
     * are granted. Otherwise it asks for only the missing ones in one request and returns true, so
     * callers stop and wait for the user.
     */
    public boolean checkPermissions() {
        int hasCameraPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasReadExternalStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int hasFineLocationPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        List<String> permissions = new ArrayList<>();
        if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (hasReadExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }

        if (permissions.size() == 0) {
            return false;
        } else {
            ActivityCompat.requestPermissions(this,
                    permissions.toArray(new String[permissions.size()]),
                    permissionRequestCode);
            return true;
        }
    }

    /**
     * Builds a JPEG in the public Pictures directory, creating the directory if needed.
     * createTempFile adds random characters between the timestamp prefix and the .jpg suffix, so
     * two shots in the same second still get distinct files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        Logger.debug("Path " + imagePath);
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera branch: the photo is already in imageFile, since the intent carries no image
        // data.
        if (resultCode == RESULT_OK && requestCode == cameraRequestCode) {

            if (imageFile == null) {
                Logger.debug("issueImagePath " + imageFile);
                return;
            }

            imagePath = imageFile.getAbsolutePath();

            // Decoded through BitmapUtils with 800 as its second argument before any rotation.
            issueBitmap = BitmapUtils.decodeFile(imageFile.getAbsolutePath(), 800);

            // Reads the EXIF orientation, defaulting to normal when the tag is absent, and rotates
            // the bitmap by 90, 180 or 270 degrees to match. Other values, such as flips, leave it
            // unchanged. An unreadable file keeps the unrotated bitmap.
            try {
                ExifInterface ei = new ExifInterface(imagePath);
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface
                        .ORIENTATION_NORMAL);
                Logger.debug("orientation " + orientation);
                Matrix matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    Logger.debug("orientation ORIENTATION_ROTATE_180 " + orientation);
                    matrix.postRotate(180);
                    issueBitmap = Bitmap.createBitmap(issueBitmap, 0, 0, issueBitmap.getWidth(),
                            issueBitmap.getHeight(), matrix, true);

                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    Logger.debug("orientation ORIENTATION_ROTATE_90 " + orientation);
                    matrix.postRotate(90);
                    issueBitmap = Bitmap.createBitmap(issueBitmap, 0, 0, issueBitmap.getWidth(),
                            issueBitmap.getHeight(), matrix, true);

                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    Logger.debug("orientation ORIENTATION_ROTATE_90 " + orientation);
                    matrix.postRotate(270);
                    issueBitmap = Bitmap.createBitmap(issueBitmap, 0, 0, issueBitmap.getWidth(),
                            issueBitmap.getHeight(), matrix, true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            issuePhotoView.setImageBitmap(issueBitmap);

            // Saves the rotated bitmap off the main thread through AsyncTask's serial executor,
            // then swaps imagePath to the saved copy. If saving throws, imagePath keeps the camera
            // file path.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Log.d("Image Thread Run Time", "" + new Date());
                    ImageSaver auditImageSaver = new ImageSaver(DrainageFormActivity.this);
                    try {
                        imagePath = auditImageSaver.saveBitmap(issueBitmap);
                    } catch (IOException e) {
                        Logger.error(e.getMessage());
                    }
                    Log.d("Image Thread Close Time", "" + new Date());
                }
            });

            // Hides the camera and gallery buttons and shows the change-photo link, which
            // onChangePhotoClick reverses.
            cameraGalleryLayout.setVisibility(View.GONE);
            changePhotoView.setVisibility(View.VISIBLE);

        } else if (resultCode == RESULT_OK && requestCode == galleryRequestCode) {

            // Gallery branch: the picked image arrives as a content Uri in the result intent.
            Uri selectedImage = data.getData();
            try {
                issueBitmap = BitmapUtils.decodeUri(getContentResolver(), selectedImage, 800);

                try {
                    // Needs a real file path for ExifInterface. A null path is turned into an
                    // IOException, so rotation is skipped but the bitmap is still shown and saved.
                    imagePath = getPathFromUri(this, selectedImage);
                    Logger.debug("issueImagePath " + imagePath);
                    if (imagePath == null)
                        throw new IOException("No file path for " + selectedImage);
                    ExifInterface ei = new ExifInterface(imagePath);
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface
                            .ORIENTATION_NORMAL);

                    Logger.debug("orientation " + orientation);
                    Matrix matrix = new Matrix();
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        Logger.debug("orientation ORIENTATION_ROTATE_180 " + orientation);
                        matrix.postRotate(180);
                        issueBitmap = Bitmap.createBitmap(issueBitmap, 0, 0, issueBitmap.getWidth(),
                                issueBitmap.getHeight(), matrix, true);

                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        Logger.debug("orientation ORIENTATION_ROTATE_90 " + orientation);
                        matrix.postRotate(90);
                        issueBitmap = Bitmap.createBitmap(issueBitmap, 0, 0, issueBitmap.getWidth(),
                                issueBitmap.getHeight(), matrix, true);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        Logger.debug("orientation ORIENTATION_ROTATE_90 " + orientation);
                        matrix.postRotate(270);
                        issueBitmap = Bitmap.createBitmap(issueBitmap, 0, 0, issueBitmap.getWidth(),
                                issueBitmap.getHeight(), matrix, true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                issuePhotoView.setImageBitmap(issueBitmap);

                // As in the camera branch, imagePath ends up as the saved copy's path when the
                // save succeeds. This also fills it when the file path lookup gave null.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Image Thread Run Time", "" + new Date());
                        ImageSaver auditImageSaver = new ImageSaver(DrainageFormActivity.this);
                        try {
                            imagePath = auditImageSaver.saveBitmap(issueBitmap);
                        } catch (IOException e) {
                            Logger.error(e.getMessage());
                        }
                        Log.d("Image Thread Close Time", "" + new Date());
                    }
                });

                cameraGalleryLayout.setVisibility(View.GONE);
                changePhotoView.setVisibility(View.VISIBLE);
            }catch(NullPointerException ex){
                ex.printStackTrace();
                DialogUtils.showAlert(getString(R.string.error_unknown), getString(R.string.ok), null, DrainageFormActivity.this);
            }
        }
        else if (requestCode == imageCheckRequestCode) {
            boolean b = checkPermissions();
            if (b)
                return;
        }


    }

    /**
     * Clears the photo so validateForm fails again until a new one is picked, and brings back the
     * camera and gallery buttons.
     */
    public void onChangePhotoClick(View view) {
        imagePath = null;
        issueBitmap = null;
        issuePhotoView.setImageResource(R.drawable.img_placeholder4);
        cameraGalleryLayout.setVisibility(View.VISIBLE);
        changePhotoView.setVisibility(View.GONE);
    }

    /**
     * Queries only the DATA column of the Uri and returns the first row's value. The cursor is
     * closed in finally even when a step throws. A null cursor throws NullPointerException, which
     * the gallery branch catches.
     */
    public String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(view == dateView)
            onDatePickerClick(view);
    }

    /**
     * The toolbar's up arrow acts as the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
