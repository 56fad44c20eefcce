/*
 * Runs a birth registration form where the user enters the child's and parents' details, picks a
 * birth date and gender, and adds two photos, an attachment sent as the Aadhaar image and a
 * discharge card, each from the camera or the gallery. A button click sets attachmentSelected to
 * choose the slot; onActivityResult then decodes the returned image, rotates it by its EXIF
 * orientation, shows it and has ImageSaver encode it on a background thread into attachmentEncoded
 * or dischargeEncoded. onSubmitClick runs validateForm, then copies every field into a
 * SubmitDataTask3 and shows the response message in a dialog.
 */
package com.obmeno.citizen.activity;

import android.Manifest;
import android.app.AlertDialog;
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
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obmeno.citizen.model.SubmitResponse;
import com.obmeno.citizen.task.SubmitDataTask3;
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
 * One instance handles clicks for all seven views registered in initViews as well as check changes
 * in the gender group.
 */
public class BirthRegistrationApplyActivity extends AppCompatActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Its text being non-empty is what validateForm checks; the value actually sent is dobIsoDate.
     */
    private TextView dobView;
    private RadioButton genderButton;
    private EditText childNameField, childNameHindiField, fatherNameField, motherNameField, hospitalNameField, addressField;
    /**
     * Latest decoded and rotated image per slot, shown in the preview and read by the background
     * save; resetPhoto nulls the slot it clears.
     */
    private Bitmap attachmentBitmap, dischargeBitmap;
    private RadioGroup genderGroup;
    private TextView attachmentCameraButton, attachmentGalleryButton, dischargeCameraButton, dischargeGalleryButton,
            changePhotoButton, removeDischargePhotoButton;
    private TextView titleView;
    /**
     * Set by openCamera before the camera is launched and read back in onActivityResult, where the
     * camera has written the picture into it.
     */
    private File imageFile;
    /**
     * Path the EXIF orientation is read from; shared by both slots, so it holds the last image
     * read, from the camera or the gallery.
     */
    private String attachmentPath;
    /**
     * The request codes let onRequestPermissionsResult and onActivityResult tell their callbacks
     * apart.
     */
    private final int permissionRequestCode = 101;
    private final int cameraRequestCode = 195;
    private final int settingsRequestCode = 112;
    /**
     * attachmentSelected alone decides which slot a returning image fills: true for the
     * attachment, false for the discharge card.
     */
    private boolean attachmentSelected = false, dischargeSelected = false;
    private final int galleryRequestCode = 194;
    private LinearLayout attachmentLayout, dischargeLayout;
    private SubmitDataTask3 submitTask;
    private ImageView attachmentImageView, dischargeImageView;
    /**
     * The encoded strings stay null until the background save for their slot finishes; dobIsoDate
     * stays null until a date is picked.
     */
    private String attachmentEncoded, dischargeEncoded, dobIsoDate;
    /**
     * Created on first use of the date picker and kept, so it carries the picked date and the
     * picker's bounds between openings.
     */
    private Calendar calendar;
    /**
     * Null until a gender button is checked, which is how validateForm detects a missing gender.
     */
    private String[] genderParts = null;
    /**
     * Locale.US keeps month abbreviations and digits the same whatever the device language is.
     */
    private DateFormat dobDisplayFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    private DateFormat dobApiFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * changeAttachmentRequested alone decides which slot resetPhoto clears; onClick sets the pair
     * together.
     */
    private boolean removeDischargeRequested = false, changeAttachmentRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views can only be looked up after setContentView has inflated the layout, which is why
        // initViews runs last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birth_registration_apply);
        initViews();
    }

    /**
     * Suppresses the null warning on getSupportActionBar, which returns the toolbar's bar because
     * setSupportActionBar has just installed it.
     */
    @SuppressWarnings("ConstantConditions")
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden so that titleView, a TextView inside the toolbar layout,
        // shows the title instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The up arrow enabled here is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = (TextView) toolbar.findViewById(R.id.tvActionBarTitle);
        attachmentImageView = (ImageView) findViewById(R.id.ivAttchmentPhoto);
        dischargeImageView = (ImageView) findViewById(R.id.ivDischargeCardPhoto);
        attachmentCameraButton = (TextView) findViewById(R.id.tvAttachmentCameraClick);
        attachmentGalleryButton = (TextView) findViewById(R.id.tvAttchmnentGalleryClick);
        dischargeCameraButton = (TextView) findViewById(R.id.tvDischargeCameraClick);
        dischargeGalleryButton = (TextView) findViewById(R.id.tvDischargeGalleryClick);
        changePhotoButton = (TextView) findViewById(R.id.tvChangePhoto);
        attachmentLayout = (LinearLayout) findViewById(R.id.llCameraGallery);
        dischargeLayout = (LinearLayout) findViewById(R.id.llCameraGallery1);
        removeDischargePhotoButton = (TextView) findViewById(R.id.tvDischargeCardRemovePhoto);
        childNameField = (EditText) findViewById(R.id.etChildName);
        childNameHindiField = (EditText) findViewById(R.id.etChildNameHindi);
        dobView = (TextView) findViewById(R.id.etDob);
        fatherNameField = (EditText) findViewById(R.id.etFatherName);
        motherNameField = (EditText) findViewById(R.id.etMotherName);
        hospitalNameField = (EditText) findViewById(R.id.etHospitalName);
        addressField = (EditText) findViewById(R.id.etAddress);
        genderGroup = (RadioGroup) findViewById(R.id.rgGender);
        // Every click target routes to onClick, which tells them apart by view id.
        attachmentCameraButton.setOnClickListener(this);
        attachmentGalleryButton.setOnClickListener(this);
        dischargeCameraButton.setOnClickListener(this);
        dischargeGalleryButton.setOnClickListener(this);
        changePhotoButton.setOnClickListener(this);
        removeDischargePhotoButton.setOnClickListener(this);
        genderGroup.setOnCheckedChangeListener(this);
        dobView.setOnClickListener(this);

        titleView.setText(getString(R.string.title));
    }

    /**
     * Launches the camera app so that it writes its picture into a new file in the public Pictures
     * directory, kept in imageFile for onActivityResult. If any permission is still missing,
     * checkPermissions starts a request and this returns without opening the camera, so the user
     * has to tap again after granting.
     */
    public void openCamera() {

        if (checkPermissions())
            return;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Cleared first so that a failed createImageFile leaves null and the camera is not
        // launched at all.
        imageFile = null;
        try {
            imageFile = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (imageFile != null) {
            // The Uri returned by insert is not kept; the camera writes to imageFile through
            // EXTRA_OUTPUT below.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, imageFile.getName());
            values.put(MediaStore.Images.Media.ORIENTATION, android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung") ? 90 : 0);
            getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // From Lollipop on, the file is shared through a FileProvider content Uri whose
            // authority is the package name plus .provider, which has to match a provider declared
            // with that authority; older versions pass a plain file Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri imageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", imageFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            } else
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            // The result arrives in onActivityResult under cameraRequestCode.
            startActivityForResult(intent, cameraRequestCode);
        }
    }

    /**
     * Handles only the request made by checkPermissions. The loop stops at the first denied
     * permission among location, camera and the two storage ones, so the message names one
     * permission even when several were refused. For example, if write storage, read storage and
     * camera were requested in that order and all denied, the storage message is shown. When
     * everything was granted nothing happens here, and the camera is not reopened.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        if (requestCode == permissionRequestCode) {
            String message = "";

            for (int i = 0, len = permissions.length; i < len; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    boolean showRationale = false;

                    if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                        message = getString(R.string.msg_dialog_no_location_permission);
                        showRationale = true;
                    } else if (Manifest.permission.CAMERA.equals(permission)) {
                        message = getString(R.string.msg_dialog_no_camera_permission);
                        showRationale = true;
                    } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        message = getString(R.string.msg_dialog_no_storage_permission);
                        showRationale = true;
                    } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                        message = getString(R.string.msg_dialog_no_storage_permission);
                        showRationale = true;
                    }

                    if (showRationale) {
                        break;
                    }
                }
            }

            // An empty message means none of the listed permissions was denied. The dialog cannot
            // be cancelled, so OK, which opens this app's system settings page, is the only way
            // out.
            if (!message.equals("")) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage(message)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // settingsRequestCode matches neither branch of onActivityResult,
                                // so returning from settings changes nothing on the form.
                                startActivityForResult(intent, settingsRequestCode);
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Returns true when a permission request was started, meaning the caller should stop; false
     * means all four are already granted. Only the missing permissions are requested, in the order
     * location, write storage, read storage, camera, and onRequestPermissionsResult walks them in
     * that same order.
     */
    public boolean checkPermissions() {
        List<String> permissionsNeeded = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
            permissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
            permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED)
            permissionsNeeded.add(Manifest.permission.CAMERA);

        if (permissionsNeeded.size() == 0)
            return false;

        ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), permissionRequestCode);

        return true;
    }

    /**
     * The chosen item's Uri comes back as data.getData() under galleryRequestCode.
     */
    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, galleryRequestCode);
    }

    //    Creates a temporary JPEG file in the public Pictures directory
    private File createImageFile() throws IOException {
        // createTempFile adds a unique number between this prefix and the .jpg suffix, so two
        // pictures taken within the same second still get separate files.
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        File imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs creates the Pictures directory and any missing parents; createTempFile throws
        // IOException if the directory does not exist.
        if (!imagePath.exists())
            imagePath.mkdirs();

        return File.createTempFile(imageFileName, ".jpg", imagePath);
    }

    /**
     * Cancelled results and any other request code fall through both branches and change nothing.
     * Each branch fills the slot chosen by attachmentSelected when the image returns, so that flag
     * must not change between launching the camera or picker and receiving the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == cameraRequestCode) {

            // imageFile is set only in openCamera; when it is null there is no file to read, so
            // the result is dropped.
            if (imageFile == null) {
                Logger.log("issueImagePath " + null);
                return;
            }

            // The EXIF read below uses this path, so the rotation matches the file the camera just
            // wrote.
            attachmentPath = imageFile.getAbsolutePath();
            if (attachmentSelected)
                attachmentBitmap = BitmapUtils.decodeFile(imageFile.getAbsolutePath(), 800);
            else
                dischargeBitmap = BitmapUtils.decodeFile(imageFile.getAbsolutePath(), 800);

            try {
                // If reading EXIF throws, the catch below keeps the bitmap as decoded, without
                // rotation.
                ExifInterface exif = new ExifInterface(attachmentPath);

//   We can set the orientation by getting the file bitmap save from extrenal sd card
//   we apply the orientation to image by different method based on the oreientaion get from Exif
                int orn = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

                Logger.log("orientation " + orn);
                // getAttributeInt returns NORMAL when the tag is missing. Only the three pure
                // rotations change the bitmap; NORMAL and the flip values leave it as it is.
                // createBitmap with the matrix returns a new rotated bitmap, and for 90 and 270
                // the width and height swap, so a 600 by 800 image becomes 800 by 600. The true
                // flag filters pixels during the transform.
                Matrix mat = new Matrix();
                if (orn == ExifInterface.ORIENTATION_ROTATE_180) {
                    Logger.log("orientation ORIENTATION_ROTATE_180 " + orn);
                    mat.postRotate(180);
                    if (attachmentSelected)
                        attachmentBitmap = Bitmap.createBitmap(attachmentBitmap, 0, 0, attachmentBitmap.getWidth(), attachmentBitmap.getHeight(), mat, true);
                    else
                        dischargeBitmap = Bitmap.createBitmap(dischargeBitmap, 0, 0, dischargeBitmap.getWidth(), dischargeBitmap.getHeight(), mat, true);
                } else if (orn == ExifInterface.ORIENTATION_ROTATE_90) {
                    Logger.log("orientation ORIENTATION_ROTATE_90 " + orn);
                    mat.postRotate(90);

                    if (attachmentSelected)
                        attachmentBitmap = Bitmap.createBitmap(attachmentBitmap, 0, 0, attachmentBitmap.getWidth(), attachmentBitmap.getHeight(), mat, true);
                    else
                        dischargeBitmap = Bitmap.createBitmap(dischargeBitmap, 0, 0, dischargeBitmap.getWidth(), dischargeBitmap.getHeight(), mat, true);
                } else if (orn == ExifInterface.ORIENTATION_ROTATE_270) {
                    Logger.log("orientation ORIENTATION_ROTATE_90 " + orn);
                    mat.postRotate(270);

                    if (attachmentSelected)
                        attachmentBitmap = Bitmap.createBitmap(attachmentBitmap, 0, 0, attachmentBitmap.getWidth(), attachmentBitmap.getHeight(), mat, true);
                    else
                        dischargeBitmap = Bitmap.createBitmap(dischargeBitmap, 0, 0, dischargeBitmap.getWidth(), dischargeBitmap.getHeight(), mat, true);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            // The preview shows the rotated bitmap, which is the same field the background save
            // encodes.
            if (attachmentSelected)
                attachmentImageView.setImageBitmap(attachmentBitmap);
            else
                dischargeImageView.setImageBitmap(dischargeBitmap);

            // Encoding runs on AsyncTask's serial executor, so saves finish in the order they were
            // queued. The runnable fills the slot that was selected when it was queued. Until the
            // save finishes, the encoded field stays null and submit reports the photo as missing.
            final boolean attachment = attachmentSelected;
            // The runnable reads the bitmap field when it runs rather than when it is queued, so
            // it encodes whatever that field holds at that moment.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Log.d("Image Thread Run Time", "" + new Date());
                    ImageSaver saver = new ImageSaver(BirthRegistrationApplyActivity.this);
                    try {
                        if (attachment)
                            attachmentEncoded = saver.saveBitmap(attachmentBitmap);
                        else
                            dischargeEncoded = saver.saveBitmap(dischargeBitmap);
                    } catch (IOException e) {
                        Logger.error(e.getMessage());
                    }
                    Log.d("Image Thread Close Time", "" + new Date());

                }
            });

            // The filled slot's camera and gallery buttons are hidden and its change or remove
            // button is shown; resetPhoto reverses this.
            if (attachmentSelected) {
                attachmentLayout.setVisibility(View.GONE);
                changePhotoButton.setVisibility(View.VISIBLE);
            } else {
                dischargeLayout.setVisibility(View.GONE);
                removeDischargePhotoButton.setVisibility(View.VISIBLE);
            }


        } else if (resultCode == RESULT_OK && requestCode == galleryRequestCode) {

            // A null data Intent throws NullPointerException here, which the outer catch turns
            // into the unknown-error dialog.
            Uri uri = data.getData();
            try {
                if (attachmentSelected)
                    attachmentBitmap = BitmapUtils.decodeUri(this.getContentResolver(), uri, 800);
                else
                    dischargeBitmap = BitmapUtils.decodeUri(this.getContentResolver(), uri, 800);

                try {
                    // The EXIF data is read from the file path behind the picked Uri, when it has
                    // one. Without a path the bitmap is kept as decoded.
                    attachmentPath = getRealPathFromUri(this, uri);
                    if (attachmentPath == null)
                        throw new IOException("No file path for " + uri);
                    ExifInterface exif = new ExifInterface(attachmentPath);

//                    We can set the orientation by getting the file bitmap save from extrenal sd card
//                    we apply the orientation to image by different method based on the oreientaion get from Exif

                    int orn = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                    Logger.log("orientation " + orn);
                    // Same rotation as in the camera branch: only 90, 180 and 270 change the
                    // bitmap.
                    Matrix mat = new Matrix();
                    if (orn == ExifInterface.ORIENTATION_ROTATE_180) {
                        Logger.log("orientation ORIENTATION_ROTATE_180 " + orn);
                        mat.postRotate(180);
                        if (attachmentSelected)
                            attachmentBitmap = Bitmap.createBitmap(attachmentBitmap, 0, 0, attachmentBitmap.getWidth(), attachmentBitmap.getHeight(), mat, true);
                        else
                            dischargeBitmap = Bitmap.createBitmap(dischargeBitmap, 0, 0, dischargeBitmap.getWidth(), dischargeBitmap.getHeight(), mat, true);

                    } else if (orn == ExifInterface.ORIENTATION_ROTATE_90) {
                        Logger.log("orientation ORIENTATION_ROTATE_90 " + orn);
                        mat.postRotate(90);

                        if (attachmentSelected)
                            attachmentBitmap = Bitmap.createBitmap(attachmentBitmap, 0, 0, attachmentBitmap.getWidth(), attachmentBitmap.getHeight(), mat, true);
                        else
                            dischargeBitmap = Bitmap.createBitmap(dischargeBitmap, 0, 0, dischargeBitmap.getWidth(), dischargeBitmap.getHeight(), mat, true);
                    } else if (orn == ExifInterface.ORIENTATION_ROTATE_270) {
                        Logger.log("orientation ORIENTATION_ROTATE_90 " + orn);
                        mat.postRotate(270);

                        if (attachmentSelected)
                            attachmentBitmap = Bitmap.createBitmap(attachmentBitmap, 0, 0, attachmentBitmap.getWidth(), attachmentBitmap.getHeight(), mat, true);
                        else
                            dischargeBitmap = Bitmap.createBitmap(dischargeBitmap, 0, 0, dischargeBitmap.getWidth(), dischargeBitmap.getHeight(), mat, true);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (attachmentSelected)
                    attachmentImageView.setImageBitmap(attachmentBitmap);
                else
                    dischargeImageView.setImageBitmap(dischargeBitmap);

                final boolean attachment = attachmentSelected;
                // ImageSaver returns the encoded string; an IOException is only logged and leaves
                // the field null, so validateForm keeps asking for this photo.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Image Thread Run Time", "" + new Date());
                        ImageSaver saver = new ImageSaver(BirthRegistrationApplyActivity.this);
                        try {
                            if (attachment)
                                attachmentEncoded = saver.saveBitmap(attachmentBitmap);
                            else
                                dischargeEncoded = saver.saveBitmap(dischargeBitmap);
                        } catch (IOException e) {
                            Logger.error(e.getMessage());
                        }
                        Log.d("Image Thread Close Time", "" + new Date());
                    }
                });

                if (attachmentSelected) {
                    attachmentLayout.setVisibility(View.GONE);
                    changePhotoButton.setVisibility(View.VISIBLE);
                } else {
                    dischargeLayout.setVisibility(View.GONE);
                    removeDischargePhotoButton.setVisibility(View.VISIBLE);
                }

            } catch (NullPointerException e) {
                // Reached when data, the Uri lookup or a rotation on a null bitmap throws; by then
                // the bitmap field may already hold the decoded image, but it is neither shown nor
                // encoded, and the slot's picker buttons stay visible.
                e.printStackTrace();
                DialogUtils.showAlert(getString(R.string.error_unknown), getString(R.string.ok), null, BirthRegistrationApplyActivity.this);
            }

        }
    }

    /**
     * Looks up a content Uri's file path by querying its MediaStore DATA column and reading the
     * first row. The cursor is closed in finally after the value has been read, so it is released
     * both on return and on an exception. If query returns null, getColumnIndexOrThrow throws
     * NullPointerException, which propagates to the caller.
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
     * The toolbar's up arrow acts like the back button; any other item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * The camera and gallery buttons set attachmentSelected before launching, because
     * onActivityResult reads only that flag to pick the slot. The change and remove buttons set
     * the reset flags the same way before calling resetPhoto.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvAttachmentCameraClick:
                attachmentSelected = true;
                dischargeSelected = false;
                openCamera();
                break;
            case R.id.tvDischargeCameraClick:
                dischargeSelected = true;
                attachmentSelected = false;
                openCamera();
                break;
            case R.id.tvAttchmnentGalleryClick:
                attachmentSelected = true;
                dischargeSelected = false;
                openGallery();
                break;
            case R.id.tvDischargeGalleryClick:
                dischargeSelected = true;
                attachmentSelected = false;
                openGallery();
                break;
            // The date field is a TextView that opens a picker instead of taking typed input.
            case R.id.etDob:
                onDatePickerClick(dobView);
                break;
            case R.id.tvChangePhoto:
                changeAttachmentRequested = true;
                removeDischargeRequested = false;
                resetPhoto();
                break;
            case R.id.tvDischargeCardRemovePhoto:
                removeDischargeRequested = true;
                changeAttachmentRequested = false;
                resetPhoto();
                break;

            default:
                break;
        }
    }

    /**
     * Opens a date picker whose range runs from the earliest date set below up to a maximum
     * computed from the clock, and on a pick stores both the display text and the API value.
     */
    public void onDatePickerClick(View view) {

        // The calendar is created once and kept, so later openings start from whatever value it
        // holds.
        if (calendar == null)
            calendar = Calendar.getInstance();

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Only year, month and day are set; the time of day stays as it was when the
                // calendar was made, and both formats drop it.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);

//                display format for the field, yyyy-MM-dd for the API
                String currentDateString = dobDisplayFormat.format(calendar.getTime());
                // dobIsoDate is what gets submitted, while dobView's text is what validateForm
                // checks, so the two are always set together here.
                dobIsoDate = dobApiFormat.format(calendar.getTime());
                dobView.setText(currentDateString);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // The same calendar is reused to compute the minimum after the dialog has already taken
        // its starting date. If the user cancels, the next opening starts at the date set here; a
        // pick overwrites these fields in onDateSet.
        calendar.set(Calendar.YEAR, 2000);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        // latest selectable date is 21 days before today
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1814400000L);
        dialog.show();
    }

    /**
     * Keeps the checked button's label split on / and onSubmitClick sends only the first part: a
     * label A/B yields A, and a label without a slash is sent whole.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // find the radiobutton by returned id
        genderButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
        genderParts = genderButton.getText().toString().split("/");
    }

    /**
     * Clears the attachment when changeAttachmentRequested is true and otherwise the discharge
     * card. Nulling the encoded string is what makes validateForm ask for that photo again; the
     * placeholder and the visible camera and gallery buttons let the user choose a new one.
     */
    public void resetPhoto() {

        if (changeAttachmentRequested) {
            attachmentEncoded = null;
            attachmentBitmap = null;
            attachmentImageView.setImageResource(R.drawable.img_placeholder4);
            attachmentLayout.setVisibility(View.VISIBLE);
            changePhotoButton.setVisibility(View.GONE);
        } else {
            dischargeEncoded = null;
            dischargeBitmap = null;
            dischargeImageView.setImageResource(R.drawable.img_placeholder4);
            dischargeLayout.setVisibility(View.VISIBLE);
            removeDischargePhotoButton.setVisibility(View.GONE);
        }

    }

    public void onSubmitClick(View view) {
        String message;
        // validateForm returns an empty string only when every check passes; otherwise its message
        // is shown and nothing is sent.
        if (!((message = validateForm()).isEmpty())) {
            android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage(message)
                    .setPositiveButton(getString(R.string.ok), null);

            android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            return;
        }

        submitTask = new SubmitDataTask3(this, getString(R.string.submitting_data_msg),
                new TaskCallbacks.ResultListener() {
                    @Override
                    public void onResult(boolean success, boolean cancelled) {

                        // A cancelled task shows nothing and leaves the form as it is.
                        if (cancelled)
                            return;

                        // The response is read back from the task field; a null response shows the
                        // generic unknown-error text instead.
                        SubmitResponse response = submitTask.getResponse();

                        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(BirthRegistrationApplyActivity.this);
                        alertDialogBuilder.setCancelable(false);
                        // After a failure OK leaves the form open as it was.
                        alertDialogBuilder.setMessage(response != null ? response.getMessage() : getString(R.string.error_unknown))
                                .setPositiveButton(getString(R.string.ok), !success ? null : new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        finish();
                                    }
                                });

                        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                }, true);

        // Text fields are trimmed just as validateForm tested them, so whitespace-only input never
        // gets this far.
        submitTask.setChildName(childNameField.getText().toString().trim());
        submitTask.setChildNameHindi(childNameHindiField.getText().toString().trim());
        // dobIsoDate is set in onDateSet together with the dobView text that validation required.
        submitTask.setDob(dobIsoDate);
        submitTask.setFatherName(fatherNameField.getText().toString().trim());
        submitTask.setMotherName(motherNameField.getText().toString().trim());
        submitTask.setHospitalName(hospitalNameField.getText().toString().trim());
        submitTask.setAddress(addressField.getText().toString().trim());
        // Both encoded images are non-null here because validateForm rejects a missing one; the
        // attachment is sent as the Aadhaar image.
        submitTask.setAadhaarImage(attachmentEncoded);
        // The certificate type is the fixed string 1 for this form.
        submitTask.setCertificateType("1");
        submitTask.setDischargeImage(dischargeEncoded);
        // genderParts is non-null once validation has passed; only its first part is sent.
        submitTask.setGender(genderParts[0]);
        // The thread pool executor lets the submission run beside the serial executor used by
        // image saves; the empty array is the task's argument list.
        submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Checks fields in a fixed order and returns the first failure's message, or an empty string
     * when all pass. For example, with a date chosen but no gender, the gender message is returned
     * even if every name is blank. Failing text fields get focus so the user lands on them; the
     * date, gender and photos do not.
     */
    private String validateForm() {

        String message = "";
        if (TextUtils.isEmpty(dobView.getText().toString().trim())) {
            message = getString(R.string.dob_alert_msg);
        } else if (genderParts == null) {
            message = getString(R.string.gender_alert_msg);
        } else if (TextUtils.isEmpty(childNameField.getText().toString().trim()) || TextUtils.isEmpty(childNameHindiField.getText().toString().trim())) {
            message = getString(R.string.childName_alert_msg);
            childNameField.requestFocus();
        } else if (TextUtils.isEmpty(fatherNameField.getText().toString().trim())) {
            message = getString(R.string.fatherName_alert_msg);
            fatherNameField.requestFocus();
        } else if (TextUtils.isEmpty(motherNameField.getText().toString().trim())) {
            message = getString(R.string.motherName_alert_msg);
            motherNameField.requestFocus();
        } else if (TextUtils.isEmpty(hospitalNameField.getText().toString().trim())) {
            message = getString(R.string.hospital_alert_msg);
            hospitalNameField.requestFocus();
        } else if (TextUtils.isEmpty(addressField.getText().toString().trim())) {
            message = getString(R.string.address_alert_msg);
            addressField.requestFocus();
        } else if (attachmentEncoded == null) {
            message = getString(R.string.adhar_alert_msg);
        } else if (dischargeEncoded == null) {
            message = getString(R.string.discharge_alert_msg);
        }


        return message;
    }

}
