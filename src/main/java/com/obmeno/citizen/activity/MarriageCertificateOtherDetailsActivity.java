/*
 * Collects the marriage date, place, district, submission date and submission time window, plus an
 * optional certificate photo, then copies them into the static certificate details object and
 * opens the groom details screen. Clicks on the date, time, photo and PDF views all go through one
 * onClick switch, which opens a picker, the camera, the gallery or an external viewer. Photos come
 * back through onActivityResult, where they are decoded, turned upright from their EXIF
 * orientation, shown in the preview and saved again on a background thread that rewrites
 * marriageCertificatePath. The date and time pickers share the calendar field. isFromTimeField
 * must be set before showTimePicker so that the chosen time lands in the right view.
 */
package com.obmeno.citizen.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obmeno.citizen.model.MarriageCertificateDetails;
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

public class MarriageCertificateOtherDetailsActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, TimePicker.OnTimeChangedListener {

    /**
     * Public and static so the collected details can be reached without passing them in an intent.
     * onCreate replaces it with a fresh object, which discards anything left from an earlier visit
     * to this screen.
     */
    public static MarriageCertificateDetails certificateDetails;
    private static final int PERMISSION_REQUEST_CODE = 101;
    private static final int CAMERA_REQUEST = 195;
    private static final int GALLERY_REQUEST = 194;
    private static final int SETTINGS_REQUEST = 112;
    /**
     * Stays -1 until the user picks a marriage date; it then holds the chosen year.
     */
    public static int selectedMarriageYear = -1;
    private final String pdfUrl = "https://downloads.example/required-supporting-documents.pdf";
    /**
     * Each picked date is formatted twice: once for display in the text view and once in the
     * yyyy-MM-dd form kept in the api* fields.
     */
    private DateFormat displayDateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    private DateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private String apiMarriageDate;
    private String apiSubmissionDate;
    private TextView marriageDateText, submissionDateText, viewPdfText, changePhotoText, fromTimeText,
            toTimeText;
    private EditText placeInput, districtInput;
    private Button submitButton;
    private LinearLayout cameraGalleryLayout;
    private ImageView attachmentImage;
    private Calendar calendar;
    /**
     * Tells onTimeChanged which text view gets the picked time: true means the "from" field, false
     * the "to" field.
     */
    private boolean isFromTimeField = false;
    private int pickedHour, pickedMinute;
    private TimePickerDialog timePickerDialog;
    private File imageFile;
    private Bitmap photoBitmap;
    /**
     * Points first at the camera file or the gallery file's path, then at whatever ImageSaver
     * returns once the background save finishes. clearPhoto resets it to null.
     */
    private String marriageCertificatePath;
    /**
     * Static reference to the current screen, reassigned on every onCreate.
     */
    static MarriageCertificateOtherDetailsActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marriage_certificate_other_details);
        certificateDetails = new MarriageCertificateDetails();
        instance = this;
        setupViews();
    }

    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView actionBarTitle = (TextView) findViewById(R.id.tvActionBarTitle);
        actionBarTitle.setText(getResources().getText(R.string.other_title));

        marriageDateText = (TextView) findViewById(R.id.etMarriageDate);
        placeInput = (EditText) findViewById(R.id.etmarriagePlace);
        districtInput = (EditText) findViewById(R.id.etDistrict);
        submissionDateText = (TextView) findViewById(R.id.etSubmissionDate);
        submitButton = (Button) findViewById(R.id.btnSubmitIssue);
        viewPdfText = (TextView) findViewById(R.id.tvViewPdf);
        attachmentImage = (ImageView) findViewById(R.id.ivAttchmentPhoto);
        TextView cameraText = (TextView) findViewById(R.id.tvAttachmentCameraClick);
        TextView galleryText = (TextView) findViewById(R.id.tvAttchmnentGalleryClick);
        changePhotoText = (TextView) findViewById(R.id.tvChangePhoto);
        cameraGalleryLayout = (LinearLayout) findViewById(R.id.llCameraGallery);
        fromTimeText = (TextView) findViewById(R.id.etFromTime);
        toTimeText = (TextView) findViewById(R.id.etToTime);

        marriageDateText.setOnClickListener(this);
        submissionDateText.setOnClickListener(this);
        viewPdfText.setOnClickListener(this);
        cameraText.setOnClickListener(this);
        galleryText.setOnClickListener(this);
        changePhotoText.setOnClickListener(this);
        fromTimeText.setOnClickListener(this);
        toTimeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The view id picks the action. Both time fields share one picker, so the flag is set
        // first to say which field the result belongs to.
        switch (view.getId()) {
            case R.id.tvAttachmentCameraClick:
                openCamera();
                break;
            case R.id.tvAttchmnentGalleryClick:
                openGallery();
                break;
            case R.id.tvChangePhoto:
                clearPhoto();
                break;
            case R.id.tvViewPdf:
                openPdf();
                break;
            case R.id.etMarriageDate:
                onDatePickerClick(marriageDateText);
                break;
            case R.id.etSubmissionDate:
                onDatePickerClick(submissionDateText);
                break;
            case R.id.etFromTime:
                isFromTimeField = true;
                showTimePicker();
                break;
            case R.id.etToTime:
                isFromTimeField = false;
                showTimePicker();
                break;
        }
    }

    /**
     * Replaces the shared calendar with the current time and opens a 12-hour picker starting at
     * that hour and minute. The same method reopens the picker when onTimeChanged rejects a time.
     */
    private void showTimePicker() {
        calendar = Calendar.getInstance();
        pickedHour = calendar.get(Calendar.HOUR_OF_DAY);
        pickedMinute = calendar.get(Calendar.MINUTE);
        timePickerDialog = new TimePickerDialog(
                this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        // The chosen time goes through the same validation and formatting path as
                        // the TimePicker listener callback.
                        onTimeChanged(timePicker, hourOfDay, minute);
                    }
                }, pickedHour,
                pickedMinute, false);
        timePickerDialog.show();
    }

    private void openPdf() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pdfUrl));
        startActivity(intent);
    }

    /**
     * Nothing is launched while permissions are missing. checkAndRequestPermissions has already
     * asked for them by then, so the user must tap the camera option again after granting.
     */
    public void openCamera() {
        boolean missingPermission = checkAndRequestPermissions();
        if (missingPermission) {
            return;
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Cleared first so that a failed createImageFile leaves it null, in which case the camera
        // is never started and no message is shown.
        imageFile = null;
        try {
            imageFile = this.createImageFile();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        if (imageFile != null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, imageFile.getName());
            // The MediaStore row gets orientation 90 when the device manufacturer string matches
            // one fixed value, and 0 otherwise.
            int orientation = Build.MANUFACTURER.equalsIgnoreCase("samsung") ? 90 : 0;
            values.put(MediaStore.Images.Media.ORIENTATION, orientation);

            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values);

            // From Lollipop on, the output location is a content URI from FileProvider, using the
            // package name plus ".provider" as the authority. Older versions get a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri photoURI = FileProvider.getUriForFile(
                        this,
                        getApplicationContext().getPackageName() + ".provider",
                        imageFile
                );
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            } else {
                Uri photoURI = Uri.fromFile(imageFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            }
            // The camera writes the full-size picture to imageFile. CAMERA_REQUEST lets
            // onActivityResult tell this result apart from a gallery pick.
            this.startActivityForResult(cameraIntent, CAMERA_REQUEST);
        }
    }

    public void openGallery() {
        Intent galleryPickIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryPickIntent, GALLERY_REQUEST);
    }

    /**
     * Creates a new empty .jpg in the public Pictures directory, making the directory first if
     * needed. The name starts with "JPEG_" and a yyyyMMdd_HHmmss timestamp, and createTempFile
     * appends a unique part so that two shots taken in the same second do not collide.
     */
    private File createImageFile() throws IOException {
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

        String photoType = "JPEG_";
        String timeStamp = timeStampFormat.format(new Date());
        String imageFileName = photoType + timeStamp + "_";

        File imageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
        );
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }

        File imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg"         /* suffix */,
                imageDir      /* directory */
        );

        return imageFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and unknown request codes fall through both branches, which leaves the
        // current photo and path untouched.
        if (resultCode == MarriageCertificateOtherDetailsActivity.RESULT_OK && requestCode == CAMERA_REQUEST) {
            // A null imageFile means there is no file to read, so the result is only logged and
            // ignored.
            if (imageFile == null) {
                String issueImagePath = null;
                Logger.debug("issueImagePath " + issueImagePath);
                return;
            } else {
                marriageCertificatePath = imageFile.getAbsolutePath();
            }

            // The captured file is decoded through BitmapUtils with 800 as the size argument,
            // which gives the bitmap that is rotated, previewed and saved.
            photoBitmap = BitmapUtils.decodeFile(imageFile.getAbsolutePath(), 800);
            try {
                // EXIF orientation values 3, 6 and 8 are the standard codes for 180, 90 and 270
                // degree rotations. The matching rotation is applied to a new bitmap. Any other
                // value, including the default when the tag is absent, leaves the bitmap as it is.
                ExifInterface exif = new ExifInterface(marriageCertificatePath);
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

                Logger.debug("orientation " + orientation);

                android.graphics.Matrix matrix = new android.graphics.Matrix();
                if (orientation == 3) {
                    Logger.debug("orientation ORIENTATION_ROTATE_180 " + orientation);
                    matrix.postRotate(180);
                    photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), matrix, true);
                } else if (orientation == 6) {
                    Logger.debug("orientation ORIENTATION_ROTATE_90 " + orientation);
                    matrix.postRotate(90);
                    photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), matrix, true);
                } else if (orientation == 8) {
                    Logger.debug("orientation ORIENTATION_ROTATE_90 " + orientation);
                    matrix.postRotate(270);
                    photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), matrix, true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The preview appears at once. The save below runs afterwards, so until it completes
            // marriageCertificatePath still names the camera file, and saveDetailsAndNavigate
            // copies whichever path is current when submit is pressed.
            attachmentImage.setImageBitmap(photoBitmap);
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Log.d("Image Thread Run Time", "" + new Date());
                    ImageSaver saver = new ImageSaver(MarriageCertificateOtherDetailsActivity.this);
                    try {
                        marriageCertificatePath = saver.saveBitmap(photoBitmap);
                    } catch (IOException e) {
                        Logger.error(e.getMessage());
                    }
                    Log.d("Image Thread Close Time", "" + new Date());
                }
            });
            // Once a photo is attached, the camera and gallery choices are hidden and only "change
            // photo" stays visible; clearPhoto reverses this.
            cameraGalleryLayout.setVisibility(View.GONE);
            changePhotoText.setVisibility(View.VISIBLE);
        } else if (resultCode == MarriageCertificateOtherDetailsActivity.RESULT_OK && requestCode == GALLERY_REQUEST) {
            // The picked image's content URI is used both to decode the bitmap and to look up its
            // file path for the EXIF read.
            final Uri selectedImage = data.getData();

            try {
                photoBitmap = BitmapUtils.decodeUri(getContentResolver(), selectedImage, 800);
                try {
                    // A missing file path is turned into an IOException, so the inner catch skips
                    // the rotation. The unrotated bitmap is still shown and saved, and
                    // marriageCertificatePath stays null until the save sets it.
                    marriageCertificatePath = getRealPathFromUri(MarriageCertificateOtherDetailsActivity.this, selectedImage);
                    if (marriageCertificatePath == null) {
                        throw new IOException("No file path for " + selectedImage);
                    }
                    ExifInterface exif = new ExifInterface(marriageCertificatePath);
                    int orientation = exif.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                    Logger.debug("orientation " + orientation);

                    android.graphics.Matrix matrix = new android.graphics.Matrix();
                    if (orientation == 3) {
                        Logger.debug("orientation ORIENTATION_ROTATE_180 " + orientation);
                        matrix.postRotate(180);
                        photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), matrix, true);
                    } else if (orientation == 6) {
                        Logger.debug("orientation ORIENTATION_ROTATE_90 " + orientation);
                        matrix.postRotate(90);
                        photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), matrix, true);
                    } else if (orientation == 8) {
                        Logger.debug("orientation ORIENTATION_ROTATE_90 " + orientation);
                        matrix.postRotate(270);
                        photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), matrix, true);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                attachmentImage.setImageBitmap(photoBitmap);
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Image Thread Run Time", "" + new Date());
                        ImageSaver saver = new ImageSaver(MarriageCertificateOtherDetailsActivity.this);
                        try {
                            marriageCertificatePath = saver.saveBitmap(photoBitmap);
                        } catch (IOException e) {
                            Logger.error(e.getMessage());
                        }
                        Log.d("Image Thread Close Time", "" + new Date());
                    }
                });
                cameraGalleryLayout.setVisibility(View.GONE);
                changePhotoText.setVisibility(View.VISIBLE);
            } catch (NullPointerException e) {
                e.printStackTrace();
                DialogUtils.showAlert(getString(R.string.error_unknown), getString(R.string.ok), null, MarriageCertificateOtherDetailsActivity.this);
            }
        }
    }

    /**
     * Queries the MediaStore DATA column for the URI and returns the first row's value. The cursor
     * is closed in finally even when the query or column lookup throws.
     */
    public String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the screen to its no-photo state. Because the path becomes null, a submit made
     * afterwards stores no certificate path.
     */
    public void clearPhoto() {
        photoBitmap = null;
        marriageCertificatePath = null;
        attachmentImage.setImageResource(R.drawable.img_placeholder4);
        cameraGalleryLayout.setVisibility(View.VISIBLE);
        changePhotoText.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For the camera permission request, the loop stops at the first denied permission it
        // recognises and keeps that permission's message. Both storage permissions map to the same
        // text, and an empty message means nothing known was denied.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                String msgs = "";
                for (int idx = 0; idx < permissions.length; idx++) {
                    String permission = permissions[idx];
                    if (grantResults[idx] == PackageManager.PERMISSION_DENIED) {
                        if (android.Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                            msgs = getString(R.string.msg_dialog_no_location_permission);
                            break;
                        } else if (android.Manifest.permission.CAMERA.equals(permission)) {
                            msgs = getString(R.string.msg_dialog_no_camera_permission);
                            break;
                        } else if (android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                            msgs = getString(R.string.msg_dialog_no_storage_permission);
                            break;
                        } else if (android.Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                            msgs = getString(R.string.msg_dialog_no_storage_permission);
                            break;
                        }
                    }
                }

                // The dialog cannot be cancelled; its only button opens this app's system settings
                // page so that the denied permission can be granted there.
                if (!msgs.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setMessage(msgs)
                            .setPositiveButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent settingsIntent = new Intent();
                                            settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                            startActivityForResult(settingsIntent, SETTINGS_REQUEST);
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
        }
    }

    /**
     * Checks location, both storage permissions and camera. It returns false when all four are
     * already granted. Otherwise it requests only the missing ones in one call and returns true,
     * meaning the caller must not go on yet.
     */
    public boolean checkAndRequestPermissions() {
        List<String> permissionsNeeded = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if (permissionsNeeded.size() == 0) {
            return false;
        }
        ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), PERMISSION_REQUEST_CODE);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a date picker for the marriage or submission field, told apart by the view's tag. The
     * picker starts at the shared calendar's current value. The range limits are applied to that
     * same calendar after the dialog is built, so they change what the calendar holds afterwards.
     */
    public void onDatePickerClick(final View view) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        // The picked date is written into the shared calendar before formatting,
                        // so both the display string and the yyyy-MM-dd API string come from the
                        // same value.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // The tag "marriageDate" marks the marriage field, which also records
                        // selectedMarriageYear. Any other tag is treated as the submission date.
                        if (view.getTag().equals("marriageDate")) {
                            selectedMarriageYear = year;
                            String dateOfBirthStr = displayDateFormat.format(calendar.getTime());
                            apiMarriageDate = apiDateFormat.format(calendar.getTime());
                            marriageDateText.setText(dateOfBirthStr);
                        } else {
                            String dateOfBirthStr = displayDateFormat.format(calendar.getTime());
                            apiSubmissionDate = apiDateFormat.format(calendar.getTime());
                            submissionDateText.setText(dateOfBirthStr);
                        }
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));


        // The marriage date may range from a fixed earliest date set on the calendar up to one
        // second before now, so a future date cannot be picked.
        if (view.getTag().equals("marriageDate")) {
            calendar.set(Calendar.YEAR, 2008);
            calendar.set(Calendar.MONTH, 0);
            calendar.set(Calendar.DAY_OF_MONTH, 23);
            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
        } else {
            // The submission date may range from now to 60 days past today's day of month. A
            // lenient Calendar carries an overflowing day into later months: on the 10th the day
            // field becomes 70, which lands about two months ahead.
            try {
                Date todaysDate = Calendar.getInstance().getTime();
                DateFormat premiumDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String dateString = premiumDateFormat.format(todaysDate);
                String[] parts = dateString.split("\\-");
                String year = parts[0];
                String month = parts[1];
                String todaysDayOfMonth = parts[2];

                calendar.set(Calendar.YEAR, Integer.parseInt(year));
                calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
                int maxDateRange = Integer.parseInt(todaysDayOfMonth) + 60;
                calendar.set(Calendar.DAY_OF_MONTH, maxDateRange);
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        datePickerDialog.show();
    }

    /**
     * Shows the first validation message in a non-cancellable dialog and stops there. The details
     * are saved only when every required field is filled.
     */
    public void onSubmitClick(View view) {
        String validation = validateForm();
        if (!validation.isEmpty()) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(validation)
                    .setPositiveButton(getString(R.string.ok), null);
            android.support.v7.app.AlertDialog alert = builder.create();
            alert.show();
            return;
        }

        saveDetailsAndNavigate();
    }

    /**
     * Copies both the display and the API versions of each date, the trimmed text fields, the
     * photo path and the two time strings into the static details object, then opens the groom
     * details screen without finishing this one.
     */
    private void saveDetailsAndNavigate() {
        certificateDetails.setMariageDate(marriageDateText.getText().toString().trim());
        certificateDetails.setApiMariageDate(apiMarriageDate);
        certificateDetails.setMarriagePlace(placeInput.getText().toString().trim());
        certificateDetails.setMarriageDistrict(districtInput.getText().toString().trim());
        certificateDetails.setSubmissiondate(submissionDateText.getText().toString().trim());
        certificateDetails.setApiSubmissiondate(apiSubmissionDate);
        certificateDetails.setMarriageCertificatePath(marriageCertificatePath);
        certificateDetails.setFromSubmissionTime(fromTimeText.getText().toString().trim());
        certificateDetails.setToSubmissionTime(toTimeText.getText().toString().trim());

        Intent intent = new Intent(this, MarriageCertificateGroomDetailsActivity.class);
        startActivity(intent);

    }

    /**
     * Checks the fields in a fixed order and returns the message for the first empty one. The
     * photo and the time fields are not required. An empty string means the form is valid.
     */
    private String validateForm() {
        if (TextUtils.isEmpty(marriageDateText.getText().toString().trim())) {
            return getString(R.string.marriage_date_alert);
        }
        if (TextUtils.isEmpty(placeInput.getText().toString().trim())) {
            return getString(R.string.marriage_place_alert);
        }
        if (TextUtils.isEmpty(districtInput.getText().toString().trim())) {
            return getString(R.string.district_alert);
        }
        if (TextUtils.isEmpty(submissionDateText.getText().toString().trim())) {
            return getString(R.string.submission_date_alert);
        }
        return "";
    }

    /**
     * Turning the switch off clears any attached photo; turning it on does nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            clearPhoto();
        }
    }

    /**
     * Accepts times from 11:00 to 17:00 inclusive. At hour 17 only minute 0 passes, so 17:01 is
     * rejected. A valid time is shown in 12-hour form: 14:05 becomes "2:05 PM" and 12:30 stays
     * "12:30 PM".
     */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        boolean isTimevalid = false;
        if ((hourOfDay >= 11 && (hourOfDay != 11 || minute >= 0)) && (hourOfDay <= 17 && (hourOfDay != 17 || minute <= 0)))
            isTimevalid = ((hourOfDay >= 11 && (hourOfDay != 11 || minute >= 0)) && (hourOfDay <= 17 && (hourOfDay != 17 || minute <= 0))) ? true : false;

        if (isTimevalid) {
            String am_pm;
            if (hourOfDay > 12) {
                hourOfDay -= 12;
                am_pm = "PM";
            } else if (hourOfDay == 0) {
                hourOfDay += 12;
                am_pm = "AM";
            } else if (hourOfDay == 12)
                am_pm = "PM";
            else
                am_pm = "AM";

            // Minutes below 10 are padded to two digits, so 7 becomes "07".
            String min;
            if (minute < 10)
                min = "0" + minute;
            else
                min = String.valueOf(minute);

            // The isFromTimeField flag set in onClick decides whether the from or the to field
            // receives the text.
            if (isFromTimeField)
                fromTimeText.setText(hourOfDay + ":" + min + " " + am_pm);
            else if (!isFromTimeField)
                toTimeText.setText(hourOfDay + ":" + min + " " + am_pm);
        } else {
            // A rejected time reopens the picker at the current time and shows the allowed window.
            // Neither time field changes.
            showTimePicker();
            Toast.makeText(this, "Please select time between 11 AM - 5 PM", Toast.LENGTH_LONG).show();
        }
    }
}
