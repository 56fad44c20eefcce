/*
 * Collects a feedback report made of name, phone, area, comment, a satisfied/dissatisfied choice
 * and one photo, and submits it through FeedbackSubmitTask. The photo comes from the camera, after
 * a runtime permission check, or from the gallery. onActivityResult decodes it, rotates it by its
 * EXIF orientation, shows it and saves it again on a background thread, leaving its path in
 * issueImagePath. onSubmitClick checks connectivity, validates the form in a fixed order, copies
 * the inputs onto a new task and runs it. The task's result listener then shows a dialog, opens a
 * browser or logs out, depending on the response's success flag and error code.
 */
package com.obmeno.citizen.activity;

import android.Manifest;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.SubmitResponse;
import com.obmeno.citizen.task.FeedbackSubmitTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.utils.BitmapUtils;
import com.obmeno.citizen.utils.DialogUtils;
import com.obmeno.citizen.utils.ImageSaver;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.citizen.view.TypefaceTextView;
import com.obmeno.sanand.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AirPollutionFeedbackActivity extends AppCompatActivity implements
        View.OnClickListener {

    private TextView actionBarTitle;

    /**
     * Created anew on each valid submit. The result listener reads the response back through this
     * field, so it is assigned before the task runs.
     */
    FeedbackSubmitTask submitTask;

    private ImageView issuePhoto;
    private EditText phoneInput;
    private EditText nameInput;
    private EditText areaInput;
    private EditText commentInput;

    private LinearLayout cameraGalleryLayout;

    private TextView changePhotoLabel;

    private ImageView satisfiedIcon;
    private TypefaceTextView satisfiedLabel;
    private ImageView dissatisfiedIcon;
    private TypefaceTextView dissatisfiedLabel;

    /**
     * The decoded, orientation-corrected photo shown in issuePhoto, and also the bitmap the
     * background ImageSaver writes out. onChangePhotoClick clears it.
     */
    private Bitmap issueBitmap;

    private String title;

    /**
     * Request code matched in onActivityResult to run the permission check again. The permission
     * request itself is made with permissionRequestCode.
     */
    private final int permissionRetryCode = 12;

    /**
     * Null until a photo is picked, and validateForm treats null as no photo. It is first set to
     * the camera file or the gallery path. A background thread then overwrites it with the path
     * returned by ImageSaver.
     */
    private String issueImagePath;
    /**
     * galleryRequestCode and cameraRequestCode tell onActivityResult which picker a result came
     * from.
     */
    private int galleryRequestCode = 94;
    private int cameraRequestCode = 95;

    /**
     * Target file handed to the camera app. It is kept across the round trip so onActivityResult
     * knows where the capture was written.
     */
    private File cameraImageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airpollution_feedback);
        Bundle extras = getIntent().getExtras();
        // The title extra is optional. When it is absent, title stays null and setText(null)
        // leaves the toolbar title empty.
        if (extras != null) {
            title = extras.getString("title");
        }
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The built-in title is hidden because the custom tvActionBarTitle view shows it instead.
        // getSupportActionBar is usable here only because setSupportActionBar ran just above.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        actionBarTitle = (TextView) findViewById(R.id.tvActionBarTitle);
        actionBarTitle.setText(title);

        issuePhoto = (ImageView) findViewById(R.id.ivIssuePhoto);
        phoneInput = (EditText) findViewById(R.id.edPhoneNumber);
        nameInput = (EditText) findViewById(R.id.edName);
        areaInput = (EditText) findViewById(R.id.edArea);
        commentInput = (EditText) findViewById(R.id.edComment);

        cameraGalleryLayout = (LinearLayout) findViewById(R.id.llCameraGallery);

        satisfiedIcon = (ImageView) findViewById(R.id.ivSatisfied);
        satisfiedLabel = (TypefaceTextView) findViewById(R.id.tvSatisfied);

        dissatisfiedIcon = (ImageView) findViewById(R.id.ivDissatisfied);
        dissatisfiedLabel = (TypefaceTextView) findViewById(R.id.tvDissatisfied);

        changePhotoLabel = (TextView) findViewById(R.id.tvChangePhoto);
        // Hidden until a photo has been chosen. onActivityResult and onChangePhotoClick toggle it
        // against the camera/gallery buttons.
        changePhotoLabel.setVisibility(View.GONE);
    }

    /**
     * Returns the message for the first failing check, in the order name, phone, area, photo,
     * comment, or an empty string when all pass. Text is trimmed first, so input of only
     * whitespace counts as empty. Example: with a name given but phone and area blank, only
     * alert_fill_phone is returned.
     */
    private String validateForm() {
        String errorMsg = "";
        if(TextUtils.isEmpty(nameInput.getText().toString().trim())){
            errorMsg = getString(R.string.alert_fill_name);
        }else if(TextUtils.isEmpty(phoneInput.getText().toString().trim())){
            errorMsg= getString(R.string.alert_fill_phone);
        }else if(TextUtils.isEmpty(areaInput.getText().toString().trim())){
            errorMsg= getString(R.string.alert_area);
        }else if(issueImagePath==null){
            errorMsg= getString(R.string.alert_valid_image_issue);
        }else if(TextUtils.isEmpty(commentInput.getText().toString().trim())){
            errorMsg= getString(R.string.alert_comments);
        }

        return errorMsg;
    }


    public void onSubmitClick(View view) {
        // Stops here when AppUtils.showNoInternetDialog returns true, so in that case no task is
        // created and the form is not validated.
        if (isNetworkUnavailable()) {
            return;
        }
        final String errorMsg = validateForm();
        // A non-empty message means a check failed. The dialog's OK button only dismisses it and
        // leaves the form as it is.
        if (!TextUtils.isEmpty(errorMsg)){
            AlertDialog.Builder builder = new AlertDialog.Builder(AirPollutionFeedbackActivity.this);
            builder.setCancelable(false);
            builder.setMessage(errorMsg)
                    .setPositiveButton(getString(R.string.ok), null);
            AlertDialog alert = builder.create();
            alert.show();
            return;
        }
        // Runs after the task finishes and branches in order. On success it shows the server
        // message and closes the screen on OK. Error code 104 opens a browser, 302 logs out, any
        // other error shows its message, and a null response falls back to error_create_issue. The
        // show and cancelable arguments are not read.
        submitTask = new FeedbackSubmitTask(AirPollutionFeedbackActivity.this, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean show, boolean cancelable) {

                SubmitResponse response = submitTask.getResponse();
                if(response!=null&&response.isSuccess()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AirPollutionFeedbackActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(response.getMessage())
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }else if(response!=null&&response.getError()!=null&&response.getError().getCode()==104){
                    String link = response.getError().getMessage();
                    if (!link.startsWith("http://") && !link.startsWith("https://"))
                        link = "http://" + link;

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(browserIntent);
                }else if(response!=null&&response.getError()!=null&&response.getError().getCode()==302){
                    AlertDialog.Builder builder = new AlertDialog.Builder(AirPollutionFeedbackActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(response.getError().getMessage())
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Clears the logged-in flag, then launches StartActivity with
                                    // NEW_TASK and CLEAR_TOP and finishes this screen, so the user
                                    // lands back at the start flow.
                                    UMApp.getInstance().getPrefs().setLoggedIn(false);
                                    Intent intent=new Intent(AirPollutionFeedbackActivity.this,StartActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }else if(response!=null&&response.getError()!=null){

                    AlertDialog.Builder builder = new AlertDialog.Builder(AirPollutionFeedbackActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(response.getError().getMessage())
                            .setPositiveButton(getString(R.string.ok), null);
                    AlertDialog alert = builder.create();
                    alert.show();
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(AirPollutionFeedbackActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.error_create_issue))
                            .setPositiveButton(getString(R.string.ok), null);
                    AlertDialog alert = builder.create();
                    alert.show();
                }

            }
        }, getString(R.string.progress_submit_feedback), true);
        // Raw, untrimmed text is copied. Validation trimmed only for its emptiness checks, so
        // leading and trailing spaces are sent as typed.
        submitTask.name=nameInput.getText().toString();
        submitTask.phoneNumber=phoneInput.getText().toString();
        submitTask.area=areaInput.getText().toString();
        submitTask.satisfactionLevel=satisfactionLevel;
        submitTask.comment=commentInput.getText().toString();
        // issueImagePath is non-null here because validateForm rejects null. It may be the picked
        // file or the ImageSaver copy, depending on whether the background save has finished.
        submitTask.imageFile=new File(issueImagePath);

        // Below API 11 plain execute is used. From API 11 on, the thread-pool executor lets this
        // task run alongside other AsyncTasks instead of queuing behind them on the default serial
        // executor.
        if (Build.VERSION.SDK_INT < 11) {
            submitTask.execute();
        } else {
            submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    protected boolean isNetworkUnavailable() {
        return AppUtils.showNoInternetDialog(this);
    }

    /**
     * Required by View.OnClickListener. It does nothing, so a view given this activity as its
     * listener gets no reaction.
     */
    @Override
    public void onClick(View view) {

    }

    public void onCameraClick(View view) {

        // Returns when any permission is still missing, because requestMissingPermissions has just
        // asked for it. The user must tap again after granting.
        if (requestMissingPermissions()) {
            return;
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Reset first, so a failed createImageFile leaves null and no camera intent is launched.
        cameraImageFile = null;
        try {
            cameraImageFile = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (cameraImageFile != null) {

            // Inserts a MediaStore row titled with the file name. Its orientation is 90 when
            // Build.MANUFACTURER matches one fixed name and 0 otherwise. The Uri returned by
            // insert is not used.
            ContentValues values1 = new ContentValues();

            values1.put(MediaStore.Images.Media.TITLE, cameraImageFile.getName());
            values1.put(MediaStore.Images.Media.ORIENTATION, Build.MANUFACTURER.equalsIgnoreCase("samsung") ? 90 : 0);

            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values1);
            // From API 21 the file is shared through the app's FileProvider, whose authority is
            // the package name plus ".provider". Lower levels pass a file Uri directly, which API
            // 24 and later would reject with FileUriExposedException.
            if (Build.VERSION.SDK_INT >= 21) {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", cameraImageFile));
            } else {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImageFile));
            }

            startActivityForResult(cameraIntent, cameraRequestCode);
        }

    }

    public void onGalleryClick(View view) {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, galleryRequestCode);
    }

    /**
     * Checks the location, write storage, read storage and camera permissions and asks only for
     * those not granted. Returns true when a request was made and false when all four are already
     * granted. Example: with only CAMERA missing, the request array holds just CAMERA and the
     * method returns true.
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
        }
        ActivityCompat.requestPermissions(this,
                permissions.toArray(new String[permissions.size()]),
                permissionRequestCode);
        return true;
    }

    /**
     * Code passed with the runtime permission request. It differs from permissionRetryCode, which
     * onActivityResult checks.
     */
    private final int permissionRequestCode = 10;

    private File createImageFile() throws IOException {

        // Builds a prefix of the form JPEG_<yyyyMMdd_HHmmss>_. createTempFile adds a generated
        // part between the prefix and .jpg, so two captures in the same second still get separate
        // files. The public Pictures directory is created first if it does not exist.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        Logger.debug("Path " + issueImagePath);
        return image;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs only on RESULT_OK, so a cancelled capture keeps the previous photo and path.
        if (resultCode == RESULT_OK && requestCode == cameraRequestCode) {
            // Without the target file there is nothing to load, so the result is dropped.
            if (cameraImageFile == null) {
                Logger.debug("issueImagePath " + cameraImageFile);
                return;
            }
            issueImagePath = cameraImageFile.getAbsolutePath();
            issueBitmap = BitmapUtils.decodeFile(cameraImageFile.getAbsolutePath(), 800);

            try {
                // Reads the EXIF orientation tag, defaulting to normal. For 90, 180 or 270 the
                // bitmap is redrawn through a matching rotation matrix with filtering so it
                // displays upright. Any other value, including mirrored ones, leaves it as
                // decoded, and an IOException keeps the unrotated bitmap.
                ExifInterface exif = new ExifInterface(issueImagePath);
                int orientationFromExif = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                Logger.debug("orientation " + orientationFromExif);
                Matrix matrix = new Matrix();
                if (orientationFromExif == ExifInterface.ORIENTATION_ROTATE_180) {
                    Logger.debug("orientation ORIENTATION_ROTATE_180 " + orientationFromExif);
                    matrix.postRotate(180);
                    issueBitmap = Bitmap.createBitmap(issueBitmap, 0, 0, issueBitmap.getWidth(), issueBitmap.getHeight(), matrix, true);
                } else if (orientationFromExif == ExifInterface.ORIENTATION_ROTATE_90) {
                    Logger.debug("orientation ORIENTATION_ROTATE_90 " + orientationFromExif);
                    matrix.postRotate(90);
                    issueBitmap = Bitmap.createBitmap(issueBitmap, 0, 0, issueBitmap.getWidth(), issueBitmap.getHeight(), matrix, true);
                } else if (orientationFromExif == ExifInterface.ORIENTATION_ROTATE_270) {
                    Logger.debug("orientation ORIENTATION_ROTATE_90 " + orientationFromExif);
                    matrix.postRotate(270);
                    issueBitmap = Bitmap.createBitmap(issueBitmap, 0, 0, issueBitmap.getWidth(), issueBitmap.getHeight(), matrix, true);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            issuePhoto.setImageBitmap(issueBitmap);
            // Writes the corrected bitmap off the main thread. When saveBitmap succeeds,
            // issueImagePath points at the saved copy, so a later submit sends that file. When it
            // fails, the path stays at the camera file.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Log.d("Image Thread Run Time", "" + new Date());
                    ImageSaver imageSaver = new ImageSaver(AirPollutionFeedbackActivity.this);

                    try {
                        issueImagePath = imageSaver.saveBitmap(issueBitmap);
                    } catch (IOException e) {
                        Logger.error(e.getMessage());
                    }
                    Log.d("Image Thread Close Time", "" + new Date());
                }
            });

            // Swaps the camera/gallery buttons for the change-photo label. onChangePhotoClick
            // reverses this.
            cameraGalleryLayout.setVisibility(View.GONE);
            changePhotoLabel.setVisibility(View.VISIBLE);

        } else if (resultCode == RESULT_OK && requestCode == galleryRequestCode) {
            // Decodes the picked content Uri, then resolves it to a file path, because the
            // ExifInterface constructor used here takes a path.
            final Uri selectedImage = data.getData();
            try {
                issueBitmap =
                        BitmapUtils.decodeUri(getContentResolver(), selectedImage, 800);

                try {
                    issueImagePath = getImagePath(AirPollutionFeedbackActivity.this, selectedImage);
                    Logger.debug("issueImagePath " + issueImagePath);

                    // A Uri with no DATA path throws here, so the catch below skips the EXIF step.
                    // The bitmap is still shown, and the background save then supplies
                    // issueImagePath.
                    if (issueImagePath == null)
                        throw new IOException("No file path for " + selectedImage);
                    ExifInterface exif = new ExifInterface(issueImagePath);
                    int orientationFromExif = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    Logger.debug("orientation " + orientationFromExif);
                    Matrix matrix = new Matrix();
                    if (orientationFromExif == ExifInterface.ORIENTATION_ROTATE_180) {
                        Logger.debug("orientation ORIENTATION_ROTATE_180 " + orientationFromExif);
                        matrix.postRotate(180);
                        issueBitmap = Bitmap.createBitmap(issueBitmap, 0, 0, issueBitmap.getWidth(), issueBitmap.getHeight(), matrix, true);
                    } else if (orientationFromExif == ExifInterface.ORIENTATION_ROTATE_90) {
                        Logger.debug("orientation ORIENTATION_ROTATE_90 " + orientationFromExif);
                        matrix.postRotate(90);
                        issueBitmap = Bitmap.createBitmap(issueBitmap, 0, 0, issueBitmap.getWidth(), issueBitmap.getHeight(), matrix, true);
                    } else if (orientationFromExif == ExifInterface.ORIENTATION_ROTATE_270) {
                        Logger.debug("orientation ORIENTATION_ROTATE_90 " + orientationFromExif);
                        matrix.postRotate(270);
                        issueBitmap = Bitmap.createBitmap(issueBitmap, 0, 0, issueBitmap.getWidth(), issueBitmap.getHeight(), matrix, true);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                issuePhoto.setImageBitmap(issueBitmap);
                // Same background save as in the camera branch, with the same effect on
                // issueImagePath.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Image Thread Run Time", "" + new Date());
                        ImageSaver imageSaver = new ImageSaver(AirPollutionFeedbackActivity.this);
                        try {
                            issueImagePath = imageSaver.saveBitmap(issueBitmap);
                        } catch (IOException e) {
                            Logger.error(e.getMessage());
                        }
                        Log.d("Image Thread Close Time", "" + new Date());
                    }
                });

                cameraGalleryLayout.setVisibility(View.GONE);
                changePhotoLabel.setVisibility(View.VISIBLE);

            } catch (NullPointerException e) {
                e.printStackTrace();
                DialogUtils.showAlert(getString(R.string.error_unknown), getString(R.string.ok), null, AirPollutionFeedbackActivity.this);
            }

        } else if (requestCode == permissionRetryCode) {
            requestMissingPermissions();
        }
    }


    /**
     * Clears the photo so validateForm asks for a new one, restores the placeholder and shows the
     * camera/gallery buttons again.
     */
    public void onChangePhotoClick(View view) {
        issueImagePath = null;
        issueBitmap = null;
        issuePhoto.setImageResource(R.drawable.img_placeholder4);
        cameraGalleryLayout.setVisibility(View.VISIBLE);
        changePhotoLabel.setVisibility(View.GONE);
    }

    /**
     * Queries the MediaStore DATA column for the Uri and returns the first row's value, which can
     * be null. getColumnIndexOrThrow throws IllegalArgumentException when the provider lacks that
     * column. The cursor is closed in finally even when the lookup throws.
     */
    public String getImagePath(Context context, Uri uri) {
        String result;
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
            return result;
        }
        finally
        {
            if (cursor != null)
                cursor.close();

        }
    }

    /**
     * Puts both choices back to the ring background and gray label before one is highlighted.
     */
    private void resetSatisfactionViews() {
        satisfiedIcon.setBackgroundResource(R.drawable.bg_emoji_ring);
        dissatisfiedIcon.setBackgroundResource(R.drawable.bg_emoji_ring);
        satisfiedLabel.setTextColor(ContextCompat.getColor(this, R.color.gray_6f));
        dissatisfiedLabel.setTextColor(ContextCompat.getColor(this, R.color.gray_6f));
    }
    /**
     * Sent with every submit. It stays "Satisfied" until onChangeSatisfactionLevel stores another
     * tag.
     */
    private String satisfactionLevel="Satisfied";
    public void onChangeSatisfactionLevel(View view) {
        resetSatisfactionViews();
        // The choice comes from the clicked view's tag, compared ignoring case. A tag that matches
        // neither value is still stored, with both options left unhighlighted.
        String value = (String) view.getTag();

        if (value.equalsIgnoreCase("Satisfied")) {
            satisfiedLabel.setTextColor(ContextCompat.getColor(this, R.color.feedback_satisfied));
            satisfiedIcon.setBackgroundResource(R.drawable.bg_emoji_circle);
        } else if (value.equalsIgnoreCase("Dissatisfied")) {
            dissatisfiedLabel.setTextColor(ContextCompat.getColor(this, R.color.feedback_desatisfied));
            dissatisfiedIcon.setBackgroundResource(R.drawable.bg_emoji_circle);
        }
        satisfactionLevel=value;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up arrow, enabled in initViews, acts like the back button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
