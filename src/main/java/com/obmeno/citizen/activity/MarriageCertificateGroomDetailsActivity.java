/*
 * Collects the groom's and bride's names, ages and photos for a marriage certificate application,
 * checks them, copies them into the static certificateDetails object held by
 * MarriageCertificateOtherDetailsActivity, and submits that object. A photo comes from the camera
 * or the gallery. onClick sets isBridePhoto first, and onActivityResult later reads it to send the
 * result to processCapturedImage or processPickedImage. Those methods rotate the image by its EXIF
 * tag, show it, and save it on a background thread into issueImagePath1 or issueImagePath2.
 * Tapping Next runs validateInput, then saveGroomData, then submitApplication. Once the submission
 * succeeds and OK is pressed, the shared details are cleared and both activities close.
 */
package com.obmeno.citizen.activity;

import android.Manifest;
import android.app.DatePickerDialog;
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
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmeno.citizen.model.SubmitResponse;
import com.obmeno.citizen.task.SubmitDataTask;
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

public class MarriageCertificateGroomDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etGroomeName, etGroomeAge;

    private ImageView ivGroomeAttchmentPhoto;
    private TextView tvGroomeChangePhoto;

    private LinearLayout llGroomePhotoAttchment;

    private EditText etBrideName, etBrideAge;

    private ImageView ivBrideAttchmentPhoto;
    private TextView tvBrideChangePhoto;
    private LinearLayout llBridePhotoAttchment;
    private CheckBox cbDeclaration;
    /**
     * Holds the running submission so that its result listener can read the response after the
     * task completes.
     */
    private SubmitDataTask mSubmitDataTask;

    /**
     * Files the camera writes into, one per slot. openCamera resets both to null before it creates
     * the file for the current slot, so only the slot being captured has a file.
     */
    private File issueCameraFile1 = null, issueCameraFile2 = null;
    /**
     * Preview bitmaps that loadData sets and clearPhoto nulls. The capture and pick paths keep
     * their rotated bitmap in a local copy and leave these fields as they were.
     */
    private Bitmap bitmap1 = null, bitmap2 = null;
    /**
     * Saved photo paths, with the groom's in 1 and the bride's in 2. Null means no photo, and
     * validateInput refuses to go on while either is null. The background save tasks write these
     * fields from worker threads.
     */
    private String issueImagePath1 = null, issueImagePath2 = null;
    /**
     * Chooses which slot the next camera, gallery or clear action works on. onClick sets it just
     * before launching, and onActivityResult reads it again to route the result.
     */
    private boolean isBridePhoto = false;
    /**
     * Request codes that link each startActivityForResult call or permission request to the branch
     * that handles its answer.
     */
    private final int PERMISSION_REQUEST_CODE = 101;
    private final int GALLERY_REQUEST_CODE = 194;
    private final int SETTINGS_REQUEST_CODE = 112;
    private final int CAMERA_REQUEST_CODE = 195;
    /**
     * The date picked in onDatePickerClick, as yyyy-MM-dd, which saveGroomData stores through
     * setGroomDOB. It stays null if the picker was never used.
     */
    private String marriageDateStr;
    /**
     * Calendar behind the date picker. It is created lazily on the first opening and afterwards
     * holds the last picked date.
     */
    private Calendar cal;
    /**
     * Formats for the picked date. Only the ISO one produces a value that gets stored.
     */
    private DateFormat displayDateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    private DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private SimpleDateFormat dataformat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marriage_certificate_groom_details_apply);
        // initViews looks up views in the layout that was just set, so it must run after
        // setContentView.
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Hides the built-in title so the custom tvActionBarTitle inside the toolbar shows the
        // groom title. The up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvActionBarTitle = (TextView) toolbar.findViewById(R.id.tvActionBarTitle);
        tvActionBarTitle.setText(getString(R.string.groom_title));

        //groom details
        etGroomeName = (EditText) findViewById(R.id.etGroomeName);
        etGroomeAge = (EditText) findViewById(R.id.etGroomeAge);

        // The groom uses the view ids without a suffix and the bride the ids ending in 1. onClick
        // relies on the same split when it sets isBridePhoto.
        ivGroomeAttchmentPhoto = (ImageView) findViewById(R.id.ivAttchmentPhoto);
        TextView tvGroomeCameraClick = (TextView) findViewById(R.id.tvAttachmentCameraClick);
        TextView tvGroomeGalleryClick = (TextView) findViewById(R.id.tvAttchmnentGalleryClick);
        tvGroomeChangePhoto = (TextView) findViewById(R.id.tvChangePhoto);
        llGroomePhotoAttchment = (LinearLayout) findViewById(R.id.llCameraGallery);

        // bride details
        etBrideName = (EditText) findViewById(R.id.etBrideName);
        etBrideAge = (EditText) findViewById(R.id.etBrideAge);

        ivBrideAttchmentPhoto = (ImageView) findViewById(R.id.ivAttchmentPhoto1);
        TextView tvBrideCameraClick = (TextView) findViewById(R.id.tvAttachmentCameraClick1);
        TextView tvBrideGalleryClick = (TextView) findViewById(R.id.tvAttchmnentGalleryClick1);
        tvBrideChangePhoto = (TextView) findViewById(R.id.tvChangePhoto1);
        llBridePhotoAttchment = (LinearLayout) findViewById(R.id.llCameraGallery1);

        cbDeclaration = (CheckBox) findViewById(R.id.declarationCheckbox);
        tvGroomeCameraClick.setOnClickListener(this);
        tvGroomeGalleryClick.setOnClickListener(this);
        tvGroomeChangePhoto.setOnClickListener(this);

        etGroomeAge.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The check runs only when exactly two characters are present, so a single digit
                // is left alone while typing. Typing 1 then 9 gives 19, which is under 21, so the
                // dialog appears and the field is cleared. Clearing the field fires this watcher
                // again with empty text, which the isEmpty check skips.
                if (!editable.toString().isEmpty()) {
                    if (editable.toString().length() == 2) {
                        if (Integer.parseInt(editable.toString()) < 21) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MarriageCertificateGroomDetailsActivity.this);
                            alertDialog.setCancelable(false);
                            alertDialog.setMessage(getString(R.string.dob_alert_msg_grrom_valid)).setPositiveButton(
                                    getString(R.string.ok), null);
                            alertDialog.create().show();
                            etGroomeAge.setText("");
                        }
                    }
                }
            }
        });

        // bride
        tvBrideCameraClick.setOnClickListener(this);
        tvBrideGalleryClick.setOnClickListener(this);
        tvBrideChangePhoto.setOnClickListener(this);
        etBrideAge.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().isEmpty()) {
                    if (editable.toString().length() == 2) {
                        // Same rule as the groom's watcher but with 18: 17 is rejected and
                        // cleared, 18 is kept.
                        if (Integer.parseInt(editable.toString()) < 18) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MarriageCertificateGroomDetailsActivity.this);
                            alertDialog.setCancelable(false);
                            alertDialog.setMessage(getString(R.string.dob_alert_msg_bride_valid)).setPositiveButton(
                                    getString(R.string.ok), null);
                            alertDialog.create().show();
                            etBrideAge.setText("");
                        }
                    }
                }
            }
        });

        //load the data
        loadData();
    }

    /**
     * Refills the form from the shared details object, so input and photos entered earlier come
     * back when this screen reopens. With no details object the form starts empty. The age
     * watchers are already attached when this runs, so a stored two-digit age under its limit
     * would raise the dialog and be cleared.
     */
    private void loadData() {
        if (MarriageCertificateOtherDetailsActivity.certificateDetails != null) {
            etGroomeName.setText(MarriageCertificateOtherDetailsActivity.certificateDetails.getGroomName());
            etGroomeAge.setText(MarriageCertificateOtherDetailsActivity.certificateDetails.getGroomAge());

            // A photo is restored only when a path is stored. The restored state matches the one
            // the capture path leaves: the camera/gallery row is hidden and the change link is
            // shown.
            if (MarriageCertificateOtherDetailsActivity.certificateDetails.getGroomImagePath() != null) {
                bitmap1 = BitmapUtils.decodeFile(MarriageCertificateOtherDetailsActivity.certificateDetails.getGroomImagePath(), 800);
                ivGroomeAttchmentPhoto.setImageBitmap(bitmap1);
                issueImagePath1 = MarriageCertificateOtherDetailsActivity.certificateDetails.getGroomImagePath();
                llGroomePhotoAttchment.setVisibility(View.GONE);
                tvGroomeChangePhoto.setVisibility(View.VISIBLE);
            }
            etBrideName.setText(MarriageCertificateOtherDetailsActivity.certificateDetails.getBrideName());
            etBrideAge.setText(MarriageCertificateOtherDetailsActivity.certificateDetails.getBrideAge());

            if (MarriageCertificateOtherDetailsActivity.certificateDetails.getBrideImagePath() != null) {
                bitmap2 = BitmapUtils.decodeFile(MarriageCertificateOtherDetailsActivity.certificateDetails.getBrideImagePath(), 800);
                ivBrideAttchmentPhoto.setImageBitmap(bitmap2);
                issueImagePath2 = MarriageCertificateOtherDetailsActivity.certificateDetails.getBrideImagePath();
                llBridePhotoAttchment.setVisibility(View.GONE);
                tvBrideChangePhoto.setVisibility(View.VISIBLE);
            }
            cbDeclaration.setChecked(MarriageCertificateOtherDetailsActivity.certificateDetails.isDeclaration());
        }
    }

    @Override
    public void onClick(View view) {
        // Each case sets the slot before calling the shared helper, because openCamera,
        // openGallery, clearPhoto and onActivityResult read isBridePhoto instead of taking a
        // parameter.
        switch (view.getId()) {
            case R.id.tvAttachmentCameraClick: {
                isBridePhoto = false;
                openCamera();
            }
            break;
            case R.id.tvAttachmentCameraClick1: {
                isBridePhoto = true;
                openCamera();
            }
            break;
            case R.id.tvAttchmnentGalleryClick: {
                isBridePhoto = false;
                openGallery();
            }
            break;
            case R.id.tvAttchmnentGalleryClick1: {
                isBridePhoto = true;
                openGallery();
            }
            break;
            case R.id.tvChangePhoto: {
                isBridePhoto = false;
                clearPhoto();
            }
            break;
            case R.id.tvChangePhoto1: {
                isBridePhoto = true;
                clearPhoto();
            }
            break;
        }
    }


    /*
     * opening camera
     */
    public void openCamera() {
        // If any permission is missing, the request is sent and this tap does nothing more.
        // onRequestPermissionsResult does not relaunch the camera, so the camera opens only on a
        // later tap once all four permissions are granted.
        if (requestMissingPermissions())
            return;

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Both files are reset so that a file left from an earlier capture is never read for the
        // other slot.
        issueCameraFile1 = null;
        issueCameraFile2 = null;
        if (isBridePhoto) {
            try {
                issueCameraFile2 = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (issueCameraFile2 != null) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, issueCameraFile2.getName());
                // Inserts a MediaStore row with the file name as its title. The orientation is 90
                // when the manufacturer string equals "samsung" ignoring case, and 0 otherwise.
                // The Uri the insert returns is not kept.
                values.put(MediaStore.Images.ImageColumns.ORIENTATION, Build.MANUFACTURER.equalsIgnoreCase("samsung") ? 90 : 0);
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // From API 21 the file is shared through a FileProvider whose authority is the
                // package name plus ".provider", which needs a matching provider entry in the
                // manifest. Older releases pass a plain file Uri.
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    Uri photoURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", issueCameraFile2);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                } else {
                    Uri photoURI = Uri.fromFile(issueCameraFile2);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                }
                // If createImageFile threw, the file stays null, no camera opens, and only a stack
                // trace is printed.
                startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
            }
        } else {
            try {
                issueCameraFile1 = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (issueCameraFile1 != null) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, issueCameraFile1.getName());
                values.put(MediaStore.Images.ImageColumns.ORIENTATION, Build.MANUFACTURER.equalsIgnoreCase("samsung") ? 90 : 0);
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    Uri photoURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", issueCameraFile1);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                } else {
                    Uri photoURI = Uri.fromFile(issueCameraFile1);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                }
                startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
            }
        }
    }

    // result of the camera, storage and location permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
                alertDialog.setCancelable(false);
                int i = 0;
                String error = "";

                // i walks grantResults in step with permissions. The loop stops at the first
                // denied permission among the four checked, so only one message is shown. If
                // storage and camera are both denied, the storage message wins because storage was
                // requested before camera.
                for (String permission : permissions) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (android.Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                            error = getString(R.string.msg_dialog_no_location_permission);
                            break;
                        } else if (android.Manifest.permission.CAMERA.equals(permission)) {
                            error = getString(R.string.msg_dialog_no_camera_permission);
                            break;
                        } else if (android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                            error = getString(R.string.msg_dialog_no_storage_permission);
                            break;
                        } else if (android.Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                            error = getString(R.string.msg_dialog_no_storage_permission);
                            break;
                        }
                    }
                    i++;
                }
                // When every permission was granted, no dialog appears. Otherwise OK opens this
                // app's system settings page so the user can grant the permission there.
                if (!error.equals("")) {
                    alertDialog.setMessage(error).setPositiveButton(
                            getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent();
                                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    i.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivityForResult(i, SETTINGS_REQUEST_CODE);
                                }
                            }
                    );
                    alertDialog.create().show();
                }
                break;
        }
    }

    /**
     * Returns true when it had to ask, and openCamera takes that as a signal to stop. The request
     * is asynchronous, and its answer arrives in onRequestPermissionsResult.
     */
    public boolean requestMissingPermissions() {
        List<String> permissions = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }

        if (permissions.size() == 0) {
            return false;
        } else {
            ActivityCompat.requestPermissions(this,
                    permissions.toArray(new String[permissions.size()]),
                    PERMISSION_REQUEST_CODE
            );

            return true;
        }
    }

    /*
     * opening gallery
     */
    public void openGallery() {
        // The gallery needs no permission check here. The picked image comes back as a Uri in
        // data.getData().
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }

    /*
     * creating file
     */
    private File createImageFile() throws IOException {
        // The name is "JPEG_" plus the local time as yyyyMMdd_HHmmss plus "_". createTempFile then
        // adds a unique suffix and ".jpg", so two captures in the same second still get separate
        // files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Uses the shared public Pictures folder and creates it when absent. The result of mkdirs
        // is ignored, so a failure there shows up as the IOException from createTempFile.
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );
        return image;
    }

    /*
     * getting photo from gallery and camera
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as a cancelled camera or picker, match neither branch
        // and change nothing.
        if (resultCode == RESULT_OK && requestCode == CAMERA_REQUEST_CODE) {

            // For the camera, the image is read from the file prepared in openCamera rather than
            // from the returned intent, because EXTRA_OUTPUT made the camera write into that file.
            File issueImageFile = isBridePhoto ? issueCameraFile2 : issueCameraFile1;
            Bitmap bitmap = isBridePhoto ? bitmap2 : bitmap1;
            String issueImagePath = isBridePhoto ? issueImagePath2 : issueImagePath1;
            ImageView ivAttchmentPhoto = isBridePhoto ? ivBrideAttchmentPhoto : ivGroomeAttchmentPhoto;
            LinearLayout llCameraGallery = isBridePhoto ? llBridePhotoAttchment : llGroomePhotoAttchment;
            TextView tvChangePhoto = isBridePhoto ? tvBrideChangePhoto : tvGroomeChangePhoto;
            processCapturedImage(issueImageFile, bitmap, issueImagePath, ivAttchmentPhoto, llCameraGallery, tvChangePhoto);
        } else if (resultCode == RESULT_OK && requestCode == GALLERY_REQUEST_CODE) {
            // The content Uri is decoded directly. It is turned into a file path only so that the
            // EXIF orientation can be read.
            Uri selectedImageUri = data.getData();
            Bitmap bitmap = isBridePhoto ? bitmap2 : bitmap1;
            String issueImagePath = isBridePhoto ? issueImagePath2 : issueImagePath1;
            ImageView ivAttchmentPhoto = isBridePhoto ? ivBrideAttchmentPhoto : ivGroomeAttchmentPhoto;
            LinearLayout llCameraGallery = isBridePhoto ? llBridePhotoAttchment : llGroomePhotoAttchment;
            TextView tvChangePhoto = isBridePhoto ? tvBrideChangePhoto : tvGroomeChangePhoto;
            processPickedImage(selectedImageUri, bitmap, issueImagePath, ivAttchmentPhoto, llCameraGallery, tvChangePhoto);
        }
    }


    private void processPickedImage(final Uri uri, Bitmap bitmap, String issueImagePath, ImageView
            ivAttchmentPhoto, LinearLayout llCameraGallery, TextView tvChangePhoto) {
        try {
            // The bitmap parameter only serves as a local variable here, and the fields bitmap1
            // and bitmap2 are not updated by this method.
            bitmap = BitmapUtils.decodeUri(getContentResolver(), uri, 800);
            String realPath;
            // A missing path or unreadable EXIF is caught by this inner block, so the photo is
            // still shown and saved, just without rotation.
            try {
                realPath = getRealPathFromUri(this, uri);
                if (realPath == null)
                    throw new IOException("No file path for " + uri);
                ExifInterface exif = new ExifInterface(realPath);
                // A missing tag defaults to 1, normal orientation, which matches no branch and
                // keeps the bitmap as decoded. Only the 90, 180 and 270 tags lead to a rotation by
                // that many degrees.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                Logger.debug("orientation " + orientation);
                Matrix matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    Logger.debug("orientation ORIENTATION_ROTATE_180 " + orientation);
                    matrix.postRotate(180);
                    // createBitmap with filtering on builds a new rotated copy of the whole
                    // source. For 90 and 270 the width and height swap, so an 800 by 600 image
                    // becomes 600 by 800.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    Logger.debug("orientation ORIENTATION_ROTATE_90 " + orientation);
                    matrix.postRotate(90);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    Logger.debug("orientation ORIENTATION_ROTATE_90 " + orientation);
                    matrix.postRotate(270);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            ivAttchmentPhoto.setImageBitmap(bitmap);
            final Bitmap finalBitmap = bitmap;
            final boolean bridePhoto = isBridePhoto;
            // AsyncTask.execute queues the save on the serial executor, so saves run one at a time
            // in the order they were started. The path field is set only when saveBitmap returns.
            // Until then, a slot that had no path still fails the photo check in validateInput. If
            // saveBitmap throws, the field keeps its previous value.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Log.d("Image Thread Run Time", "" + new Date());
                    ImageSaver ims = new ImageSaver(MarriageCertificateGroomDetailsActivity.this);
                    try {
                        if (bridePhoto) {
                            issueImagePath2 = ims.saveBitmap(finalBitmap);
                        } else {
                            issueImagePath1 = ims.saveBitmap(finalBitmap);
                        }
                    } catch (IOException e) {
                        Logger.error(e.getMessage());
                    }
                    Log.d("Image Thread Close Time", "" + new Date());
                }
            });
            // The slot switches to its change-photo state right away, before the background save
            // has finished.
            llCameraGallery.setVisibility(View.GONE);
            tvChangePhoto.setVisibility(View.VISIBLE);

        } catch (NullPointerException e) {
            // A NullPointerException above, for example from a null cursor in getRealPathFromUri,
            // ends in a generic error alert, and the slot's row and link stay as they were.
            e.printStackTrace();
            DialogUtils.showAlert(getString(R.string.error_unknown), getString(R.string.ok), null, MarriageCertificateGroomDetailsActivity.this);
        }
    }

    /**
     * The camera path knows the file directly, so no MediaStore lookup is needed. A null file
     * means no capture was prepared, so the method only logs and returns.
     */
    private void processCapturedImage(File issueImageFile, Bitmap bitmap, String
            issueImagePath, ImageView ivAttchmentPhoto, LinearLayout llCameraGallery, TextView
                                              tvChangePhoto) {
        if (issueImageFile == null) {
            Logger.debug("issueImagePath " + issueImageFile);
            return;
        }
        String realPath = issueImageFile.getAbsolutePath();
        // Decodes from the file the camera wrote. The EXIF tag is then read from the same path.
        bitmap = BitmapUtils.decodeFile(issueImageFile.getAbsolutePath(), 800);

        try {
            ExifInterface exif = new ExifInterface(realPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            Logger.debug("orientation " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                Logger.debug("orientation ORIENTATION_ROTATE_180 " + orientation);
                matrix.postRotate(180);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                Logger.debug("orientation ORIENTATION_ROTATE_90 " + orientation);
                matrix.postRotate(90);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                Logger.debug("orientation ORIENTATION_ROTATE_90 " + orientation);
                matrix.postRotate(270);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        ivAttchmentPhoto.setImageBitmap(bitmap);
        final Bitmap finalBitmap = bitmap;
        // The save runs off the UI thread. The slot is the one the photo was taken for, even if
        // the other photo is tapped before the save runs.
        final boolean bridePhoto = isBridePhoto;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Log.d("Image Thread Run Time", "" + new Date());
                ImageSaver ims = new ImageSaver(MarriageCertificateGroomDetailsActivity.this);
                try {
                    if (bridePhoto) {
                        issueImagePath2 = ims.saveBitmap(finalBitmap);
                    } else {
                        issueImagePath1 = ims.saveBitmap(finalBitmap);
                    }
                } catch (IOException e) {
                    Logger.error(e.getMessage());
                }
                Log.d("Image Thread Close Time", "" + new Date());
            }
        });
        llCameraGallery.setVisibility(View.GONE);
        tvChangePhoto.setVisibility(View.VISIBLE);
    }

    /**
     * Queries only the DATA column and returns what the first row holds, which may be null. A null
     * cursor throws a NullPointerException to the caller. Otherwise the finally block closes the
     * cursor on every path, including when getColumnIndexOrThrow fails.
     */
    public String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj,
                    null, null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The boolean from moveToFirst is ignored. On an empty result, getString is called
            // without a valid row.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // toolbar menu item
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back button, so form values not yet saved into
            // the shared details are dropped.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return (super.onOptionsItemSelected(item));
    }

    public void onDatePickerClick(View view) {
        // The first opening starts at today. After that, cal holds the last pick and the dialog
        // starts from it.
        if (cal == null)
            cal = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(MarriageCertificateGroomDetailsActivity.this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Age is the difference in years only; month and day are ignored. A birth year 20
                // below selectedMarriageYear gives 20 and a toast, even if the birthday falls
                // later in that year. A difference of 21 or more fills the age field.
                int age = MarriageCertificateOtherDetailsActivity.selectedMarriageYear - year;
                if (age < 21) {
                    Toast.makeText(MarriageCertificateGroomDetailsActivity.this, getResources().getString(R.string.dob_alert_msg_grrom_valid),
                            Toast.LENGTH_LONG).show();
                } else {
                    displayDateFormat.format(cal.getTime());
                    // Stores the picked date as yyyy-MM-dd, which saveGroomData later sends as the
                    // groom's date of birth.
                    marriageDateStr = isoDateFormat.format(cal.getTime());
                    // Setting this text fires the groom age watcher, which accepts it because this
                    // branch only runs for ages of 21 or more.
                    etGroomeAge.setText(age + "");
                }
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        // The dialog has already taken its start date, so cal is replaced with the current time to
        // cap the picker one second before now, which blocks future dates. The listener later
        // writes the pick into this new instance.
        cal = Calendar.getInstance();
        datePickerDialog.getDatePicker().setMaxDate(cal.getTimeInMillis() - 1000);
        datePickerDialog.show();
    }

    // clear photos
    public void clearPhoto() {

        // Resets only the slot chosen by onClick. Both the path and the preview are nulled, so
        // validateInput fails the photo check until a new image is saved.
        if (isBridePhoto) {
            bitmap2 = null;
            issueImagePath2 = null;
            ivBrideAttchmentPhoto.setImageResource(R.drawable.img_placeholder4);
            llBridePhotoAttchment.setVisibility(View.VISIBLE);
            tvBrideChangePhoto.setVisibility(View.GONE);
        } else {
            bitmap1 = null;
            issueImagePath1 = null;
            ivGroomeAttchmentPhoto.setImageResource(R.drawable.img_placeholder4);
            llGroomePhotoAttchment.setVisibility(View.VISIBLE);
            tvGroomeChangePhoto.setVisibility(View.GONE);
        }

    }

    //on next click
    public void onNextClick(View view) {
        // An empty string means every check passed. Otherwise only the first failing message is
        // shown, and nothing is stored.
        String errorString = validateInput();
        if (!errorString.isEmpty()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(errorString).setPositiveButton(
                    getString(R.string.ok), null);
            alertDialog.create().show();
        } else {
            saveGroomData();
        }
    }

    /**
     * Writes into the shared static details object, which must already exist here. loadData allows
     * it to be null, but this method dereferences it without a check.
     */
    private void saveGroomData() {
        MarriageCertificateOtherDetailsActivity.certificateDetails.setGroomName(etGroomeName.getText().toString().trim());
        MarriageCertificateOtherDetailsActivity.certificateDetails.setGroomAge(etGroomeAge.getText().toString().trim());
        MarriageCertificateOtherDetailsActivity.certificateDetails.setGroomDOB(marriageDateStr);
        MarriageCertificateOtherDetailsActivity.certificateDetails.setGroomImagePath(issueImagePath1);
        MarriageCertificateOtherDetailsActivity.certificateDetails.setBrideName(etBrideName.getText().toString().trim());
        MarriageCertificateOtherDetailsActivity.certificateDetails.setBrideAge(etBrideAge.getText().toString().trim());
        MarriageCertificateOtherDetailsActivity.certificateDetails.setBrideImagePath(issueImagePath2);
        // Only ever sets true. validateInput has already required the box to be checked before
        // this point.
        if (cbDeclaration.isChecked()) {
            MarriageCertificateOtherDetailsActivity.certificateDetails.setDeclaration(true);
        }
        submitApplication();
    }

    //input validation
    private String validateInput() {
        // Checks run in order, groom fields first and then the bride's, and the first failure is
        // returned. Each age is parsed only after its emptiness check. The 21 and 18 limits also
        // catch values the watchers skip: "017" has three characters, bypasses the watcher, parses
        // to 17 and is rejected here.
        if (android.text.TextUtils.isEmpty(etGroomeName.getText().toString().trim()))
            return getString(R.string.groom_name_alert);
        else if (android.text.TextUtils.isEmpty(etGroomeAge.getText().toString().trim()))
            return getString(R.string.groom_age_alert_msg);
        else if (Integer.parseInt(etGroomeAge.getText().toString().trim()) < 21)
            return getString(R.string.dob_alert_msg_grrom_valid);
        else if (issueImagePath1 == null)
            return getString(R.string.photo_alert);
        else if (android.text.TextUtils.isEmpty(etBrideName.getText().toString().trim()))
            return getString(R.string.bride_name_alert);
        else if (android.text.TextUtils.isEmpty(etBrideAge.getText().toString().trim()))
            return getString(R.string.bride_age_alert_msg);
        else if (Integer.parseInt(etBrideAge.getText().toString().trim()) < 18)
            return getString(R.string.dob_alert_msg_bride_valid);
        else if (issueImagePath2 == null)
            return getString(R.string.photo_alert);
        else if (!cbDeclaration.isChecked())
            return getString(R.string.declaration_alert);
        else
            return "";
    }

    // TASK ----------------------------------------------------------------------------------------
    private void submitApplication() {
        // A cancelled task shows nothing. Otherwise the response message is shown, and after a
        // success pressing OK ends the whole flow; after a failure the form stays as it was.
        mSubmitDataTask = new SubmitDataTask(this, getString(R.string.submitting_data_msg), new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean resultOK, boolean cancelled) {
                if (cancelled)
                    return;
                // A null response shows the generic unknown-error text instead of a server
                // message.
                SubmitResponse submitResponse = mSubmitDataTask.getResponse();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MarriageCertificateGroomDetailsActivity.this);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(submitResponse != null ? submitResponse.getMessage() : getString(R.string.error_unknown))
                        .setPositiveButton(getString(R.string.ok), !resultOK ? null : new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Nulling the shared details means a later application starts with
                                // an empty form. The other activity is closed through its static
                                // instance, when that is set, before this one finishes.
                                MarriageCertificateOtherDetailsActivity.certificateDetails = null;
                                if (MarriageCertificateOtherDetailsActivity.instance != null) {
                                    MarriageCertificateOtherDetailsActivity.instance.finish();
                                }
                                finish();
                            }
                        });
                alertDialog.create().show();
            }
        }, true);
        // The details must be attached before execution starts, because the task reads them while
        // it runs.
        mSubmitDataTask.setCertificateDetails(MarriageCertificateOtherDetailsActivity.certificateDetails);
        // THREAD_POOL_EXECUTOR lets the submission start without waiting behind saves queued by
        // AsyncTask.execute on the serial executor.
        mSubmitDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
