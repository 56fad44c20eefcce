/*
 * Runs the attendance screen: it shows the user's name and the current time, follows the device
 * position through the fused location API and, when a front camera exists, keeps a live camera
 * preview for taking a selfie. A tap on the mark button checks connectivity and location settings,
 * then calls submitAttendance. That method may return early to wait for the preview or for a
 * picture, and it is called again by the preview-ready listener and by the picture callback. Once
 * a location and, where needed, a selfie path are ready, an AttendanceTask uploads them with the
 * notes, and dialogs show the outcome. The location client connects in onStart and disconnects in
 * onStop, while location updates and the camera start in onResume and stop in onPause.
 */
package com.obmeno.citizen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.dialog.LocationDialog;
import com.obmeno.citizen.model.SubmitResponse;
import com.obmeno.citizen.task.AttendanceTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.AppPreferences;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.utils.BitmapUtils;
import com.obmeno.citizen.utils.CameraCapture;
import com.obmeno.citizen.utils.DeveloperSettings;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.citizen.view.CameraPreview;
import com.obmeno.sanand.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

/**
 * Serves as the connection and failure callback for the Google API client and as the fused
 * location listener, so each new fix arrives in onLocationChanged.
 */
public class MarkAttendanceActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private TextView usernameText;
    private TextView officeText;
    private TextView clockTimeText;
    private TextView clockAmPmText;
    private TextView clockDateText;
    private TextView clockMonthText;
    private TextView clockYearText;
    private TextView currentLocationText;
    private TextView officeNameText;
    private TextView officeLocationText;
    private TextView zoneWardText;
    private ImageView locationIndicator;
    private EditText notesEdit;
    private FrameLayout markAttendanceLayout;

    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    /**
     * Controls whether onConnected and onResume start fused location updates.
     */
    private boolean shouldRequestUpdates = true;
    private Location lastLocation = null;
    /**
     * Written only by updateLocationUI; submitAttendance refuses to go on while it is null and
     * hands it to the task.
     */
    private LatLng currentLatLng;
    private TextView titleText;
    String titleValue = "";
    /**
     * Filled only when the launching intent carries a location, and sent to the task as the
     * address.
     */
    String addressValue = "";

    /**
     * When true, submitAttendance rejects notes that are empty after trimming; it starts as false.
     */
    private boolean noteRequired = false;
    /**
     * Request code for LocationDialog; onActivityResult submits when that dialog answers
     * RESULT_OK.
     */
    private int locationRequestCode = 99;
    /**
     * Results carrying this code are ignored in onActivityResult.
     */
    private int otherRequestCode = 102;

    private ProgressDialog progressDialog;

    private AttendanceTask attendanceTask;

    private RelativeLayout previewContainer;
    private CameraPreview cameraPreview;
    private CameraCapture cameraCapture;
    /**
     * Set once takePicture has been requested, so a later pass through submitAttendance that
     * already has a saved selfie uploads instead of capturing again.
     */
    public boolean isClicked = false;
    /**
     * Last snapped device orientation in degrees (0, 90, 180 or 270), kept by the orientation
     * listener and used to rotate the saved selfie.
     */
    private int rotation = 90;
    private LinearLayout selfieLayout;
    private OrientationEventListener orientationListener;
    private int orientationTolerance = 30;
    /**
     * Facing that findCameraIndex searches for; the picture callback also checks it to choose the
     * EXIF handling.
     */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private boolean hasFrontCamera = false;
    private boolean previewReady = false;
    /**
     * Set when a submit arrives before the preview is ready; the preview-ready listener then
     * replays submitAttendance.
     */
    private boolean pendingCapture = false;
    /**
     * Path of the rotated selfie in app-private storage; it stays null until a picture is saved
     * and is then passed to the task.
     */
    private String selfiePath;



    private String attendanceType = "";
    /**
     * Read from the extras for the face-recognition type and forwarded unchanged to the task.
     */
    private boolean isSelfieVerified = false;

    /**
     * Receives the captured JPEG, saves it to a private file, rotates the file to match the device
     * orientation, records the path and calls submitAttendance again to start the upload.
     */
    android.hardware.Camera.PictureCallback pictureCallback = new android.hardware.Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, android.hardware.Camera camera) {

            try {
                System.gc();


                // Decodes the bytes with the limit 800 passed to BitmapUtils, and the prepared
                // bitmap is re-encoded below as JPEG at quality 100.
                Bitmap src = BitmapUtils.prepareBitmap(BitmapUtils.decodeBytes(data, 800));
                // Adding the current milliseconds and the user ID makes each capture a new file,
                // of the form "tmp" + millis + userId + ".jpg".
                String fileName = "tmp" + System.currentTimeMillis() + UMApp.getInstance().getPrefs().getUserId() + ".jpg";
                FileOutputStream fos = openFileOutput(fileName, Context.MODE_PRIVATE);
                src.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                Logger.debug("Bitmap " + "Width " + src.getWidth() + " Height " + src.getHeight());

                fos.close();

                // The android.hardware.Camera preview stops after takePicture, so it is restarted
                // here to keep the on-screen preview live.
                restartPreview();

                // openFileOutput writes into getFilesDir, so this path points at the file just
                // written.
                String photoPath = getFilesDir() + "/" + fileName;
                File f = new File(photoPath);
                System.out.print(f.length() + "");

                // Multiplier for the device rotation in the ROTATE_270 case: 1 for the back
                // camera, -1 for the front camera, so the front camera subtracts the device
                // rotation instead of adding it.
                int degree = 1;
                int orientation;

                // For the back camera the angle comes from the EXIF orientation read here, before
                // the tag is overwritten with "90".
                if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    ExifInterface exif = new ExifInterface(photoPath);
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, "90");
                    exif.saveAttributes();
                } else {
                    ExifInterface exif = new ExifInterface(photoPath);
                    exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, "0");
                    exif.saveAttributes();
                    // Front camera pictures are always treated as rotated by 270 with a mirrored device rotation
                    degree = -1;
                    orientation = ExifInterface.ORIENTATION_ROTATE_270;
                }

                // Turns the orientation and the device rotation into a file rotation; for example
                // a back-camera picture with normal EXIF taken at rotation 90 is rotated 90.
                // Orientations not listed, such as flips, leave the file unrotated.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_UNDEFINED:
                        // An undefined orientation is handled the same way as ROTATE_90.
                        BitmapUtils.rotateImageFile(photoPath, normalizeAngle(rotation + 90));
                        break;

                    case ExifInterface.ORIENTATION_NORMAL:
                        BitmapUtils.rotateImageFile(photoPath, normalizeAngle(rotation));
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_90:
                        BitmapUtils.rotateImageFile(photoPath, normalizeAngle(rotation + 90));
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        BitmapUtils.rotateImageFile(photoPath, normalizeAngle(rotation + 180));
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        // Front camera at rotation 90 gives -90 + 270 = 180 and at rotation 0
                        // gives 270; a back camera reporting 270 at rotation 180 gives 450, which
                        // normalizeAngle turns into 90.
                        BitmapUtils.rotateImageFile(photoPath, normalizeAngle(degree * rotation + 270));
                        break;
                }

                // The path is set before calling submitAttendance; because isClicked is already
                // true, that call skips capture and goes on to upload.
                selfiePath = photoPath;
                submitAttendance();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Logger.info("FileNotFoundException , Error " + e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Logger.info("IOException , Error " + e.getMessage());
            } finally {
                Logger.info("finally");
            }
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_mark_attendance );
        // Views must be bound first, because the extras below change selfieLayout visibility and
        // updateLocationUI writes into views.
        initViews();
        Bundle bundle = getIntent().getExtras();
        if( bundle != null ) {
            if( bundle.containsKey( "title" ) ) {
                titleValue = bundle.getString( "title" );

            }

            if( bundle.containsKey( "extra.location" ) ) {
                lastLocation = bundle.getParcelable( "extra.location" );
                addressValue = bundle.getString( "address" );
            }

            if(bundle.containsKey("type")){
                attendanceType = bundle.getString("type");

                // The face-recognition type hides the selfie panel and makes submitAttendance skip
                // capture; the caller's verification flag is sent instead.
                if(attendanceType.equals("mark_attendance_with_face_recoginition")){
                    selfieLayout.setVisibility(View.GONE);

                    isSelfieVerified = bundle.getBoolean("is_selfie_verified");

                }
            }

        }

        // The request must exist before onStart connects the client, since onConnected uses it to
        // start updates.
        createLocationRequest();
        buildGoogleApiClient();
        // A location passed in by the caller is shown at once and fills currentLatLng, so a submit
        // does not have to wait for the first fused fix.
        if( lastLocation != null ) {
            updateLocationUI( lastLocation );
        }

    }

    void initViews() {
        Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        getSupportActionBar().setDisplayShowTitleEnabled( false );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        titleText = (TextView) findViewById(R.id.tvActionBarTitle);
        notesEdit = (EditText) findViewById(R.id.editNotes);
        usernameText = (TextView) findViewById( R.id.tfUsername );
        officeText = (TextView) findViewById( R.id.tfAssignedOffice );
        clockTimeText = (TextView) findViewById( R.id.textClockTime );
        clockAmPmText = (TextView) findViewById( R.id.textClockAM );
        clockDateText = (TextView) findViewById( R.id.textClockDate );
        clockMonthText = (TextView) findViewById( R.id.textClockMonth );
        clockYearText = (TextView) findViewById( R.id.textClockYear );
        currentLocationText = (TextView) findViewById( R.id.tfCurrentLocation );
        officeNameText = (TextView) findViewById( R.id.tfCurrentOfficeName );
        markAttendanceLayout = (FrameLayout) findViewById( R.id.flMarkAttendance );
        // The button area stays gray until updateLocationUI turns it green on the first known
        // location.
        markAttendanceLayout.setBackgroundColor( getResources().getColor( R.color.gray_8c ) );
        zoneWardText = (TextView) findViewById( R.id.tfZoneWard );
        officeLocationText = (TextView) findViewById( R.id.textIsOfficeLocation );
        locationIndicator = (ImageView) findViewById( R.id.imgCurrentLocindicator );
        selfieLayout = (LinearLayout) findViewById(R.id.llSelfie);

        officeLocationText.setVisibility( View.INVISIBLE );
        locationIndicator.setVisibility( View.INVISIBLE );
        zoneWardText.setVisibility(View.INVISIBLE);
        titleText.setText("Mark Attendance");
        AppPreferences pref = UMApp.getInstance().getPrefs();
        usernameText.setText( pref.getFirstName() + " " + pref.getLastName() );

        Calendar calendar = Calendar.getInstance();
        // Calendar.HOUR runs from 0 to 11, and am or pm comes from HOUR_OF_DAY; at 14:05 the clock
        // shows "02:05" and "pm".
        int hr = calendar.get(Calendar.HOUR);
        int min = calendar.get(Calendar.MINUTE);
        int date = calendar.get(Calendar.DATE);
        String month = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US);



        clockTimeText.setText(((hr > 9) ? hr + "" : "0" + hr) + ":" + ((min > 9) ? min + "" : "0" + min));
        clockAmPmText.setText((calendar.get(Calendar.HOUR_OF_DAY) >= 12) ? "pm" : "am");
        // Days below 10 are zero-padded, so the 7th shows as "07,".
        clockDateText.setText(((date > 9) ? date + "" : "0" + date) + ",");
        clockMonthText.setText(month);
        clockYearText.setText(calendar.get(Calendar.YEAR) + "");



        selfieLayout = (LinearLayout) findViewById(R.id.llSelfie);
        // The result decides whether the selfie panel, the orientation listener and, later in
        // onResume, the camera are set up at all.
        hasFrontCamera = hasFrontCamera();

        if(hasFrontCamera){
            selfieLayout.setVisibility(View.VISIBLE);
            previewContainer = (RelativeLayout) findViewById(R.id.rlPreview);
            // Readings within orientationTolerance of a right angle snap rotation to that angle,
            // so 100 gives 90; readings between windows, such as 45, keep the previous value.
            orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
                @Override
                public void onOrientationChanged(int i) {
                    if (isOrientationNear(i, 0)) {
                        rotation = 0;
                    } else if (isOrientationNear(i, 90)) {
                        rotation = 90;
                    } else if (isOrientationNear(i, 180)) {
                        rotation = 180;
                    } else if (isOrientationNear(i, 270)) {
                        rotation = 270;
                    }
                }
            };


        }else{
            selfieLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Inclusive window from d - tolerance to d + tolerance. With the default of 30 and d = 180
     * that is 150-210. The window for 0 also wraps to cover 330-359.
     */
    protected boolean isOrientationNear(int i, int d) {
        int from = d - orientationTolerance;
        int to = d + orientationTolerance;
        // The second range only matters when from is negative, which happens for d = 0; for d =
        // 270 it covers 600 to 660, above any reading.
        return (from <= i  && i <= to) || (from + 360 <= i && i <= to + 360);
    }

    /**
     * Checks every camera and keeps the index of the last front-facing one; returns true if any
     * exists, and false when there are no cameras.
     */
    boolean hasFrontCamera(){
        android.hardware.Camera.CameraInfo ci = new android.hardware.Camera.CameraInfo();
        int camCount = -1;
        for (int i = 0; i < android.hardware.Camera.getNumberOfCameras(); i++) {
            android.hardware.Camera.getCameraInfo(i,ci);

            if (ci.facing== android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT)
                camCount = i;
        }

        return (camCount != -1);
    }

    /**
     * Index of the first camera whose facing matches cameraFacing.
     */
    private int findCameraIndex(){
        Camera.CameraInfo ci = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, ci);
            if (ci.facing == cameraFacing) return i;
        }
        return cameraFacing;
    }

    /**
     * Builds the preview for the given camera, inserts it at index 0 so it sits beneath the
     * container's other children, and wraps its Camera in the CameraCapture used by
     * submitAttendance. If the preview constructor throws, the activity shows a toast and
     * finishes, and nothing below runs.
     */
    private void setupCamera(int camIndex){
        Logger.debug("setupCamera");
        try{
            cameraPreview = new CameraPreview(this, camIndex, CameraPreview.BlankMode.NoBlank);
            cameraPreview.setOnPreviewReady(new CameraPreview.PreviewReadyListener() {
                @Override
                public void onPreviewReady() {
                    // Replays a submit that arrived before the preview could take pictures.
                    previewReady = true;
                    if(pendingCapture)submitAttendance();
                }
            });

        } catch ( Exception e ){
            Toast.makeText(this, R.string.cannot_connect_to_camera, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
        cameraPreview.setCenter(previewParams.height/2, previewParams.width/2);
        previewContainer.addView(cameraPreview, 0, previewParams);

        cameraCapture = new CameraCapture(cameraPreview.getCamera());
    }

    private void releaseCamera(){
        if(cameraPreview != null){
            Logger.debug("releaseCamera");
            // Cleared so that a submit after the next resume waits for the new preview instead of
            // using a released camera.
            previewReady = false;
            cameraPreview.release();
            previewContainer.removeView(cameraPreview);
            cameraPreview = null;
        }

    }

    protected void restartPreview(){
        cameraPreview.getCamera().startPreview();
    }

    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        // Asks for a fix every 10 seconds at high accuracy, while accepting updates as often as
        // every 3 seconds.
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(3000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected synchronized void buildGoogleApiClient() {
        // Registers this activity for both connection success and failure and adds the location
        // API; onStart connects the client.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApi(LocationServices.API)
                .build();
    }

    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates( googleApiClient, locationRequest, this );
    }

    @Override
    public void onConnected(Bundle bundle) {

        // Covers the case where the connection completes after onResume has run, since onResume
        // only starts updates on a client that is already connected.
        if( shouldRequestUpdates ) {
                startLocationUpdates();
        }
    }

    protected void stopLocationUpdates() {
        // Skips removal when the client has not connected, which can happen when onPause comes
        // before the connection completes.
        if( googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates( googleApiClient, this );
        }
    }

    @Override
    public void onLocationChanged( Location location ) {
        // Null fixes are ignored, so the last known position stays in place.
        if( location != null ) {
            updateLocationUI( location );
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Resolvable failures start the resolution flow with request code 9000; other failures
        // pass their error code to showPlayServicesError.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch ( IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            showPlayServicesError(connectionResult.getErrorCode());

        }
    }

    private void showPlayServicesError(int errorCode){
        GooglePlayServicesUtil.getErrorDialog(errorCode, this, 9000);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        int id = item.getItemId();
        switch( item.getItemId() ) {
            // The toolbar up arrow acts the same as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected( item );
    }

    @Override
    public void onStart() {
        super.onStart();
        googleApiClient.connect();
    }

    @Override
    public void onResume() {
        super.onResume();
        if( googleApiClient.isConnected() ) {
            if( shouldRequestUpdates ) {
                startLocationUpdates();
            }
        }
        // A camera is set up only when none is held and a front camera exists, and the orientation
        // listener is enabled together with it.
        if(cameraPreview == null && hasFrontCamera){
            orientationListener.enable();
            setupCamera(findCameraIndex());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Everything started in onResume is stopped here: location updates, the orientation
        // listener and the camera.
        stopLocationUpdates();
        if(hasFrontCamera) {
            orientationListener.disable();
            releaseCamera();
        }
    }

    public void btnMarkAttendanceClick( View view ) {
        // Returns early when isLocationBlocked reports true.
        if( isLocationBlocked() ) {
            return;
        }
        int locationMode = AppUtils.getLocationMode(this);
        // Submit directly only when mock locations are off and the location mode is 3; otherwise ask via the location dialog
        if( Settings.Secure.getString( getContentResolver(), "mock_location" ).equals( "0" )
                && DeveloperSettings.getInstance().isLocationEnabled() && locationMode == 3 ) {
            submitAttendance();
        } else {
            // A RESULT_OK answer from this dialog reaches submitAttendance through
            // onActivityResult.
            startActivityForResult( new Intent( this, LocationDialog.class ), locationRequestCode );
        }
    }

    @SuppressLint("NewApi")
    private void updateLocationUI( Location location ) {
        // Turns the button area from gray to green and stores the coordinates that
        // submitAttendance sends.
        markAttendanceLayout.setBackgroundColor(getResources().getColor(R.color.green_button));
        currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        currentLocationText.setText("Lt: " + location.getLatitude() + "  Lng: " + location.getLongitude());
    }

    @Override
    public void onStop() {
        super.onStop();
        googleApiClient.disconnect();
    }

    public void btnBackClick( View view ) {
        finish();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Any other request code, including the 9000 used for Play services resolution, falls
        // through with no action.
        if( requestCode == locationRequestCode && resultCode == Activity.RESULT_OK ) {
            submitAttendance();
        } else if( requestCode == otherRequestCode ) {
            return;
        }
    }

    /**
     * Adjusts an angle by one step of 360 in either direction; the sums built in the picture
     * callback stay between 0 and 540, so 450 becomes 90 and 540 becomes 180.
     */
    protected int normalizeAngle(int angle){
        if(angle < 0)  angle += 360;
        if(angle > 360) angle -= 360;
        return angle;
    }

    public void onGPSRefreshClick( View view ) {

    }

    /**
     * Runs as a series of gates: notes, then location, then (except for face recognition) a ready
     * preview and a saved selfie. Each unmet gate shows a dialog or starts the missing step and
     * returns, and the preview listener or picture callback calls this method again later. Only
     * when all gates pass does it start the upload task.
     */
    private void submitAttendance() {

        if( noteRequired && notesEdit.getText().toString().trim().isEmpty() ) {
            AlertDialog.Builder builder = new AlertDialog.Builder( MarkAttendanceActivity.this );
            builder.setCancelable(false);
            builder.setMessage("Please type some note.")
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }

        if( currentLatLng == null ) {
            AlertDialog.Builder builder = new AlertDialog.Builder( MarkAttendanceActivity.this );
            builder.setCancelable(false);
            builder.setMessage(R.string.progress_dialog_current_location_message)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }

        Logger.debug("btnMarkAttendanceClicked");

        // Capture is needed only for types other than face recognition and only on devices with a
        // front camera; otherwise the upload goes ahead without a selfie.
        if(!attendanceType.equals("mark_attendance_with_face_recoginition")) {
            if (hasFrontCamera) {
                Logger.info("isFrontCameraAvailable");
                if (!previewReady) {
                    Logger.info("!isPreviewReady");
                    pendingCapture = true;
                    return;
                } else {
                    pendingCapture = false;
                    try {
                        // Both a first tap and an earlier capture that produced no file lead to a
                        // new picture; the picture callback calls back in once the file is saved.
                        if (!isClicked || selfiePath == null) {
                            Logger.info("!!isClicked || selfiePath == null");
                            cameraCapture.takePicture(pictureCallback);
                            isClicked = true;
                            return;
                        }
                    } catch (Exception e) {
                        Logger.info("btnMarkAttendanceClicked , Error " + e.getMessage());
                        e.printStackTrace();
                    }
                    // Reached without a selfie only when the try block threw before a picture was
                    // requested.
                    if (selfiePath == null) {
                        onSelfieSkipped();
                        return;
                    }
                }

            }
        }

        Logger.info("PD will init");
        // The dialog cannot be dismissed by touching outside it or by going back, so further taps
        // are blocked until the result callback closes it.
        progressDialog = new ProgressDialog(MarkAttendanceActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_dialog_message));
        progressDialog.show();

        // Location updates stop once submission begins and restart only on the next onResume.
        stopLocationUpdates();

        attendanceTask = new AttendanceTask(MarkAttendanceActivity.this, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean result, boolean connectivity) {
                // Results that arrive after the activity has started finishing are dropped, so no
                // dialogs are shown on a closing window.
                if (MarkAttendanceActivity.this.isFinishing())
                    return;

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                SubmitResponse response = attendanceTask.getResponse();
                if (!result) {
                    if (response != null && response.getError() != null && response.getError().getMessage() != null) {
                        if (response.getError().getCode() == 104) {
                            String url = response.getError().getMessage();
                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                url = "http://" + url;
                            }

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } else if (response.getError().getCode() == 302) {
                            if (MarkAttendanceActivity.this.isFinishing())
                                return;
                            AlertDialog.Builder builder = new AlertDialog.Builder(MarkAttendanceActivity.this);
                            builder.setCancelable(false);
                            builder.setMessage(response.getError().getMessage())
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();

                                            UMApp.getInstance().getPrefs().setLoggedIn(false);
                                            Intent i = new Intent(MarkAttendanceActivity.this, HomeActivity.class);
                                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(i);
                                            finish();
                                        }
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else if (response != null && response.getError() != null && response.getError().getMessage() != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MarkAttendanceActivity.this);
                            builder.setTitle(getString(R.string.app_name));
                            builder.setMessage(response.getError().getMessage());
                            builder.show();
                        }
                    } else {
                        // Failures without a usable error message fall back to the generic
                        // attendance error text.
                        if (MarkAttendanceActivity.this.isFinishing())
                            return;
                        AlertDialog.Builder builder = new AlertDialog.Builder(MarkAttendanceActivity.this);
                        builder.setTitle(getString(R.string.app_name));
                        builder.setMessage(R.string.error_mark_attendance);
                        builder.show();
                    }
                } else {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MarkAttendanceActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage(response.getMessage())
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();

                                        // Resets the value stored under this key to an empty
                                        // string before returning home.
                                        UMApp.getInstance().getPrefs().getSharedPreferences().edit().putString("last_call_attendance_timing_date","").commit();

                                        Intent i = new Intent(MarkAttendanceActivity.this, HomeActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(i);
                                        finish();
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, getString(R.string.msg_please_wait), true);

        // selfiePath is null here for the face-recognition type or on devices without a front
        // camera.
        attendanceTask.setLatLng(currentLatLng);
        attendanceTask.setAddress(addressValue);
        attendanceTask.setNotes(notesEdit.getText().toString());
        attendanceTask.setSelfieVerified(isSelfieVerified);
        attendanceTask.setSelfiePath(selfiePath);

        // executeOnExecutor exists only from API 11; using the thread pool lets this task run
        // alongside other AsyncTasks instead of waiting in the default serial queue.
        if (Build.VERSION.SDK_INT < 11) {
            attendanceTask.execute();
        } else {
            attendanceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    void onSelfieSkipped(){

    }

    public void searchLocationClick(View view) {

    }

    /**
     * Delegates to AppUtils.showNoInternetDialog, and a true result stops the mark-attendance tap.
     */
    protected boolean isLocationBlocked(){
        return AppUtils.showNoInternetDialog(this);
    }

}
