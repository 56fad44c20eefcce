/*
 * Collects a death-certificate application and sends it through SubmitDataTask3. The form holds
 * the deceased's name, father's name, gender, date and place of death, cremation place, home
 * address, and two photos. Each photo slot (attachment and discharge) can come from the camera or
 * the gallery. onClick records which slot is active, and onActivityResult decodes the image,
 * rotates it by its EXIF orientation and shows it. It then saves a copy on a background thread,
 * whose path becomes attachmentPath or dischargePath. validateForm checks the fields in a fixed
 * order, and onSubmitClick builds and runs the task only when that check returns an empty message.
 */
package com.obmeno.citizen.activity;

import android.Manifest;
import android.app.Activity;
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
 * Registers itself as the click listener for every tappable view and as the gender group's change
 * listener in initViews.
 */
public class DeathCertificateApply extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private EditText deceasedNameField;
    private TextView deathDateView;
    private EditText deathPlaceField;
    private EditText cremationPlaceField;
    private EditText homeAddressField;
    private ImageView attachmentImageView;
    private ImageView dischargeImageView;
    private LinearLayout attachmentLayout;
    private LinearLayout dischargeLayout;
    private TextView attachmentCameraView;
    private TextView attachmentGalleryView;
    private TextView dischargeCameraView;
    private TextView dischargeGalleryView;
    private TextView changePhotoView;
    private TextView removeDischargePhotoView;
    private Calendar calendar;
    private SubmitDataTask3 submitTask;
    private TextView titleView;
    /**
     * Request codes that route results: the permission batch, the gallery pick, the camera capture
     * and the app-settings screen opened after a denial.
     */
    private final int PERMISSION_REQUEST_CODE = 101;
    private final int PICK_IMAGE_REQUEST_CODE = 194;
    private final int CAPTURE_IMAGE_REQUEST_CODE = 195;
    private final int SETTINGS_REQUEST_CODE = 112;
    /**
     * Selects the photo slot that the next camera or gallery result fills; onActivityResult treats
     * false as the discharge slot.
     */
    private boolean isAttachmentSelected = false;
    private boolean isDischargeSelected = false;
    /**
     * Target file handed to the camera app; onActivityResult reads it back when the capture
     * returns.
     */
    private File imageFile;
    /**
     * Path of the source image, used only to read its EXIF orientation.
     */
    private String imagePath;
    /**
     * Paths of the saved copies sent on submit; null means that photo is missing, whether it was
     * never chosen, is still saving or was removed.
     */
    private String attachmentPath;
    private String dischargePath;
    private EditText fatherNameField;
    private RadioGroup genderGroup;
    private RadioButton selectedGender;
    /**
     * Two renderings of the same death date: display text for the view and yyyy-MM-dd text for the
     * API, which formattedDate holds and which stays null until a date is set.
     */
    private DateFormat displayDateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    private DateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private String formattedDate;
    /**
     * Decoded and rotated images shown in the slots and handed to ImageSaver.
     */
    private Bitmap attachmentBitmap;
    private Bitmap dischargeBitmap;
    /**
     * Selects the slot resetPhoto clears; only attachmentReset is read, and false there means the
     * discharge slot.
     */
    private boolean dischargeReset = false;
    private boolean attachmentReset = false;
    /**
     * The checked gender label split on "/", null until a gender is chosen; submit sends the first
     * part.
     */
    private String[] genderParts = null;

    /**
     * Builds the form once the layout is set; initViews must run after setContentView so the view
     * lookups find their targets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_death_certificate_apply);
        initViews();
    }

    /**
     * Binds views and wires listeners; the toolbar's built-in title is hidden so the custom
     * tvActionBarTitle text shows in its place.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = (TextView) toolbar.findViewById(R.id.tvActionBarTitle);
        attachmentImageView = (ImageView) findViewById(R.id.ivAttchmentPhoto);
        dischargeImageView = (ImageView) findViewById(R.id.ivDischargeCardPhoto);
        attachmentCameraView = (TextView) findViewById(R.id.tvAttachmentCameraClick);
        attachmentGalleryView = (TextView) findViewById(R.id.tvAttchmnentGalleryClick);
        dischargeCameraView = (TextView) findViewById(R.id.tvDischargeCameraClick);
        dischargeGalleryView = (TextView) findViewById(R.id.tvDischargeGalleryClick);
        changePhotoView = (TextView) findViewById(R.id.tvChangePhoto);
        attachmentLayout = (LinearLayout) findViewById(R.id.llCameraGallery);
        dischargeLayout = (LinearLayout) findViewById(R.id.llCameraGallery1);
        removeDischargePhotoView = (TextView) findViewById(R.id.tvDischargeCardRemovePhoto);
        genderGroup = (RadioGroup) findViewById(R.id.rgGender);
        deathDateView = (TextView) findViewById(R.id.etDeath);
        deceasedNameField = (EditText) findViewById(R.id.etDeceasedName);
        fatherNameField = (EditText) findViewById(R.id.etDeceasedFatherName);
        deathPlaceField = (EditText) findViewById(R.id.etDeathPlace);
        cremationPlaceField = (EditText) findViewById(R.id.etPlaceofCreamation);
        homeAddressField = (EditText) findViewById(R.id.etHomeAddress);

        attachmentCameraView.setOnClickListener(this);
        attachmentGalleryView.setOnClickListener(this);
        dischargeCameraView.setOnClickListener(this);
        dischargeGalleryView.setOnClickListener(this);
        changePhotoView.setOnClickListener(this);
        removeDischargePhotoView.setOnClickListener(this);
        deathDateView.setOnClickListener(this);
        genderGroup.setOnCheckedChangeListener(this);

        titleView.setText(getString(R.string.death_title));
    }

    /**
     * Launches the camera app to write into a fresh file in the public Pictures directory. If any
     * of the four permissions is missing, the request is sent and the method returns without
     * launching, so the user taps again after granting. If the file cannot be created, the stack
     * trace is printed and no camera starts.
     */
    public void openCamera() {
        // True means a permission request was just sent, not that the permissions are set.
        boolean permissionsSet = requestRequiredPermissions();

        if (permissionsSet) {
            return;
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageFile = null;
        try {
            imageFile = createImageFile();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        if (imageFile != null) {

            // Inserts a MediaStore image row titled with the file name. Its orientation column is
            // 90 when the manufacturer string equals samsung ignoring case, else 0. The returned
            // row uri is not kept.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, imageFile.getName());
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, Build.MANUFACTURER.equalsIgnoreCase("samsung") ? 90 : 0);
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // From Lollipop on, the file is shared as a FileProvider content uri under the package
            // name plus ".provider". Earlier versions pass a plain file uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri photoUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", imageFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            } else {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            }
            // The result arrives in onActivityResult under CAPTURE_IMAGE_REQUEST_CODE, and
            // imageFile must still point at this file then.
            startActivityForResult(cameraIntent, CAPTURE_IMAGE_REQUEST_CODE);

        }
    }

    /**
     * Scans the results in order and stops at the first denied permission among location, camera
     * and the two storage ones, so the dialog names a single denial. The dialog cannot be
     * cancelled, and its OK opens this app's system settings page. Other request codes are
     * ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                String message = "";
                for (int index = 0, len = permissions.length; index < len; index++) {
                    String permission = permissions[index];
                    if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                            message = getString(R.string.msg_dialog_no_location_permission);
                            break;
                        } else if (Manifest.permission.CAMERA.equals(permission)) {
                            message = getString(R.string.msg_dialog_no_camera_permission);
                            break;
                        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                            message = getString(R.string.msg_dialog_no_storage_permission);
                            break;
                        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                            message = getString(R.string.msg_dialog_no_storage_permission);
                            break;
                        }
                    }
                }
                // An empty message means none of the four permissions was denied, so no dialog
                // appears.
                if (!message.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setMessage(message)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
            return;
        }
    }

    /**
     * Collects each of the four permissions not yet granted and asks for all of them in one
     * request. Returns true when a request was sent, so the caller must stop and wait for
     * onRequestPermissionsResult. Returns false when all four are already held.
     */
    public boolean requestRequiredPermissions() {
        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.CAMERA);
        if (permissions.size() > 0) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), PERMISSION_REQUEST_CODE);
            return true;
        }
        return false;
    }

    /**
     * Opens the system picker over external images; the chosen uri comes back in onActivityResult
     * under PICK_IMAGE_REQUEST_CODE. No permission check happens on this path.
     */
    public void openGallery() {
        Intent pictureActionIntent = new Intent(
                Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(pictureActionIntent, PICK_IMAGE_REQUEST_CODE);
    }


    /**
     * Creates an empty .jpg in the public Pictures directory, named JPEG_ plus a yyyyMMdd_HHmmss
     * timestamp and an underscore. createTempFile inserts a unique number before the suffix, so
     * two captures in the same second do not clash. The mkdirs result is unchecked; a directory
     * that still does not exist surfaces as the IOException from createTempFile.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        File image = File.createTempFile(
                imageFileName, /* prefix */
                ".jpg",             /* suffix */
                storageDir      /* directory */
        );
        Logger.debug("Path " + attachmentPath);

        return image;
    }

    /**
     * Acts only on OK results for capture and pick; cancelled or other results leave all state
     * unchanged. Both branches follow the same steps: decode into the active slot's bitmap, rotate
     * it by EXIF, show it, save a copy off the main thread, then swap the camera and gallery
     * buttons for the slot's change or remove link.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == CAPTURE_IMAGE_REQUEST_CODE) {
            // With no capture target known there is nothing to decode, so the result is dropped.
            if (imageFile == null) {
                Logger.debug("issueImagePath " + imageFile);
                return;
            }
            imagePath = imageFile.getAbsolutePath();

            // The slot comes from isAttachmentSelected as onClick set it before launching the
            // camera.
            if (isAttachmentSelected) {
                attachmentBitmap = BitmapUtils.decodeFile(imageFile.getAbsolutePath(), 800);
            } else {
                dischargeBitmap = BitmapUtils.decodeFile(imageFile.getAbsolutePath(), 800);
            }

            // Decode a file to get the orientation from its EXIF data.
            ExifInterface exif;
            try {
                exif = new ExifInterface(imagePath);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                Logger.debug("orientation " + orientation);
                // Apply the suitable transformation matrix depending on the orientation value.
                Matrix matrix = new Matrix();
                // The rotation angle follows the EXIF tag, while normal, flipped and unknown
                // orientations leave the bitmap as it is. createBitmap with the matrix returns a
                // new rotated bitmap; for example, a 600x800 image turned by 90 becomes 800x600.
                if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    Logger.debug("orientation ORIENTATION_ROTATE_180 " + orientation);
                    matrix.postRotate(180);
                    if (isAttachmentSelected) {
                        attachmentBitmap = Bitmap.createBitmap(attachmentBitmap, 0, 0, attachmentBitmap.getWidth(), attachmentBitmap.getHeight(), matrix, true);
                    } else {
                        dischargeBitmap = Bitmap.createBitmap(dischargeBitmap, 0, 0, dischargeBitmap.getWidth(), dischargeBitmap.getHeight(), matrix, true);
                    }
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    Logger.debug("orientation ORIENTATION_ROTATE_90 " + orientation);
                    matrix.postRotate(90);
                    if (isAttachmentSelected) {
                        attachmentBitmap = Bitmap.createBitmap(attachmentBitmap, 0, 0, attachmentBitmap.getWidth(), attachmentBitmap.getHeight(), matrix, true);
                    } else {
                        dischargeBitmap = Bitmap.createBitmap(dischargeBitmap, 0, 0, dischargeBitmap.getWidth(), dischargeBitmap.getHeight(), matrix, true);
                    }
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    Logger.debug("orientation ORIENTATION_ROTATE_90 " + orientation);
                    matrix.postRotate(270);
                    if (isAttachmentSelected) {
                        attachmentBitmap = Bitmap.createBitmap(attachmentBitmap, 0, 0, attachmentBitmap.getWidth(), attachmentBitmap.getHeight(), matrix, true);
                    } else {
                        dischargeBitmap = Bitmap.createBitmap(dischargeBitmap, 0, 0, dischargeBitmap.getWidth(), dischargeBitmap.getHeight(), matrix, true);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Shows the possibly rotated bitmap in the slot that was active when the result
            // arrived.
            if (isAttachmentSelected) {
                attachmentImageView.setImageBitmap(attachmentBitmap);
            } else {
                dischargeImageView.setImageBitmap(dischargeBitmap);
            }

            // Save the selected bitmap in the background and remember its path.
            final boolean attachment = isAttachmentSelected;
            AsyncTask.execute(new Runnable() {
                // Runs on a pool thread. attachmentPath or dischargePath is set only when the save
                // returns, so until then validateForm still reports that photo as missing. A
                // failed save leaves the earlier path in place. The slot is the one selected
                // when the task was queued.
                @Override
                public void run() {
                    Log.d("Image Thread Run Time", "" + new Date());
                    ImageSaver imageSaver = new ImageSaver(DeathCertificateApply.this);
                    try {
                        if (attachment) {
                            attachmentPath = imageSaver.saveBitmap(attachmentBitmap);
                        } else {
                            dischargePath = imageSaver.saveBitmap(dischargeBitmap);
                        }
                    } catch (IOException e) {
                        Logger.error(e.getMessage());
                    }
                    Log.d("Image Thread Close Time", "" + new Date());
                }
            });

            // Hides the filled slot's camera and gallery buttons and shows its change or remove
            // link, which onClick routes to resetPhoto.
            if (isAttachmentSelected) {
                attachmentLayout.setVisibility(View.GONE);
                changePhotoView.setVisibility(View.VISIBLE);
            } else {
                dischargeLayout.setVisibility(View.GONE);
                removeDischargePhotoView.setVisibility(View.VISIBLE);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == PICK_IMAGE_REQUEST_CODE) {
            // A null data intent throws here and lands in the NullPointerException handler below,
            // which shows the unknown-error alert instead of changing the slot.
            Uri selectedImage = data.getData();
            try {
                if (isAttachmentSelected) {
                    attachmentBitmap = BitmapUtils.decodeUri(getContentResolver(), selectedImage, 800);
                } else {
                    dischargeBitmap = BitmapUtils.decodeUri(getContentResolver(), selectedImage, 800);
                }
                // The file path is looked up only for EXIF; the bitmap itself was decoded from the
                // uri.
                imagePath = getPathFromUri(this, selectedImage);

                // Decode a file to get the orientation from its EXIF data.
                ExifInterface exif;
                try {
                    Logger.debug("issueImagePath " + attachmentPath);
                    // Without a file path the EXIF step goes to the IOException handler, so the
                    // image is still shown and saved, only unrotated.
                    if (imagePath == null) {
                        throw new IOException("No file path for selected image");
                    }
                    exif = new ExifInterface(imagePath);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    Logger.debug("orientation " + orientation);
                    // Apply the suitable transformation matrix depending on the orientation value.
                    Matrix matrix = new Matrix();
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        Logger.debug("orientation ORIENTATION_ROTATE_180 " + orientation);
                        matrix.postRotate(180);
                        if (isAttachmentSelected) {
                            attachmentBitmap = Bitmap.createBitmap(attachmentBitmap, 0, 0, attachmentBitmap.getWidth(), attachmentBitmap.getHeight(), matrix, true);
                        } else {
                            dischargeBitmap = Bitmap.createBitmap(dischargeBitmap, 0, 0, dischargeBitmap.getWidth(), dischargeBitmap.getHeight(), matrix, true);
                        }
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        Logger.debug("orientation ORIENTATION_ROTATE_90 " + orientation);
                        matrix.postRotate(90);
                        if (isAttachmentSelected) {
                            attachmentBitmap = Bitmap.createBitmap(attachmentBitmap, 0, 0, attachmentBitmap.getWidth(), attachmentBitmap.getHeight(), matrix, true);
                        } else {
                            dischargeBitmap = Bitmap.createBitmap(dischargeBitmap, 0, 0, dischargeBitmap.getWidth(), dischargeBitmap.getHeight(), matrix, true);
                        }
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        Logger.debug("orientation ORIENTATION_ROTATE_90 " + orientation);
                        matrix.postRotate(270);
                        if (isAttachmentSelected) {
                            attachmentBitmap = Bitmap.createBitmap(attachmentBitmap, 0, 0, attachmentBitmap.getWidth(), attachmentBitmap.getHeight(), matrix, true);
                        } else {
                            dischargeBitmap = Bitmap.createBitmap(dischargeBitmap, 0, 0, dischargeBitmap.getWidth(), dischargeBitmap.getHeight(), matrix, true);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (isAttachmentSelected) {
                    attachmentImageView.setImageBitmap(attachmentBitmap);
                } else {
                    dischargeImageView.setImageBitmap(dischargeBitmap);
                }

                // Save the selected bitmap in the background and remember its path.
                final boolean attachment = isAttachmentSelected;
                // Same background save as in the capture branch: the local attachment flag picks
                // which path field receives the saved copy's path.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Image Thread Run Time", "" + new Date());
                        ImageSaver imageSaver = new ImageSaver(DeathCertificateApply.this);
                        try {
                            if (attachment) {
                                attachmentPath = imageSaver.saveBitmap(attachmentBitmap);
                            } else {
                                dischargePath = imageSaver.saveBitmap(dischargeBitmap);
                            }
                        } catch (IOException e) {
                            Logger.error(e.getMessage());
                        }
                        Log.d("Image Thread Close Time", "" + new Date());
                    }
                });

                if (isAttachmentSelected) {
                    attachmentLayout.setVisibility(View.GONE);
                    changePhotoView.setVisibility(View.VISIBLE);
                } else {
                    dischargeLayout.setVisibility(View.GONE);
                    removeDischargePhotoView.setVisibility(View.VISIBLE);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                DialogUtils.showAlert(getString(R.string.error_unknown), getString(R.string.ok), null, DeathCertificateApply.this);
            }
        }
    }

    /**
     * Reads the MediaStore DATA column of the first row for the uri; the value can be null when
     * the provider records no file path. The cursor is closed in finally on every exit. A null
     * cursor from query makes getColumnIndexOrThrow throw NullPointerException, which the pick
     * branch of onActivityResult catches.
     */
    public String getPathFromUri(Context context, Uri contentUri) {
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
     * The toolbar up arrow behaves as back and consumes the event; other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * The photo buttons set the slot flags before launching, because onActivityResult reads
     * isAttachmentSelected only when the result comes back. The change and remove links each set
     * exactly one reset flag for resetPhoto.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.etDeath:
                onDatePickerClick(deathDateView);
                break;
            case R.id.tvAttachmentCameraClick:
                isAttachmentSelected = true;
                isDischargeSelected = false;
                openCamera();
                break;
            case R.id.tvAttchmnentGalleryClick:
                isAttachmentSelected = true;
                isDischargeSelected = false;
                openGallery();
                break;
            case R.id.tvDischargeCameraClick:
                isDischargeSelected = true;
                isAttachmentSelected = false;
                openCamera();
                break;
            case R.id.tvDischargeGalleryClick:
                isDischargeSelected = true;
                isAttachmentSelected = false;
                openGallery();
                break;
            case R.id.tvChangePhoto:
                attachmentReset = true;
                dischargeReset = false;
                resetPhoto();
                break;
            case R.id.tvDischargeCardRemovePhoto:
                attachmentReset = false;
                dischargeReset = true;
                resetPhoto();
                break;
        }
    }

    /**
     * Opens a picker starting at the shared calendar's date, which is today on first use. On set,
     * the calendar takes the chosen date, the view shows the display form and formattedDate gets
     * the API form. monthOfYear is zero-based, so 2 becomes Mar on screen and 03 in the API text.
     */
    public void onDatePickerClick(final View view) {

        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String formattedDate = displayDateFormat.format(calendar.getTime());
                DeathCertificateApply.this.formattedDate = apiDateFormat.format(calendar.getTime());
                deathDateView.setText(formattedDate);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // Selectable dates run from 1 January 2000 up to now.
        calendar.set(Calendar.YEAR, 2000);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // The picker's initial date was read before the calendar moved, so this shift only sets
        // the minimum. Afterwards the calendar stays at the minimum date with its time of day
        // unchanged, and a later opening starts there unless a date was set in between.
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        // The maximum is one second before now, so the latest selectable day is today.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }

    /**
     * Clears the slot named by attachmentReset, where false means discharge. Its path and bitmap
     * become null, so validateForm reports the photo missing again, the placeholder image returns
     * and the camera and gallery buttons reappear.
     */
    public void resetPhoto() {
        if (attachmentReset) {
            attachmentPath = null;
            attachmentBitmap = null;
            attachmentImageView.setImageResource(R.drawable.img_placeholder4);
            attachmentLayout.setVisibility(View.VISIBLE);
            changePhotoView.setVisibility(View.GONE);
        } else {
            dischargePath = null;
            dischargeBitmap = null;
            dischargeImageView.setImageResource(R.drawable.img_placeholder4);
            dischargeLayout.setVisibility(View.VISIBLE);
            removeDischargePhotoView.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the fields in a fixed order and returns the first failure's message, or an empty
     * string when all pass. The order is date, then gender, then five text fields, then the two
     * saved photo paths. Text is trimmed, so spaces alone count as empty, and a failing text field
     * also takes focus.
     */
    private String validateForm() {
        String errorMessage = "";
        if (TextUtils.isEmpty(deathDateView.getText().toString().trim())) {
            errorMessage = getString(R.string.death_alert_msg);
        } else if (genderParts == null) {
            errorMessage = getString(R.string.gender_alert_msg);
        } else if (TextUtils.isEmpty(deceasedNameField.getText().toString().trim())) {
            errorMessage = getString(R.string.deceased_alert_msg);
            deceasedNameField.requestFocus();
        } else if (TextUtils.isEmpty(fatherNameField.getText().toString().trim())) {
            errorMessage = getString(R.string.deceased_father_name_alert_msg);
            fatherNameField.requestFocus();
        } else if (TextUtils.isEmpty(deathPlaceField.getText().toString().trim())) {
            errorMessage = getString(R.string.death_place_alert_msg);
            deathPlaceField.requestFocus();
        } else if (TextUtils.isEmpty(cremationPlaceField.getText().toString().trim())) {
            errorMessage = getString(R.string.place_of_creamation_alert_msg);
            cremationPlaceField.requestFocus();
        } else if (TextUtils.isEmpty(homeAddressField.getText().toString().trim())) {
            errorMessage = getString(R.string.home_address_alert_msg);
            homeAddressField.requestFocus();
        } else if (attachmentPath == null) {
            errorMessage = getString(R.string.adharcard_of_deceased_alert_msg);
        } else if (dischargePath == null) {
            errorMessage = getString(R.string.funeral_receipt_alert_msg);
        }
        return errorMessage;
    }

    /**
     * Shows the first validation error in a non-cancelable dialog and stops, or else builds and
     * runs SubmitDataTask3. Passing validation means genderParts is non-null and both photo paths
     * are set. The date view is only filled by a pick, and a pick also sets formattedDate.
     */
    public void onSubmitClick(View view) {

        String errorMessage = validateForm();
        if (!errorMessage.isEmpty()) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(errorMessage)
                    .setPositiveButton(getString(R.string.ok), null);
            android.support.v7.app.AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }

        submitTask = new SubmitDataTask3(this, getString(R.string.submitting_data_msg), new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                // A cancelled task shows nothing. Otherwise the server message is shown, and after
                // a success OK closes this activity; after a failure the form stays open.
                if (cancelled) {
                    return;
                }
                SubmitResponse response = submitTask.getResponse();
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(DeathCertificateApply.this);
                builder.setCancelable(false);
                builder.setMessage(response != null ? response.getMessage() : getString(R.string.error_unknown))
                        .setPositiveButton(getString(R.string.ok), !success ? null : new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                DeathCertificateApply.this.finish();
                            }
                        });
                android.support.v7.app.AlertDialog dialog = builder.create();
                dialog.show();
            }
        }, true);
        submitTask.setChildName(deceasedNameField.getText().toString().trim());
        // formattedDate is in yyyy-MM-dd form, unlike the text shown in the date view.
        submitTask.setDeathDate(formattedDate);
        submitTask.setFatherName(fatherNameField.getText().toString().trim());
        // The place of death is sent in the task's hospital name field.
        submitTask.setHospitalName(deathPlaceField.getText().toString().trim());
        submitTask.setCremationPlace(cremationPlaceField.getText().toString().trim());
        submitTask.setAddress(homeAddressField.getText().toString().trim());
        submitTask.setAadhaarImage(attachmentPath);
        // This form always sends certificate type "2".
        submitTask.setCertificateType("2");
        // Sends the first segment of the gender label; for example, a label A/B sends A.
        submitTask.setGender(genderParts[0]);
        submitTask.setDischargeImage(dischargePath);
        // Runs on the shared pool executor; the result listener above receives the outcome on
        // completion.
        submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stores the checked button's label split on "/". split returns at least one element, so a
     * label with no slash gives a one-element array and genderParts[0] exists after any check.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        selectedGender = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
        genderParts = selectedGender.getText().toString().split("/");
    }
}
