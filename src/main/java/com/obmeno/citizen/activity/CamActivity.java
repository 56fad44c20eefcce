/*
 * Full-screen camera screen that shows a square live preview, follows device rotation and fused
 * location, and turns a shutter press or a gallery pick into a JPEG of quality 60 in app-private
 * storage. onCreate reads the launch extras, binds the views and builds the location request and
 * client; onStart and onStop connect and disconnect that client, while onResume starts the camera,
 * the orientation listener and location updates and onPause releases them. A shutter press runs
 * through captureClick into pictureCallback, which saves the frame, restarts the preview and
 * rotates the file by the last snapped device rotation. The saved path then goes back to the
 * caller (returnsResult mode) or into onPhotoSaved. Gallery picks and results with code 90 arrive
 * through onActivityResult.
 */
package com.obmeno.citizen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.dialog.LocationDialog;
import com.obmeno.citizen.utils.BitmapUtils;
import com.obmeno.citizen.utils.CameraCapture;
import com.obmeno.citizen.utils.DeveloperSettings;
import com.obmeno.citizen.utils.DialogUtils;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.citizen.view.CameraPreview;
import com.obmeno.sanand.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The activity is its own Play services connection listener and fused location listener, so
 * onConnected, onConnectionFailed and onLocationChanged below are driven by apiClient.
 */
public class CamActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Compared case-insensitively with the "type" extra in initCameraControls to relabel the
     * capture text.
     */
    public static String EXTRA_IS_FOR_COMMENT_ATTACHMENT = "extra.is.for.comment.attachment";
    public static String EXTRA_ROADCHECKING = "extra.mindguard.roadchecking";
    private SeekBar zoomBar;
    private LinearLayout faceLayout;


    /**
     * Static, so it is shared by every instance; set after takePicture is issued and cleared only
     * in onResume, and while it is true captureClick does nothing.
     */
    public static boolean isCapturing = false;
    private CameraCapture cameraHelper;
    private OrientationEventListener orientationListener;
    private ImageButton flipButton;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private String requestType;
    private String title;
    ImageView faceFrame;
    TextView faceHint;

    private CameraPreview cameraPreview;
    private RelativeLayout previewLayout;

    private LinearLayout topBar;
    private LinearLayout bottomBar;
    private ImageButton flashButton;
    private ImageButton gridButton;
    private ImageView gridLines;
    private LinearLayout galleryLayout;
    private TextView captureLabel;
    /**
     * Request codes let onActivityResult tell the gallery pick apart from the LocationDialog
     * result.
     */
    private final int GALLERY_REQUEST_CODE = 301;
    private int LOCATION_REQUEST_CODE = 99;
    public final String EXTRA_LOCATION = "extra.location";
    private String EXTRA_IS_REPORT = "extra.is.report";
    private String EXTRA_IS_VIDEO_POST = "extra.is.video.post";
    private String EXTRA_IS_ROADCHECKING_FORM = "extra.is.roadchecking.form";
    private String EXTRA_IS_PROJECT_TRACKING = "extra.is.project.tracking";
    private String EXTRA_IS_FOR_PILLAR = "extra.is.for.pillar";

    private String EXTRA_IS_FOR_CREATE_LEASE = "extra.is.for.create.lease";
    private final String TAG = CamActivity.class.getSimpleName();

    private boolean flashOn = false;
    /**
     * Only 0 and 1 are used: flipClick toggles between them and onResume forces 1 in returnsResult
     * mode.
     */
    private int cameraId = 0;//back camera

    /* holds the most recent location fix */
    private Location lastLocation = null;

    /* track the rotation of the device */
    private int rotation =  90;
    /**
     * Half-width in degrees of each band in isAngleNear.
     */
    private int orientationTolerance = 30;

    /**
     * While true, onLocationChanged keeps lastLocation as it is.
     */
    boolean locationFixed = false;
    private boolean forcedOrientation = false;
    private boolean skewedOrientation = false;
    private boolean tunedOrientation = false;
    private boolean isRoadchecking = false;
    /**
     * Set when LocationDialog is cancelled so onResume stops relaunching it; set back to false
     * when it returns OK.
     */
    private boolean skipLocationDialog = false;

    /**
     * With this false, the gallery button shows only for user types of 6 or more.
     */
    private boolean hideGallery = false;
    /**
     * Taken from the "ActivityType" extra; when true the screen uses the front camera, shows the
     * face frame and hint, hides flip, flash and grid, and returns the photo path as the activity
     * result instead of calling onPhotoSaved.
     */
    private boolean returnsResult = false;


    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the display metrics read in startCamera cover the full screen
        // used for the square preview and black bars.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("ActivityType")) {
                returnsResult = bundle.getBoolean("ActivityType");
            }
            if (bundle.containsKey("type")) {
                requestType = bundle.getString("type");
            }

            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
            }
            if (bundle.containsKey(EXTRA_ROADCHECKING)) {
                isRoadchecking = bundle.getBoolean(EXTRA_ROADCHECKING, false);
            }
        }
        // Window features must be requested before setContentView, which is why this sits between
        // reading extras and inflating the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cam);

        previewLayout = (RelativeLayout) findViewById(R.id.rlPreview);
        topBar = (LinearLayout) findViewById(R.id.llBlackTop);
        bottomBar = (LinearLayout) findViewById(R.id.llBlackBottom);
        flashButton = (ImageButton) findViewById(R.id.ibFlash);
        gridButton = (ImageButton) findViewById(R.id.ibGrid);
        gridLines = (ImageView) findViewById(R.id.ivGridLines);
        galleryLayout = (LinearLayout) findViewById(R.id.llGallery);
        captureLabel = (TextView) findViewById(R.id.textCamera);

        zoomBar = (SeekBar) findViewById(R.id.sbZoom);
        faceLayout = (LinearLayout) findViewById(R.id.llCamera);
        faceFrame = (ImageView) findViewById(R.id.imgFaceFrame);
        faceHint = (TextView) findViewById(R.id.txtfaceHint);

        // Runs after all findViewById calls and after the extras are read, because it sets
        // visibility from returnsResult and requestType.
        initCameraControls();

        // The request must exist before the client connects, since onConnected passes it to
        // requestLocationUpdates; the client itself connects only in onStart.
        createLocationRequest();
        buildApiClient();
    }

    void initCameraControls() {

        if (requestType != null) {
            if (requestType.equalsIgnoreCase(EXTRA_IS_FOR_COMMENT_ATTACHMENT) || requestType.equalsIgnoreCase(EXTRA_IS_PROJECT_TRACKING)) {
                captureLabel.setText("Capture Photo");
            }
        }

        // User type comes from the app preferences; for example type 3 with hideGallery false
        // hides the gallery button.
        if (UMApp.getInstance().getPrefs().getUserType() < 6 && !hideGallery)
            galleryLayout.setVisibility(View.GONE);
        else
            galleryLayout.setVisibility(View.VISIBLE);

        flipButton = (ImageButton) findViewById(R.id.ibFlipCamera);
        if(returnsResult){
            faceFrame.setVisibility(View.VISIBLE);
            faceHint.setVisibility(View.VISIBLE);
            flipButton.setVisibility(View.GONE);
            flashButton.setVisibility(View.GONE);
            gridButton.setVisibility(View.GONE);
        }
        else {
            if (Camera.getNumberOfCameras() > 1)
                flipButton.setVisibility(View.VISIBLE);
            else
                flipButton.setVisibility(View.GONE);
        }
        // Created here but enabled only in onResume and disabled in onPause, so rotation keeps its
        // last value while paused.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {

            @Override
            public void onOrientationChanged(int angle) {
                // -1 marks an angle that falls in no band; for example 45 with tolerance 30 misses
                // both 0 (330..30) and 90 (60..120), so rotation keeps its previous snap.
                int new_rotation = -1;
                if (isAngleNear(angle, 0)) {
                    new_rotation = 0;
                } else if (isAngleNear(angle, 90)) {
                    new_rotation = 90;
                } else if (isAngleNear(angle, 180)) {
                    new_rotation = 180;
                } else if (isAngleNear(angle, 270)) {
                    new_rotation = 270;
                }
                if (new_rotation != -1) {
                    rotation = new_rotation;
                }

            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here leads to onConnected, which starts location updates.
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        apiClient.disconnect();
    }

    protected void requestLocationUpdates() {
        // Without the fine location permission no updates are requested and lastLocation stays
        // null, so no location is attached in the code-90 result.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED)
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    protected synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(500);
        locationRequest.setFastestInterval(1000);
        // High-accuracy priority; every fix is delivered to onLocationChanged on this activity.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Bounds are inclusive on both sides, so with a tolerance of 30 the 90 band is 60..120. The 0
     * band also wraps to cover 330..359, and -1 (OrientationEventListener.ORIENTATION_UNKNOWN) falls
     * inside the 0 band.
     */
    protected boolean isAngleNear(int angle, int target) {

        // The second range is the first shifted by one turn, which only matters for target 0: with
        // tolerance 30 it covers 330..390, so an angle of 345 counts as 0. For 270 the shifted
        // range 600..660 never matches listener angles.
        if (((target - orientationTolerance <= angle) && (angle <= target + orientationTolerance))
                || ((target + 360 - orientationTolerance <= angle) && (angle <= target + 360 + orientationTolerance))) {
            return true;
        }

        return false;
    }

    /**
     * Folds a value by at most one turn each way: -90 becomes 270 and 450 becomes 90, while 360 is
     * left as 360 because the test is strictly greater.
     */
    protected int normalizeAngle(int angle) {
        if (angle < 0) {
            angle += 360;
        }
        if (angle > 360) {
            angle -= 360;
        }
        return angle;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms captureClick, which otherwise stays blocked after a shot.
        isCapturing = false;
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (!skipLocationDialog) {
            // LocationDialog is shown when the developer setting reports location off, or, below
            // API 23, when the secure mock_location setting is anything other than "0"; its result
            // sets or clears skipLocationDialog.
            if (!DeveloperSettings.getInstance().isLocationEnabled()
                    || (currentApiVersion < 23 && !Settings.Secure.getString(getContentResolver(), "mock_location").equals("0"))) {
                Intent mock_location_intent = new Intent(this, LocationDialog.class);
                startActivityForResult(mock_location_intent, LOCATION_REQUEST_CODE);
            }
        }
        orientationListener.enable();

        // Forced here on every resume, so in returnsResult mode the front camera is used even if
        // cameraId was changed.
        if(returnsResult){
            cameraId = 1; //Front facing camera
            flipButton.setVisibility(View.GONE);
        }
        startCamera(cameraId);
        // If the client is already connected (pause and resume without a stop), onConnected will
        // not fire again, so updates are requested here.
        if (apiClient.isConnected()) {
            requestLocationUpdates();
        }
        // A freshly started camera is at zoom 0, so the bar is reset to match.
        if (zoomBar.getVisibility() == View.VISIBLE) {
            zoomBar.setProgress(0);
        }
        loadGalleryThumbnail();
    }

    @Override
    protected void onPause() {
        // The camera is released before super.onPause so the device camera is freed for other apps
        // as the activity leaves the foreground.
        releaseCamera();
        stopLocationUpdates();
        orientationListener.disable();
        super.onPause();
    }

    @Override
    public void onConnected(Bundle bundle) {
        requestLocationUpdates();
    }

    protected void stopLocationUpdates() {
        if (apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are ignored so an earlier good fix is never replaced by nothing.
        if (!locationFixed) {
            if (location != null) {
                lastLocation = location;
            }
        }
    }

    // Launch the camera and attach it to the preview layout
    private void startCamera(int id) {
        try {
            // If the preview cannot open the camera, the user gets a toast and the activity
            // finishes; the return stops the layout code below from using a missing preview.
            cameraPreview = new CameraPreview(this, id, CameraPreview.BlankMode.NoBlank);
        } catch (Exception exc) {
            Toast.makeText(this,
                    R.string.cannot_connect_to_camera,
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        int w;
        int h;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        w = outMetrics.widthPixels;
        h = outMetrics.heightPixels;
        // The preview is a square as wide as the screen; for a 1080x1920 display it is 1080x1080
        // with its center given as (540, 960).
        params.height = w;
        params.width = w;

        cameraPreview.setCenter(w / 2, h / 2);

        // Index 0 places the preview beneath the bars, grid and buttons already in the layout.
        previewLayout.addView(cameraPreview, 0, params);

        // The space above and below the square is split evenly: (1920 - 1080) / 2 = 420 px for
        // each black bar in the example above.
        int topHeight = (h - w - 0) / 2;

        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topHeight + 0);
        params2.gravity = Gravity.BOTTOM;
        bottomBar.setLayoutParams(params2);

        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topHeight - 0);
        params1.gravity = Gravity.TOP;
        topBar.setLayoutParams(params1);


        Camera cam = cameraPreview.getCamera();
        // A new helper wraps each newly opened camera, and the remembered flashOn is reapplied so
        // the flash setting survives flips and resumes.
        cameraHelper = new CameraCapture(cam);
        if (cameraHelper.isFlashSupported()) {
            cameraHelper.setFlash(flashOn);
            if(returnsResult) {
                flashButton.setVisibility(View.GONE);
                flashButton.setImageResource(flashOn ? R.drawable.flash : R.drawable.flash_off);
            }
            else{
                flashButton.setVisibility(View.VISIBLE);
                flashButton.setImageResource(flashOn ? R.drawable.flash : R.drawable.flash_off);
            }
        } else {
            flashButton.setVisibility(View.GONE);
        }


        // Zoom changes reported by the preview move the bar, keeping it in step with the camera.
        cameraPreview.setOnZoomCallback(new CameraPreview.OnZoomListener() {

            @Override
            public void onZoomChanged(int zoomValue) {
                zoomBar.setProgress(zoomValue);
            }
        });

        if (cameraHelper.isZoomSupported())
            zoomBar.setVisibility(View.VISIBLE);
        else
            zoomBar.setVisibility(View.GONE);

        // The zoom follows the bar through setZoom while it moves, and applyZoom receives the
        // final value when the touch ends.
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {

                if (cameraPreview != null && seekbar != null) {
                    cameraPreview.applyZoom(seekbar.getProgress());
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (cameraPreview != null) {
                    cameraPreview.setZoom(progress);
                }

            }
        });

        // The listener is set on the static shared camera; only in returnsResult mode does it show
        // the face layout, and only while at least one face is reported.
        CameraCapture.sharedCamera.setFaceDetectionListener(new Camera.FaceDetectionListener(){
            @Override
            public void onFaceDetection(Camera.Face[] faces, Camera cam) {
                if(returnsResult) {   //Face Detection Enabled for Preview Camera.
                    if (faces.length == 0) {
                        Log.e("==>>", "No faces detected");
                        faceLayout.setVisibility(View.GONE);
                    } else {
                        faceLayout.setVisibility(View.VISIBLE);
                        Log.e("==>>", "Faces Detected = " + faces.length);
                    }
                }
            }

        });
        // Failures to start face detection are printed and ignored so the preview keeps working.
        try {
            CameraCapture.sharedCamera.startFaceDetection();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void releaseCamera() {
        // The null check lets this run twice safely; removing the view keeps the next startCamera
        // from stacking a second preview in the layout.
        if (cameraPreview != null) {
            cameraPreview.release();
            if (previewLayout != null) {
                previewLayout.removeView(cameraPreview);
            }

            cameraPreview = null;
        }
    }

    // Toggle between back and front facing camera

    @SuppressLint("NewApi")
    public void flipClick(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
            return;
        if (Camera.getNumberOfCameras() > 1) {
            // Switches between ids 0 and 1; the old camera is released before the new one opens.
            cameraId = (cameraId == 0 ? 1 : 0);
            releaseCamera();
            startCamera(cameraId);
        }
    }

    // Toggle flash if supported

    public void flashClick(View v) {
        // Nothing happens when the current camera has no flash; otherwise the state, the camera
        // setting and the icon change together.
        if (!cameraHelper.isFlashSupported())
            return;
        flashOn = !flashOn;
        cameraHelper.setFlash(flashOn);

        flashButton.setImageResource(flashOn ? R.drawable.flash : R.drawable.flash_off);
    }

    // Cancel and return to the previous screen

    public void cancelClick(View v) {
        finish();

    }

    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            //read and compress the taken picture.
            try {

                // The frame is decoded with a size argument of 800 and passed through
                // prepareBitmap before saving.
                System.gc();
                Bitmap bm = BitmapUtils.decodeBytes(data, 800);
                Bitmap bitmap = BitmapUtils.prepareBitmap(bm);
                // The name mixes the current time in milliseconds and the user id; openFileOutput
                // with mode 0 writes it privately into getFilesDir, which is the path rebuilt
                // below.
                String fileName = "tmp" + System.currentTimeMillis() + UMApp.getInstance().getPrefs().getUserId() + ".jpg";
                FileOutputStream out = CamActivity.this.openFileOutput(fileName, 0);

                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);

                out.close();

                // The legacy Camera API stops the preview after takePicture, so it is restarted
                // here; this also refreshes the gallery thumbnail.
                restartPreview();

                //the next part rotates the image back to the correct orientation
                String filePath =getFilesDir() + "/"+fileName;
                int pixelOrientation;
                int polarity;

                // For the back camera the file's own EXIF orientation picks the case below and
                // polarity stays 1; for the front camera the read value is discarded and
                // ROTATE_270 with polarity -1 is always used. The tag is then overwritten with
                // "90" or "0".
                if (cameraId == 0) {
                    ExifInterface ei = new ExifInterface(filePath);
                    pixelOrientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
                    polarity = 1;

                    ei.setAttribute(ExifInterface.TAG_ORIENTATION, "90");
                    ei.saveAttributes();

                } else {
                    ExifInterface ei = new ExifInterface(filePath);
                    ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
                    pixelOrientation = ExifInterface.ORIENTATION_ROTATE_270;
                    polarity = -1;

                    ei.setAttribute(ExifInterface.TAG_ORIENTATION, "0");
                    ei.saveAttributes();
                }

                // The file is rotated by the snapped device rotation plus an offset per case. For
                // example, the front camera with rotation 90 gives -90 + 270 = 180 degrees and
                // with rotation 0 gives 270; the back camera with ORIENTATION_NORMAL and rotation
                // 90 gives 90. Other EXIF values leave the file unrotated.
                switch (pixelOrientation) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        BitmapUtils.rotateImageFile(filePath, normalizeAngle(rotation + 180));
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_90:
                        BitmapUtils.rotateImageFile(filePath, normalizeAngle(rotation + 90));
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        BitmapUtils.rotateImageFile(filePath, normalizeAngle(polarity * rotation + 270));
                        break;

                    case ExifInterface.ORIENTATION_UNDEFINED:
                        BitmapUtils.rotateImageFile(filePath, normalizeAngle(rotation + 90));
                        break;

                    case ExifInterface.ORIENTATION_NORMAL:
                        BitmapUtils.rotateImageFile(filePath, normalizeAngle(rotation));
                        break;

                    default:
                        //no matching orientation
                        break;
                }

                // In returnsResult mode the path goes back under the "path" extra with RESULT_OK
                // and the screen closes; otherwise the subclass hook receives it.
                if(returnsResult){
                    //Return the image to the previous Activity.
                    Intent result = new Intent();
                    result.putExtra("path",filePath);
                    setResult(Activity.RESULT_OK, result);
                    finish();
                }
                else {
                    onPhotoSaved(filePath);
                }


            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
    };

    // Called with the path of the saved photo
    protected void onPhotoSaved(String path) {
    }

    public void captureClick(View v) {
        try {
            // The flag is set only after takePicture returns, so if takePicture throws the user
            // can press the shutter again.
            if (!isCapturing) {
                cameraHelper.takePicture(pictureCallback);
                isCapturing = true;
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public void selectFromGallery(View v) {
        // bring up the gallery
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The picked image returns through onActivityResult with GALLERY_REQUEST_CODE.
        startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }

    protected void restartPreview() {
        cameraPreview.getCamera().startPreview();
        loadGalleryThumbnail();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The LocationDialog result is handled first and returns before the null-data check, since
        // that dialog may return no data; other result codes leave skipLocationDialog unchanged.
        if (requestCode == LOCATION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                this.skipLocationDialog = true;
            }
            if (resultCode == Activity.RESULT_OK) {
                this.skipLocationDialog = false;
            }
            return;
        }
        if (data == null)
            return;

        // Check which request it is that we're responding to
        if (requestCode == GALLERY_REQUEST_CODE) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // Get the Image from data

                Uri selectedImage = data.getData();
                // Rotation in degrees from the media store or EXIF; 0 skips rotateAndScale and the
                // decoded bitmap is used as is.
                int angle = getExifRotation(selectedImage);
                try {


                    Bitmap decoded = BitmapUtils.prepareBitmap(BitmapUtils.decodeUri(getContentResolver(), selectedImage, 800));

                    Bitmap bitmap;
                    if (angle != 0) {
                        bitmap = BitmapUtils.rotateAndScale(decoded, angle, 800, 800);
                    } else {
                        bitmap = decoded;
                    }

                    File filesDir = getFilesDir();
                    // A unique "cam…tmp" file in the private files directory; its absolute path
                    // goes to onPhotoSaved.
                    File imageFile = File.createTempFile("cam", "tmp", filesDir);
                    System.out.println("StoreImage:" + imageFile.getAbsolutePath().toString());
                    FileOutputStream os = new FileOutputStream(imageFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
                    os.close();
                    onPhotoSaved(imageFile.getAbsolutePath());

                } catch (FileNotFoundException e) {
                    Logger.error(e.getMessage());
                    throw new RuntimeException(e);
                } catch (IOException e) {
                    Logger.error(e.getMessage());
                    throw new RuntimeException(e);
                } catch (NullPointerException e) {
                    // Log exception
                    e.printStackTrace();
                    DialogUtils.showAlert(getString(R.string.error_unknown), getString(R.string.ok), null, CamActivity.this);
                }
            }
        }
        // Checked for any request code: a result of 90 passes its "extra.path" on with the same
        // code and closes this screen, adding the last fix only in roadchecking mode. The
        // "logitude" key is kept as it is, so any reader has to use that same spelling.
        if (resultCode == 90) {
            Intent intent = new Intent();
            System.out.print("Image_path:" + data.getExtras().getString("extra.path"));
            if (isRoadchecking && lastLocation != null) {
                intent.putExtra("latitude", lastLocation.getLatitude());
                intent.putExtra("logitude", lastLocation.getLongitude());
                intent.putExtra("location", lastLocation);

            }
            intent.putExtra("extra.path", data.getExtras().getString("extra.path"));
            setResult(90, intent);
            finish();
        }
    }

    // gets the rotation of an image from the media store or its exif data
    public int getExifRotation(Uri filePath) {
        try {
            // Content Uris use the media store ORIENTATION column, which already holds degrees;
            // file Uris go through EXIF and exifToDegrees. Any other scheme, an empty cursor or an
            // IOException gives 0.
            if (filePath.getScheme().equals("content")) {
                String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
                Cursor cursor = this.getContentResolver().query(filePath, projection, null, null, null);

                if (cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            } else if (filePath.getScheme().equals("file")) {
                ExifInterface exif;
                exif = new ExifInterface(filePath.getPath());
                int rotation = exifToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
                return rotation;
            }
        } catch (IOException e) {
            Logger.error("Error checking exif: " + e.getMessage());
        }
        return 0;
    }

    // load the gallery thumbnail
    private void loadGalleryThumbnail() {
        // Column order matters: index 1 (DATA) and index 3 (DATE_TAKEN) are read by position
        // below.
        String[] projection = new String[]{
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.MIME_TYPE
        };
        final Cursor externalMediaCursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
        final Cursor internalMediaCursor = managedQuery(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");

        String path = null;
        long date = 0;
        // The newest image from each store is taken, and the internal one wins only when its date
        // is strictly later than the external one.
        if (externalMediaCursor != null && externalMediaCursor.moveToFirst()) {
            date = externalMediaCursor.getLong(3);
            path = externalMediaCursor.getString(1);
        }
        if (internalMediaCursor != null && internalMediaCursor.moveToFirst()) {
            if (internalMediaCursor.getLong(3) > date)
                path = internalMediaCursor.getString(1);
        }

        if (path == null)
            return;

        ImageView thumb = (ImageView) findViewById(R.id.ivGallery);

        // Building a file Uri sends getExifRotation down its EXIF branch for this path.
        Uri imageUri = Uri.parse("file://" + path);

        int rotation = getExifRotation(imageUri);

        // don't show the thumbnail if it doesn't exist.  wouldn't want to display a broken image
        File f = new File(path);
        if (!f.exists())
            return;

        // The thumbnail is decoded with a size argument of 100, and rotation is applied only when
        // both sides exceed 100 px.
        Bitmap bitmap = BitmapUtils.decodeFile(path, 100);

        if (rotation != 0 && bitmap != null) {
            if (bitmap.getHeight() > 100 && bitmap.getWidth() > 100) {
                bitmap = BitmapUtils.rotateAndScale(bitmap, rotation, 100, 100);
            }
        }
        if (bitmap != null) {
            thumb.setImageBitmap(bitmap);
        }

    }

    public void gridClick(View v) {
        // isShown is used as the current state, so each click flips the grid between visible and
        // gone.
        boolean gridOn = gridLines.isShown();
        gridLines.setVisibility(gridOn ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Resolvable failures start Play services resolution with request code 9000; otherwise the
        // error dialog is shown when one exists for the code.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException exc) {
                exc.printStackTrace();
            }
        } else {
            showPlayServicesError(connectionResult.getErrorCode());
        }
    }

    private void showPlayServicesError(int errorCode) {
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, 9000);
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Only the three pure rotation constants map to degrees; normal, undefined and mirrored
     * orientations all give 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

}
