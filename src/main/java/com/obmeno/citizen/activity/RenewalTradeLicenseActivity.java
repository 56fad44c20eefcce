/*
 * Screen for a trade-licence renewal request. It gathers shop, ownership, tax-account and business
 * details, a renewal year range, an appointment date and time window, and a photo of the old
 * licence, then sends them through a PropertyDetailResponse task. The photo comes either from the
 * camera, written into a file made by createImageFile once runtime permissions are granted, or
 * from the gallery. Either way it is rotated by its EXIF orientation, shown, and saved again in
 * the background, and licenseImagePath always holds the current path. The date and time pickers
 * write formatted text into their TextViews, and the time handler rejects times outside 11:00 to
 * 17:00 and reopens the picker. On submit, validateForm must return an empty string before
 * submitLicense copies the fields into the task and runs it; on success or on error code 104 the
 * callback shows the server message and closes the screen after OK.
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
import android.graphics.Matrix;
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
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obmeno.citizen.model.SubmitResponse;
import com.obmeno.citizen.task.PropertyDetailResponse;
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

/**
 * Acts as the click listener for the date and time fields and as the time-change listener, whose
 * onTimeChanged also receives the values picked in the TimePickerDialog.
 */
public class RenewalTradeLicenseActivity extends AppCompatActivity implements View.OnClickListener, TimePicker.OnTimeChangedListener {

    /**
     * Toolbar heading read from the "title" intent extra; it stays null when the extra is absent,
     * which leaves the title view empty.
     */
    private String title;
    /**
     * Kept in a field so the result callback can call getResponse on the same task instance that
     * ran.
     */
    private PropertyDetailResponse submitTask;
    private EditText shopNumber;
    private EditText shopName;
    private EditText address;
    private EditText mobileNumber;
    private Spinner ownershipSpinner;
    private EditText propertyTaxAccount;
    private EditText waterTaxAccount;
    private EditText businessArea;
    private EditText placeLocated;
    private ImageView licensePhotoView;
    private LinearLayout cameraGalleryLayout;
    private TextView changePhotoView;
    private TextView submissionDateView;
    private CheckBox declarationCheckBox;
    private Spinner fromYearSpinner;
    private Spinner toYearSpinner;

    /**
     * yyyy-MM-dd form of the last picked submission date, set together with the displayed text in
     * showDatePicker.
     */
    private String isoDate;

    /**
     * Links requestPermissions to onRequestPermissionsResult; results carrying any other code are
     * ignored there.
     */
    private final int permissionRequestCode = 10;
    /**
     * Passed when the app-settings screen is opened after a permission was denied.
     */
    private final int settingsRequestCode = 12;
    /**
     * These codes tell camera and gallery results apart in onActivityResult, so they must differ
     * from each other and from the other request codes.
     */
    private int galleryRequestCode = 94, cameraRequestCode = 95;

    /**
     * Decoded and rotated licence photo; the background save reads it, and onChangePhotoClick
     * clears it.
     */
    private Bitmap licenseBitmap;
    /**
     * A null value means no photo has been chosen yet, and validateForm reports that. The path
     * first points at the camera or gallery file and is then replaced by the path returned from
     * the background save.
     */
    private String licenseImagePath;
    /**
     * Locale.US keeps English month names and ASCII digits whatever the device locale is.
     */
    private DateFormat displayDateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    private DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Shared by both pickers. showTimePicker resets it to now, while showDatePicker reuses it, so
     * the date dialog opens at the last chosen day unless a time dialog has run since.
     */
    private Calendar calendar;
    /**
     * The file the camera app writes into; it must survive from onCameraClick until the camera
     * result arrives.
     */
    private File cameraImageFile;
    private TextView fromTimeView;
    private TextView toTimeView;
    /**
     * Set by onClick before the shared time picker opens, so onTimeChanged knows whether the
     * result goes to the start view or the end view.
     */
    private boolean isFromTimeSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renewal_trade_license);

        // Extras may be missing entirely, so the bundle is null-checked before the key lookup.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("title"))
            title = bundle.getString("title");

        // Must run after setContentView, because initViews looks its views up in that layout.
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden, and the custom tvActionBarTitle inside the toolbar shows
        // the heading instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvActionBarTitle = (TextView) toolbar.findViewById(R.id.tvActionBarTitle);
        tvActionBarTitle.setText(title);
        shopNumber = (EditText) findViewById(R.id.etShopNumber);
        shopName = (EditText) findViewById(R.id.etShopName);
        address = (EditText) findViewById(R.id.etAddress);
        mobileNumber = (EditText) findViewById(R.id.etMobileNum);
        ownershipSpinner = (Spinner) findViewById(R.id.spOwnerShip);
        propertyTaxAccount = (EditText) findViewById(R.id.etPropertyTaxAccount);
        waterTaxAccount = (EditText) findViewById(R.id.etWaterTaxAccount);
        businessArea = (EditText) findViewById(R.id.etBusinessArea);
        placeLocated = (EditText) findViewById(R.id.etPlaceLocated);
        cameraGalleryLayout = (LinearLayout) findViewById(R.id.llCameraGallery);
        changePhotoView = (TextView) findViewById(R.id.tvChangePhoto);
        submissionDateView = (TextView) findViewById(R.id.etSubmissionDate);
        declarationCheckBox = (CheckBox) findViewById(R.id.declarationCheckbox);
        licensePhotoView = (ImageView) findViewById(R.id.ivLicensePhoto);
        fromYearSpinner = (Spinner) findViewById(R.id.etFromYear);
        toYearSpinner = (Spinner) findViewById(R.id.etToYear);
        fromTimeView = (TextView) findViewById(R.id.etFromTime);
        toTimeView = (TextView) findViewById(R.id.etToTime);

        // The date and time fields open pickers on tap rather than being typed into, and onClick
        // routes each tap by view id.
        submissionDateView.setOnClickListener(this);
        fromTimeView.setOnClickListener(this);
        toTimeView.setOnClickListener(this);

        // validateForm rejects position 0 of the ownership and year spinners, so the user must
        // pick an item other than the first.
        ArrayAdapter<String> ownershipSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_dropdown, R.id.tv_item,
                getResources().getStringArray(R.array.ownership));
        ownershipSpinnerAdapter.setDropDownViewResource(R.layout.item_spinner);
        ownershipSpinner.setAdapter(ownershipSpinnerAdapter);
        ownershipSpinner.setOnItemSelectedListener(null);

        ArrayAdapter<String> renewalSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_dropdown, R.id.tv_item,
                getResources().getStringArray(R.array.renewalYear));
        renewalSpinnerAdapter.setDropDownViewResource(R.layout.item_spinner);
        fromYearSpinner.setAdapter(renewalSpinnerAdapter);
        // Both year spinners share one adapter, so they offer the same items.
        toYearSpinner.setAdapter(renewalSpinnerAdapter);
        fromYearSpinner.setOnItemSelectedListener(null);
        toYearSpinner.setOnItemSelectedListener(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            String msg = "";
            // Walks the results in the order of the permissions array and stops at the first
            // denied permission among the four handled. Only one message is therefore shown: if
            // storage and camera are both denied, the storage message wins, because storage is
            // requested before camera.
            for (int i = 0, len = permissions.length; i < len; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                        // user rejected the permission
                        msg = getString(R.string.msg_dialog_no_location_permission);
                        break;
                    } else if (Manifest.permission.CAMERA.equals(permission)) {
                        // user rejected the permission
                        msg = getString(R.string.msg_dialog_no_camera_permission);
                        break;
                    } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        // user rejected the permission
                        msg = getString(R.string.msg_dialog_no_storage_permission);
                        break;
                    } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                        // user rejected the permission
                        msg = getString(R.string.msg_dialog_no_storage_permission);
                        break;
                    }
                }
            }

            // An empty message means nothing relevant was denied, so no dialog appears. The user
            // then taps the camera button again, since onCameraClick returned early while the
            // request was pending.
            if (!msg.equals("")) {
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                // Back cannot dismiss this dialog; OK opens this app's system details page so the
                // permission can be granted there.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage(msg)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = new Intent();
                                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivityForResult(i, settingsRequestCode);
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Returns true when it has just requested missing permissions, telling the caller to stop;
     * false means location, both storage permissions and camera are already granted. The request
     * is asynchronous, and its outcome arrives in onRequestPermissionsResult.
     */
    public boolean checkAndRequestPermissions() {
        List<String> permissionList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(android.Manifest.permission.CAMERA);
        }
        // All permissions have already been granted
        if (permissionList.size() == 0)
            return false;

        // The right-sized array lets toArray fill it in place, so the request holds exactly the
        // missing permissions.
        String[] permissions = new String[permissionList.size()];
        ActivityCompat.requestPermissions(this, permissionList.toArray(permissions), permissionRequestCode);
        return true;
    }

    /**
     * Resets the photo state so that validateForm asks for a photo again. It shows the placeholder
     * and swaps the change-photo link back for the camera and gallery buttons.
     */
    public void onChangePhotoClick(View view) {
        licenseImagePath = null;
        licenseBitmap = null;
        licensePhotoView.setImageResource(R.drawable.img_placeholder4);
        cameraGalleryLayout.setVisibility(View.VISIBLE);
        changePhotoView.setVisibility(View.GONE);
    }

    public void onCameraClick(View view) {
        // If permissions had to be requested, capture does not start in this call.
        if (checkAndRequestPermissions())
            return;

        final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Cleared first so that a failing createImageFile leaves it null, in which case no camera
        // intent is launched.
        cameraImageFile = null;
        try {
            cameraImageFile = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (cameraImageFile != null) {
            // Inserts a MediaStore image entry titled with the file name, with orientation 90 when
            // the manufacturer is samsung and 0 otherwise; the Uri returned by insert is not kept.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, cameraImageFile.getName());
            int rotate = Build.MANUFACTURER.equalsIgnoreCase("samsung") ? 90 : 0;
            values.put(MediaStore.Images.Media.ORIENTATION, rotate);
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // From API 21 the file is shared as a FileProvider content Uri whose authority is the
            // package name plus ".provider". That authority has to match a registered provider, or
            // getUriForFile throws. Older versions pass a plain file Uri.
            if (Build.VERSION.SDK_INT >= 21) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", cameraImageFile));
            } else {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImageFile));
            }
            // The camera writes the full-size picture into cameraImageFile, and onActivityResult
            // reads it from there rather than from the returned intent.
            startActivityForResult(takePictureIntent, cameraRequestCode);
        }
    }

    public void onGalleryClick(View view) {
        // Picks an image from external media storage; the chosen content Uri comes back in
        // onActivityResult under galleryRequestCode.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, galleryRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Cancelled results, and any request code other than camera or gallery, leave the photo
        // state untouched.
        if (resultCode == RESULT_OK && requestCode == cameraRequestCode) {
            // Without a target file there is nothing to read, so only a debug line is logged and
            // the screen is left unchanged.
            if (cameraImageFile == null) {
                Logger.debug("licenseImagePath " + cameraImageFile);
                return;
            }

            licenseImagePath = cameraImageFile.getAbsolutePath();
            licenseBitmap = BitmapUtils.decodeFile(cameraImageFile.getAbsolutePath(), 800);
            try {
                // The EXIF orientation tag of the saved JPEG decides the rotation. For ROTATE_90,
                // for example, the matrix turns the bitmap 90 degrees clockwise, and createBitmap
                // returns a new bitmap with width and height swapped. NORMAL and other values
                // leave it as decoded, and an IOException while reading EXIF skips rotation only.
                ExifInterface imgParams = new ExifInterface(licenseImagePath);
                int orientation = imgParams.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                Logger.debug("orientation " + orientation);
                Matrix matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    Logger.debug("orientation ORIENTATION_ROTATE_180 " + orientation);
                    matrix.postRotate(180);
                    licenseBitmap = Bitmap.createBitmap(licenseBitmap, 0, 0, licenseBitmap.getWidth(), licenseBitmap.getHeight(), matrix, true);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    Logger.debug("orientation ORIENTATION_ROTATE_90 " + orientation);
                    matrix.postRotate(90);
                    licenseBitmap = Bitmap.createBitmap(licenseBitmap, 0, 0, licenseBitmap.getWidth(), licenseBitmap.getHeight(), matrix, true);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    Logger.debug("orientation ORIENTATION_ROTATE_90 " + orientation);
                    matrix.postRotate(270);
                    licenseBitmap = Bitmap.createBitmap(licenseBitmap, 0, 0, licenseBitmap.getWidth(), licenseBitmap.getHeight(), matrix, true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Shows the already rotated bitmap, so the preview matches what is saved.
            licensePhotoView.setImageBitmap(licenseBitmap);

            // Re-saves the rotated bitmap off the main thread through ImageSaver and replaces
            // licenseImagePath with the saved file's path. If saving throws, the error is logged
            // and the camera file's path stays.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Log.d("Image Thread Run Time", "" + new Date());
                    ImageSaver imageSaver = new ImageSaver(RenewalTradeLicenseActivity.this);
                    try {
                        licenseImagePath = imageSaver.saveBitmap(licenseBitmap);
                    } catch (IOException e) {
                        Logger.error(e.getMessage());
                    }
                    Log.d("Image Thread Close Time", "" + new Date());
                }
            });

            // Hides the camera and gallery buttons and offers the change-photo link instead, the
            // reverse of onChangePhotoClick.
            cameraGalleryLayout.setVisibility(View.GONE);
            changePhotoView.setVisibility(View.VISIBLE);
        } else if (resultCode == RESULT_OK && requestCode == galleryRequestCode) {
            // The returned intent's data is the picked image's content Uri.
            final Uri selectedImage = imageReturnedIntent.getData();
            try {
                licenseBitmap = BitmapUtils.decodeUri(getContentResolver(), selectedImage, 800);
                try {
                    // The EXIF reader needs a file path, so the content Uri is resolved to one. A
                    // null path is raised as an IOException, which skips rotation but still shows
                    // and saves the bitmap; licenseImagePath then stays null until the background
                    // save sets it.
                    licenseImagePath = getRealPathFromUri(this, selectedImage);
                    Logger.debug("licenseImagePath " + licenseImagePath);
                    if (licenseImagePath == null)
                        throw new IOException("No file path for " + selectedImage);
                    ExifInterface imgParams = new ExifInterface(licenseImagePath);
                    int orientation = imgParams.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    Logger.debug("orientation " + orientation);
                    Matrix matrix = new Matrix();
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        Logger.debug("orientation ORIENTATION_ROTATE_180 " + orientation);
                        matrix.postRotate(180);
                        licenseBitmap = Bitmap.createBitmap(licenseBitmap, 0, 0, licenseBitmap.getWidth(), licenseBitmap.getHeight(), matrix, true);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        Logger.debug("orientation ORIENTATION_ROTATE_90 " + orientation);
                        matrix.postRotate(90);
                        licenseBitmap = Bitmap.createBitmap(licenseBitmap, 0, 0, licenseBitmap.getWidth(), licenseBitmap.getHeight(), matrix, true);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        Logger.debug("orientation ORIENTATION_ROTATE_90 " + orientation);
                        matrix.postRotate(270);
                        licenseBitmap = Bitmap.createBitmap(licenseBitmap, 0, 0, licenseBitmap.getWidth(), licenseBitmap.getHeight(), matrix, true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                licensePhotoView.setImageBitmap(licenseBitmap);

                // Same background re-save as in the camera branch, so the submitted path points at
                // the rotated copy once saving finishes.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Image Thread Run Time", "" + new Date());
                        ImageSaver imageSaver = new ImageSaver(RenewalTradeLicenseActivity.this);
                        try {
                            licenseImagePath = imageSaver.saveBitmap(licenseBitmap);
                        } catch (IOException e) {
                            Logger.error(e.getMessage());
                        }
                        Log.d("Image Thread Close Time", "" + new Date());
                    }
                });

                cameraGalleryLayout.setVisibility(View.GONE);
                changePhotoView.setVisibility(View.VISIBLE);
            } catch (NullPointerException e) {
                e.printStackTrace();
                DialogUtils.showAlert(getString(R.string.error_unknown), getString(R.string.ok), null, RenewalTradeLicenseActivity.this);
            }
        }
    }

    /**
     * Queries the MediaStore DATA column for the Uri and returns the value from the first row. The
     * finally block closes the cursor even when the lookup throws. A null cursor makes the column
     * lookup throw a NullPointerException, which the gallery branch catches.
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

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Uses the shared public Pictures directory and creates it if absent. The mkdirs result is
        // not checked, so a missing directory shows up as an IOException from createTempFile.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image;

        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Logs the current photo path, not the file just created.
        Logger.debug("Path " + licenseImagePath);
        return image;
    }

    @Override
    public void onClick(View view) {
        // For a time field, records which one was tapped before opening the shared time picker;
        // the date field opens a date picker bound to that view.
        switch (view.getId()) {
            case R.id.etFromTime:
                isFromTimeSelected = true;
                showTimePicker();
                break;
            case R.id.etToTime:
                isFromTimeSelected = false;
                showTimePicker();
                break;
            case R.id.etSubmissionDate:
                showDatePicker(submissionDateView);
                break;
            default:
                break;
        }
    }

    private void showTimePicker() {
        // Opens at the current time in 12-hour mode, the false argument. The chosen time is passed
        // to onTimeChanged, so validation and formatting happen in one place for both fields.
        calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                onTimeChanged(view, hourOfDay, minute);
            }
        }, hour, minute, false);

        timePickerDialog.show();
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hour, int minute) {

        // The accepted window is 11:00 through 17:00 inclusive: hours 11 to 16 with any minute, or
        // exactly 17:00. For example, 10:59 and 17:05 are rejected, while 16:59 and 17:00 are
        // accepted.
        boolean validTime = true;
        // Appointments are allowed only between 11 AM and 5 PM
        if ((hour < 11 || (hour == 11 && minute < 0)) ||
                (hour > 17 || (hour == 17 && minute > 0))) {
            validTime = false;
        }
        if (validTime) {
            if ((hour < 11 || (hour == 11 && minute < 0)) ||
                    (hour > 17 || (hour == 17 && minute > 0))) {
                validTime = false;
            }
        }

        // A rejected time reopens the picker at the current time and shows a toast explaining the
        // window; the field keeps its previous text.
        if (!validTime) {
            showTimePicker();
            Toast.makeText(this, "Please select time between 11 AM - 5 PM", Toast.LENGTH_LONG).show();
            return;
        }
        String timeSet = "";
        // Converts the 24-hour value to 12-hour text. For example, 13:30 becomes 1:30 PM, 12:15
        // stays 12:15 PM and 11:05 becomes 11:05 AM.
        if (hour > 12) {
            hour -= 12;
            timeSet = "PM";
        } else if (hour == 0) {
            hour += 12;
            timeSet = "AM";
        } else if (hour == 12)
            timeSet = "PM";
        else
            timeSet = "AM";

        String min = "";
        // Minutes below 10 get a leading zero, so 14:05 shows as 2:05 PM rather than 2:5 PM.
        if (minute < 10)
            min = "0" + minute;
        else
            min = String.valueOf(minute);

        // Writes to whichever field onClick recorded.
        if (isFromTimeSelected)
            fromTimeView.setText(hour + ":" + min + " " + timeSet);
        else if (!isFromTimeSelected)
            toTimeView.setText(hour + ":" + min + " " + timeSet);
    }

    private void showDatePicker(final TextView textView) {
        // The calendar is created only when null; otherwise the dialog opens at the date it
        // already holds.
        if (calendar == null)
            calendar = Calendar.getInstance();

        DatePickerDialog datePickerDialog = new DatePickerDialog(RenewalTradeLicenseActivity.this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Updates the shared calendar, so a reopened date dialog starts at the chosen day.
                // The field shows the MMM dd, yyyy form, and isoDate keeps the yyyy-MM-dd form of
                // the same day.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String stringDisplayDate = displayDateFormat.format(calendar.getTime());
                isoDate = isoDateFormat.format(calendar.getTime());
                textView.setText(stringDisplayDate);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));

        // The minimum date is now, so past days cannot be picked while today stays selectable.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    public void onSubmitClick(View view) {
        // An empty string from validateForm means every check passed. Otherwise the first failing
        // message appears in a dialog that back cannot dismiss, and nothing is sent.
        String errMsg = validateForm();
        if (!errMsg.isEmpty()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setCancelable(false);

            alertDialogBuilder.setMessage(errMsg)
                    .setPositiveButton(getString(R.string.ok), null);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            return;
        }

        submitLicense();
    }

    private void submitLicense() {
        // Builds the task with a progress message and a result callback; the fields are copied
        // into it afterwards, and execution starts only at the end of this method.
        submitTask = new PropertyDetailResponse(this, getString(R.string.submitting_data_msg), new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean result, boolean canceled) {
                // A cancelled task ends silently, with no dialog.
                if (canceled) {
                    return;
                }

                // On success the server's message is shown, and OK closes this screen.
                SubmitResponse submitResponse = submitTask.getResponse();
                if (result) {
                    android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(RenewalTradeLicenseActivity.this);

                    alertDialogBuilder.setCancelable(false);

                    alertDialogBuilder.setMessage(submitResponse.getMessage())
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface d, int id) {
                                    d.dismiss();
                                    finish();
                                }
                            });
                    android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    // Failures show a dialog only for error code 104. Its OK button also finishes
                    // NewTradeLicenseActivity's static instance, if one is set, before closing
                    // this screen; other failures show nothing here.
                    if (submitResponse != null && submitResponse.getError() != null && submitResponse.getError().getCode() == 104) {
                        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(RenewalTradeLicenseActivity.this);

                        alertDialogBuilder.setCancelable(false);

                        alertDialogBuilder.setMessage(submitResponse.getError().getMessage())
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface d, int id) {
                                        d.dismiss();
                                        if (NewTradeLicenseActivity.instance != null)
                                            NewTradeLicenseActivity.instance.finish();
                                        finish();
                                    }
                                });
                        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                }
            }
        }, true);
        // The renewal year is sent as the from item's text, a hyphen, then the to item's text.
        submitTask.setRenewalYear(fromYearSpinner.getSelectedItem().toString() + "-" + toYearSpinner.getSelectedItem().toString());
        submitTask.setShopNumber(shopNumber.getText().toString().trim());
        submitTask.setShopName(shopName.getText().toString().trim());
        submitTask.setAddress(address.getText().toString().trim());
        submitTask.setMobileNumber(mobileNumber.getText().toString().trim());
        submitTask.setOwnership(ownershipSpinner.getSelectedItem().toString());
        submitTask.setPropertyTaxAccount(propertyTaxAccount.getText().toString().trim());
        submitTask.setWaterTaxAccount(waterTaxAccount.getText().toString().trim());
        // The submission date is sent as the displayed MMM dd, yyyy text, and the times as the
        // h:mm AM/PM text written by onTimeChanged.
        submitTask.setSubmissionDate(submissionDateView.getText().toString().trim());
        submitTask.setBusinessArea(businessArea.getText().toString().trim());
        submitTask.setFromTime(fromTimeView.getText().toString().trim());
        submitTask.setToTime(toTimeView.getText().toString().trim());
        submitTask.setPlaceLocated(placeLocated.getText().toString().trim());
        // The declaration is sent as the string true or false.
        submitTask.setDeclaration(declarationCheckBox.isChecked()+"");
        // Sends whichever path is current: the original file path, or the re-saved one once the
        // background save has finished.
        submitTask.setLicenseImagePath(licenseImagePath);
        // Runs on AsyncTask's thread pool rather than the serial default executor that the image
        // saves use.
        submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private String validateForm() {
        // Checks run in a fixed order and return at the first failure, so the user sees one
        // message at a time; an empty string means the form is complete.
        String msg = "";
        // Position 0 counts as no selection here, just as it does for the ownership spinner below.
        if (fromYearSpinner.getSelectedItemPosition() == 0) {
            msg = "Please select renewal from year.";
            return msg;
        }
        if (toYearSpinner.getSelectedItemPosition() == 0) {
            msg = "Please select renewal to year.";
            return msg;
        }
        // Text fields are trimmed first, so input made only of spaces counts as empty.
        if (TextUtils.isEmpty(shopNumber.getText().toString().trim())) {
            msg = getString(R.string.shop_number_alert);
            return msg;
        }
        if (TextUtils.isEmpty(shopName.getText().toString().trim())) {
            msg = getString(R.string.shop_name_alert);
            return msg;
        }
        if (TextUtils.isEmpty(address.getText().toString().trim())) {
            msg = getString(R.string.full_address_alert);
            return msg;
        }
        if (TextUtils.isEmpty(mobileNumber.getText().toString().trim())) {
            msg = getString(R.string.mobile_number_alert);
            return msg;
        }
        if (ownershipSpinner.getSelectedItemPosition() == 0) {
            msg = getString(R.string.ownership_alert);
            return msg;
        }
        if (TextUtils.isEmpty(propertyTaxAccount.getText().toString().trim())) {
            msg = getString(R.string.property_tax_account_alert);
            return msg;
        }
        if (TextUtils.isEmpty(waterTaxAccount.getText().toString().trim())) {
            msg = getString(R.string.water_tax_account_alert);
            return msg;
        }
        if (TextUtils.isEmpty(businessArea.getText().toString().trim())) {
            msg = getString(R.string.business_area_alert);
            return msg;
        }
        if (TextUtils.isEmpty(placeLocated.getText().toString().trim())) {
            msg = getString(R.string.place_located_alert);
            return msg;
        }
        // A photo is required; only whether the path is null is checked.
        if (licenseImagePath == null) {
            msg = getString(R.string.old_license_alert);
            return msg;
        }
        if (TextUtils.isEmpty(submissionDateView.getText().toString().trim())) {
            msg = getString(R.string.submission_date_alert);
            return msg;
        }
        // Both appointment times must be set before the declaration is checked.
        if (TextUtils.isEmpty(fromTimeView.getText().toString().trim())) {
            msg = "Please provide appointment start time";
            return msg;
        }
        if (TextUtils.isEmpty(toTimeView.getText().toString().trim())) {
            msg = "Please provide appointment end time";
            return msg;
        }
        // The declaration checkbox is checked last, so its message appears only once everything
        // else is filled.
        if (!declarationCheckBox.isChecked()) {
            msg = getResources().getString(R.string.declaration_alert);
            return msg;
        }

        // Reaching here returns the empty string, which onSubmitClick reads as valid.
        return msg;
    }
}
