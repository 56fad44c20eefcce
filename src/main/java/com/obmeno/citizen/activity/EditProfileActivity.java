/*
 * Lets the signed-in user edit their profile. onCreate fills the form from AppPreferences, and the
 * avatar can be replaced from the camera or gallery. On Update the form is validated and an
 * UpdateProfileTask runs; its result is written back into preferences or turned into a browser
 * link, a sign-out, or a code-verification screen. When the web_api_key resource matches one of
 * two values, the screen also shows zone and ward spinners loaded from the local ORMLite database.
 * In that case a GoogleApiClient connects in onStart and disconnects in onStop, and the first
 * location fix reveals the zone/ward list. The fields zoneId, wardId, zoneName, wardName and
 * photoPath carry choices from the spinner and image callbacks to submitProfile.
 */
package com.obmeno.citizen.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.ApiResponse;
import com.obmeno.citizen.dialog.AvatarSourceDialog;
import com.obmeno.citizen.model.Ward;
import com.obmeno.citizen.model.Zone;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.task.UpdateProfileTask;
import com.obmeno.citizen.utils.AppPreferences;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.utils.BitmapUtils;
import com.obmeno.citizen.utils.DialogUtils;
import com.obmeno.citizen.utils.ImageSaver;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.citizen.view.TypefaceTextView;
import com.obmeno.sanand.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for both spinners and for the Play services connection and
 * location callbacks, so each of those callbacks lands in a method of this class and shares its
 * fields.
 */
public class EditProfileActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the camera result
     * from the gallery result only by comparing against these two values.
     */
    private int galleryRequestCode = 94;
    private int cameraRequestCode = 95;
    /**
     * Checked first in onRequestPermissionsResult; results carrying any other code are ignored.
     */
    private final int permissionRequestCode = 10;
    /**
     * Passed when the app-details settings screen is opened after a denial; no branch in
     * onActivityResult compares against it.
     */
    private final int settingsRequestCode = 12;
    private EditText firstNameField,lastNameField,passwordField, mobileField,
            confirmPasswordField,emailField,addressField;
    private RadioButton femaleRadio,maleRadio;
    GoogleApiClient googleApiClient;
    private Spinner zoneSpinner,wardSpinner;
    private List<Zone> zones;
    private List<Ward> wards;
    private Button updateButton;
    private TextView fbStatusText,titleText;
    private ImageView avatarImage;
    private String photoPath;
    private Bitmap profileBitmap;
    private Context activityContext;
    /**
     * Pixel size of an 80dp avatar, computed in onCreate before setupViews so the Picasso load can
     * resize to it.
     */
    private int avatarSize=0;
    private UpdateProfileTask updateTask;
    /**
     * Empty strings mean nothing chosen. In the zone/ward build they are seeded from preferences
     * and then overwritten by onItemSelected; submitProfile sends whatever they hold.
     */
    private String zoneId = "",wardId = "",wardName = "",zoneName = "";
    private TextInputLayout addressLayout;
    private LinearLayout nonFbUserLayout,zoneWardLayout,zoneWardListLayout;
    /**
     * Set when startLocationUpdates is called before the client has connected; onConnected sees
     * it, makes the request and clears it.
     */
    private boolean locationPending = false;
    private ArrayAdapter<Ward> wardAdapter;
    private ArrayAdapter<Zone> zoneAdapter;
    private TypefaceTextView zoneTextView,wardTextView;
    private Location lastLocation;
    private LocationRequest locationRequest;
    private Ward selectedWard;
    private Zone selectedZone;

    /**
     * The lists are created here so the ArrayAdapters in setupViews can wrap these same instances;
     * later clear/addAll calls followed by notifyDataSetChanged then refresh the spinners without
     * new adapters.
     */
    public EditProfileActivity() {
        zones = new ArrayList<>();
        wards = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        activityContext = this;
        // Must run before setupViews, which reads avatarSize when loading the current avatar.
        avatarSize = UMApp.getInstance().dpToPx(80.0F);

        setupViews();

        UMApp.getInstance().trackScreen(getString(R.string.title_activity_edit_profile),this);
    }

    /**
     * Binds the views and copies stored profile values into them. In the zone/ward build it also
     * seeds both spinners with a "Select" entry at index 0, appends the database rows and restores
     * the saved selection.
     */
    void setupViews(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleText = (TextView) findViewById(R.id.tvActionBarTitle);
        addressLayout = (TextInputLayout) findViewById(R.id.llAddress);
        addressField = (EditText) findViewById(R.id.edAddress);

        fbStatusText = (TextView)findViewById(R.id.tvFBPS);
        avatarImage = (ImageView)findViewById(R.id.ivUserAvtar);
        passwordField = (EditText)findViewById(R.id.edPassword);
        firstNameField = (EditText)findViewById(R.id.edFirstName);
        lastNameField = (EditText)findViewById(R.id.edLastName);
        confirmPasswordField = (EditText)findViewById(R.id.edConfirmPassword);
        emailField = (EditText)findViewById(R.id.edEmail);
        mobileField = (EditText)findViewById(R.id.edMobileNumber);
        maleRadio = (RadioButton) findViewById(R.id.radioMale);
        femaleRadio = (RadioButton) findViewById(R.id.radioFemale);
        updateButton = (Button) findViewById(R.id.btnUpdate);
        nonFbUserLayout = (LinearLayout)findViewById(R.id.llNonFBUser);

        AppPreferences prefs = UMApp.getInstance().getPrefs();
        // An avatar URL containing "missing_img" is treated as having no photo, so the local
        // placeholder is shown instead of a network load.
        if(prefs.getAvatarUrl().contains("missing_img")) {
            avatarImage.setImageResource(R.drawable.img_user_place_holder);
        }else{
            Picasso.with(activityContext).load(prefs.getAvatarUrl())
                    .resize(avatarSize, avatarSize)
                    .centerCrop()
                    .placeholder(R.drawable.img_user_place_holder)
                    .into(avatarImage);
        }

        firstNameField.setText(prefs.getFirstName());
        lastNameField.setText(prefs.getLastName());
        addressField.setText(prefs.getAddress());
        emailField.setText(prefs.getEmail());
        mobileField.setText(prefs.getMobileNumber());

        // An empty stored gender leaves both radios unchecked, so validateForm will ask non-social
        // users to pick one. Any value other than "female", in any case, checks the male radio.
        if(!prefs.getGender().equals("")) {
            if (prefs.getGender().toLowerCase().equals("female")) {
                femaleRadio.setChecked(true);
            } else {
                maleRadio.setChecked(true);
            }
        }
        // Social-login users get the password section hidden and a note naming their provider. A
        // provider matching neither constant leaves the note visible with its layout text.
        if(prefs.isSocialLogin()){
            fbStatusText.setVisibility(View.VISIBLE);
            nonFbUserLayout.setVisibility(View.GONE);

            if(prefs.getLoginProvider().equals(CitizenApi.facebookProvider)) {
                fbStatusText.setText(getString(R.string.fb_ps));
            }else if(prefs.getLoginProvider().equals(CitizenApi.googleProvider)){
                fbStatusText.setText(getString(R.string.google_ps));
            }

        }else{
            fbStatusText.setVisibility(View.GONE);
        }

        // show the address field where it is required
        if(isAddressRequired()){
            addressLayout.setVisibility(View.VISIBLE);
        }

        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChangePhotoClick(view);
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitProfile();
            }
        });

        applyTitleStyle();

        // The whole zone/ward section runs only for these two web_api_key values. Otherwise the
        // spinners, adapters, location request and API client stay null, and onStart, onResume and
        // onStop skip them under the same test.
        if(getString(R.string.web_api_key).equals("WEB_API_KEY_PLACEHOLDER_1") || getString(R.string.web_api_key).equals("WEB_API_KEY_PLACEHOLDER_2")) {
            zoneWardLayout = (LinearLayout) findViewById(R.id.llZoneWard);
            wardTextView = (TypefaceTextView)findViewById(R.id.edWard);
            zoneTextView = (TypefaceTextView)findViewById(R.id.edZone);
            zoneSpinner = (Spinner) findViewById(R.id.spZone);
            wardSpinner = (Spinner) findViewById(R.id.spWard);
            zoneWardListLayout = (LinearLayout) findViewById(R.id.llZoneWardList);
            zoneWardLayout = (LinearLayout) findViewById(R.id.llZoneWard);


            // The sentinel zone at index 0, with id "0", gives the spinner a prompt row, so
            // database zones start at position 1.
            Zone defaultZone = new Zone();
            defaultZone.setName("Select Zone");
            defaultZone.setZoneId("0");
            zones.add(0,defaultZone);

            Ward defaultWard = new Ward();
            defaultWard.setName("Select Ward");
            defaultWard.setId("0");
            wards.add(0,defaultWard);
            // No listener is attached while the adapters and the stored selection are applied;
            // onItemSelected is attached to the zone spinner only after setSelection below.
            zoneSpinner.setOnItemSelectedListener(null);

            zoneAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_dropdown, R.id.tv_item, zones);
            zoneAdapter.setDropDownViewResource(R.layout.item_spinner);
            zoneSpinner.setAdapter(zoneAdapter);

            wardAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_dropdown, R.id.tv_item, wards);
            wardAdapter.setDropDownViewResource(R.layout.item_spinner);
            wardSpinner.setAdapter(wardAdapter);
            wardSpinner.setOnItemSelectedListener(null);

            zoneTextView.setText(prefs.getZoneName());
            wardTextView.setText(prefs.getWardName());

            // Only builds the request and the client; connect() is called in onStart, which runs
            // after onCreate.
            createLocationRequest();
            buildApiClient();
            // The saved values are loaded so that a submit without touching the spinners resends
            // the stored zone and ward.
            zoneId = UMApp.getInstance().getPrefs().getZoneId();
            wardId = UMApp.getInstance().getPrefs().getWardId();
            wardName = UMApp.getInstance().getPrefs().getWardName();
            zoneName = UMApp.getInstance().getPrefs().getZoneName();

            try {
                zones.addAll(UMApp.getInstance().getDbHelper().getAll(Zone.class));

                // Finds the list position of the saved zone. For example, with [Select, zone id
                // "3", zone id "7"] and a saved zoneId of "7", the loop stops with k = 2. If
                // nothing matches, k stays 0 and the sentinel is selected.
                if (!zoneId.isEmpty()) {
                    int i = 0;
                    int k = 0;
                    for (Zone zone : zones) {
                        if (zone.getZoneId().equals(zoneId)) {
                            k = i;
                            break;
                        }
                        i++;
                    }

                    if(zoneAdapter != null) {
                        zoneAdapter.notifyDataSetChanged();

                        if(zoneSpinner !=  null) {
                            zoneSpinner.setSelection(k,false);
                        }
                        zoneSpinner.setOnItemSelectedListener(this);
                    }
                    // Wards are reloaded only for the saved zone (parent_id equals zoneId) and
                    // appended after the "Select Ward" sentinel. The saved wardId is then compared
                    // as a string with each ward's getWardId.
                    if(!wardId.isEmpty()) {
                        Dao<Ward, Integer> wardDao = UMApp.getInstance().getDbHelper().getDao(Ward.class);
                        QueryBuilder<Ward, Integer> queryBuilder = wardDao.queryBuilder();
                        Where<Ward, Integer> where = queryBuilder.where();
                        where.eq("parent_id", zoneId);
                        PreparedQuery<Ward> preparedQuery = queryBuilder.prepare();
                        List<Ward> wardList = wardDao.query(preparedQuery);
                        wards.addAll(wardList);

                        // without a matching ward the zone's index is kept
                        int j = 0;
                        for(Ward w : wards){
                            if(String.valueOf(w.getWardId()).equals(wardId)){
                                k = j;
                                break;
                            }
                            j++;
                        }

                        if(wardAdapter != null) {
                            wardAdapter.notifyDataSetChanged();
                            if(wardSpinner != null) {
                                wardSpinner.setSelection(k);
                            }
                        }
                    }
                } else {
                    // With no saved zone, the sentinel stays selected and the listener is attached
                    // at once.
                    zoneSpinner.setSelection(0);
                    zoneSpinner.setOnItemSelectedListener(this);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Gives the title and the Update button the same bold typeface from UMApp and sets the title
     * text.
     */
    void applyTitleStyle(){
        Typeface boldTypeFace = UMApp.getInstance().getTypeface(3);
        titleText.setTypeface(boldTypeFace);
        updateButton.setTypeface(boldTypeFace);
        titleText.setText(getString(R.string.title_activity_edit_profile));
    }

    /**
     * High-accuracy updates every 5 seconds, or as often as every 500 ms. onLocationChanged stops
     * them after the first non-null fix, so in practice one fix is used.
     */
    private void createLocationRequest() {
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(5 * 1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setFastestInterval(500);
    }


    /**
     * addApiIfAvailable adds LocationServices only if the device supports it. Connection results
     * arrive in onConnected or onConnectionFailed on this activity.
     */
    protected synchronized void buildApiClient() {

        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks)this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener)this)
                .addApiIfAvailable(LocationServices.API)
                .build();
    }

    /**
     * Called from onResume, usually while the client is still connecting; the early return then
     * defers the request through locationPending until onConnected. If neither fine nor coarse
     * location is granted, it returns without requesting updates.
     */
    protected void startLocationUpdates() {
        if(googleApiClient != null && !googleApiClient.isConnected()){
            locationPending = true;
            return;
        }
        if (ActivityCompat.checkSelfPermission(EditProfileActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(EditProfileActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

       LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
                locationRequest,
                this);
    }


    /**
     * Results whose data is null return early, before anything is saved. The camera branch takes
     * the bitmap from the "data" extra, and the gallery branch decodes the picked URI; both are
     * scaled with the value 500 before being shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) return;

        if (resultCode == RESULT_OK && requestCode == cameraRequestCode) {
            Bundle extras = data.getExtras();
            profileBitmap = (Bitmap) extras.get("data");
            profileBitmap = BitmapUtils.resize(profileBitmap, 500);
            avatarImage.setImageBitmap(profileBitmap);
        } else if (resultCode == RESULT_OK && requestCode == galleryRequestCode) {
            Uri imageUri = data.getData();
            try {
                profileBitmap = BitmapUtils.decodeUri(activityContext.getContentResolver(), imageUri, 500);
                avatarImage.setImageBitmap(profileBitmap);
            } catch (NullPointerException e) {
                e.printStackTrace();
                DialogUtils.showAlert(getString(R.string.error_unknown), getString(R.string.ok), null, EditProfileActivity.this);
                return;
            }
        }

        // Runs after either branch and writes whatever profileBitmap currently holds. The returned
        // path is what submitProfile later attaches to the update.
        ImageSaver imageSaver = new ImageSaver(activityContext);
        try {
            photoPath = imageSaver.saveBitmap(profileBitmap);
        } catch (IOException e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * If any storage or camera permission is missing, this only requests them and returns; the
     * user has to tap the avatar again after granting. The chosen source starts the matching
     * intent, and the result comes back through onActivityResult.
     */
    public void onChangePhotoClick(View view) {

        if(requestStoragePermissions()) return;

        AvatarSourceDialog sourceDialog = new AvatarSourceDialog(activityContext);
        sourceDialog.setListener(new AvatarSourceDialog.SourceSelectListener() {
            @Override
            public void onSourceSelected(int resId) {
                switch (resId) {
                    case R.id.rbCamera:
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intent, cameraRequestCode);
                        break;
                    case R.id.rbGallery:
                        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, galleryRequestCode);
                        break;
                    default:
                }
            }
        });
        sourceDialog.show();
    }

    /**
     * Only one web_api_key value makes the address required; this controls both the address
     * field's visibility in setupViews and the address check in validateForm.
     */
    public boolean isAddressRequired(){
        if(getString(R.string.web_api_key).equals("WEB_API_KEY_PLACEHOLDER_3")){
            return true;
        }
        return false;
    }

    /**
     * Returns true when a request was sent, telling the caller to stop, and false when all three
     * permissions are already granted. For example, if only CAMERA is missing, a one-element array
     * is requested.
     */
    public boolean requestStoragePermissions(){

        List<String> permissions = new ArrayList<String>();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.CAMERA);
        if (permissions.size() == 0) return false;

        // request permissions
        ActivityCompat.requestPermissions(EditProfileActivity.this, permissions.toArray(new String[permissions.size()]), permissionRequestCode);

        return true;
    }

    /**
     * Delegates to AppUtils; submitProfile treats a true result as a reason to stop before
     * validating.
     */
    protected boolean isOffline() {
        return AppUtils.showNoInternetDialog((Activity) activityContext);
    }

    /**
     * Returns the message of the first failing check in this order, or an empty string when all
     * pass. Password and confirmation are only compared for equality, so leaving both blank
     * passes. The gender check applies only to non-social logins, and the address check only when
     * isAddressRequired is true.
     */
    private String validateForm() {

        AppPreferences prefs = UMApp.getInstance().getPrefs();
        String error = "";
        if (TextUtils.isEmpty(firstNameField.getText().toString())) {
            error = getString(R.string.alert_fill_firstname);
        } else if(TextUtils.isEmpty(lastNameField.getText().toString())){
            error = getString(R.string.alert_fill_lastname);
        }else if(!passwordField.getText().toString().equals(confirmPasswordField.getText().toString())){
            error = getString(R.string.alert_password_not_match);
        }else if(!prefs.isSocialLogin() && !maleRadio.isChecked() && !femaleRadio.isChecked()){
            error = getString(R.string.alert_select_gender);
        }else if (TextUtils.isEmpty(mobileField.getText().toString())) {
            error = getString(R.string.alert_fill_phone);
        }else if(isAddressRequired() && addressField.getText().toString().isEmpty()) {
            error = getString(R.string.alert_address);
        }

        return error;
    }

    /**
     * Checks connectivity, then the form. It then builds an UpdateProfileTask whose callback
     * handles the server reply, fills the task from the form and the zone/ward/photo fields, and
     * starts it.
     */
    private void submitProfile() {
        if(isOffline()) return;

        String error = validateForm();
        if (!TextUtils.isEmpty(error)) {
            // A validation failure shows its message in a non-cancelable dialog and nothing is
            // sent.
            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
            builder.setCancelable(false)
                    .setMessage(error)
                    .setPositiveButton("ok", null);
            AlertDialog alert = builder.create();
            alert.show();
            return;
        }

        updateTask = new UpdateProfileTask(activityContext, new TaskCallbacks.ResultListener() {

            @Override
            public void onResult(boolean success, boolean cancelled) {

                // The callback can arrive after the user has left; a finishing activity skips all
                // dialogs and preference writes.
                if (EditProfileActivity.this.isFinishing()) return;

                ApiResponse response = updateTask.getResponse();

                // A non-null response that is not a success goes to the error branch. A success
                // goes to the else branch, as does a null response, for which that branch does
                // nothing.
                if (updateTask.getResponse() != null && !updateTask.getResponse().isSuccess()) {
                    if (response != null && response.getError() != null) {
                        if (response.getError().getCode() == 104) {
                            // open the returned link in the browser
                            String url = response.getError().getMessage();
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( url ) );
                            startActivity( browse );
                        } else if(response.getError().getCode() == 302){
                            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                            builder.setCancelable(false)
                                    .setMessage(updateTask.getResponse().getError().getMessage())
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            UMApp.getInstance().getPrefs().setLoggedIn(false);
                                            Intent intent = new Intent(activityContext,StartActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            ((Activity)activityContext).finish();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }else if(response.getError().getCode() == 409){
                            // show otp screen
                            if(response.getError().getData() != null) {
                                // For code 409 any returned profile data is copied into
                                // preferences before the prompt. The second setLoginProvider call
                                // runs last, so the stored provider comes from getSocialProvider.
                                AppPreferences prefs = UMApp.getInstance().getPrefs();
                                prefs.setLoggedIn(true);
                                prefs.setUserId(response.getError().getData().getUserId());
                                prefs.setGender(response.getError().getData().getGender());
                                prefs.setFirstName(response.getError().getData().getFirstName());
                                prefs.setLastName(response.getError().getData().getLastName());
                                prefs.setEmail(response.getError().getData().getEmail());
                                prefs.setAvatarUrl(response.getError().getData().getAvatar().getUrl());
                                prefs.setMobileNumber(response.getError().getData().getMobileNumber());
                                prefs.setNewMobileNumber(response.getError().getData().getNewMobileNumber());
                                prefs.setMobileChangePending(response.getError().getData().isMobileChangePending());
                                prefs.setLoginProvider(response.getError().getData().getLoginProvider());
                                prefs.setAddress(response.getError().getData().getAddress());
                                prefs.setLoginProvider(response.getError().getData().getSocialProvider());
                                prefs.setZoneId(response.getError().getData().getZoneId());
                                prefs.setZoneName(response.getError().getData().getZoneName());
                                prefs.setWardId(response.getError().getData().getWardId());
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                            builder.setCancelable(false)
                                    .setMessage(updateTask.getResponse().getError().getMessage())
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // With no stored number, the typed number becomes the
                                            // stored one. Otherwise a different typed number is
                                            // kept as the new number and marked pending, while an
                                            // equal one is simply stored again. For example,
                                            // stored "111" and typed "222" sets pending with new
                                            // number "222".
                                            if(UMApp.getInstance().getPrefs().getMobileNumber().equals("")){
                                                UMApp.getInstance().getPrefs().setMobileNumber(mobileField.getText().toString().trim());
                                            }else {
                                                if (!mobileField.getText().toString().trim().equals(UMApp.getInstance().getPrefs().getMobileNumber())) {
                                                    UMApp.getInstance().getPrefs().setMobileChangePending(true);
                                                    UMApp.getInstance().getPrefs().setNewMobileNumber(mobileField.getText().toString().trim());
                                                } else {
                                                    UMApp.getInstance().getPrefs().setMobileNumber(mobileField.getText().toString().trim());
                                                }
                                            }
                                            // The verification screen receives the server's mobile
                                            // number as "updateNumber" only when the error carried
                                            // data; this screen then finishes.
                                            Intent intent = new Intent(EditProfileActivity.this, CodeVerificationActivity.class);
                                            if(updateTask.getResponse().getError().getData() != null) {
                                                intent.putExtra("updateNumber", updateTask.getResponse().getError().getData().getMobileNumber());
                                            }
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();

                        }else {

                            // Any other error code shows the server's message with a plain OK.
                            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                            builder.setCancelable(false)
                                    .setMessage(response.getError().getMessage())
                                    .setPositiveButton(getString(R.string.ok), null);
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } else {
                        // A failed response without an error object falls back to the generic
                        // unknown-error text.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                        builder.setCancelable(false)
                                .setMessage(getString(R.string.error_unknown))
                                .setPositiveButton(getString(R.string.ok), null);
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } else {

                    if (response != null) {
                        // On success the returned profile replaces the stored one. As in the 409
                        // branch, the provider stored last comes from getSocialProvider.
                        AppPreferences prefs = UMApp.getInstance().getPrefs();
                        prefs.setLoggedIn(true);
                        prefs.setUserId(response.getData().getUserId());
                        prefs.setGender(response.getData().getGender());
                        prefs.setFirstName(response.getData().getFirstName());
                        prefs.setLastName(response.getData().getLastName());
                        prefs.setEmail(response.getData().getEmail());
                        prefs.setAvatarUrl(response.getData().getAvatar().getUrl());
                        prefs.setMobileNumber(response.getData().getMobileNumber());
                        prefs.setNewMobileNumber(response.getData().getNewMobileNumber());
                        prefs.setMobileChangePending(response.getData().isMobileChangePending());
                        prefs.setLoginProvider(response.getData().getLoginProvider());
                        prefs.setAddress(response.getData().getAddress());
                        prefs.setLoginProvider(response.getData().getSocialProvider());
                        prefs.setZoneId(response.getData().getZoneId());
                        prefs.setZoneName(response.getData().getZoneName());
                        prefs.setWardId(response.getData().getWardId());

                        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                        builder.setCancelable(false)
                                .setMessage(response.getMessage())
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                        // The "profile_updated" local broadcast is sent right after the dialog is
                        // shown, not when OK is tapped, so any receiver registered for it gets it
                        // while this screen is still open.
                        Intent intent = new Intent("profile_updated");
                        LocalBroadcastManager.getInstance(EditProfileActivity.this).sendBroadcast(intent);
                    }
                }

                if (cancelled) return;
            }
        }, "Please wait...\nUpdating your profile", true);

        // Any state other than male checked sends "female", including a social user with neither
        // radio checked.
        updateTask.setGender(maleRadio.isChecked() ? "male" : "female");
        updateTask.setFirstName(firstNameField.getText().toString().trim());
        updateTask.setLastName(lastNameField.getText().toString().trim());
        updateTask.setPassword(passwordField.getText().toString().trim());
        updateTask.setMobile(mobileField.getText().toString().trim());
        // Address is always sent, even when the field is hidden; photoPath is null unless a photo
        // was saved in onActivityResult.
        updateTask.setAddress(addressField.getText().toString().trim());
        updateTask.setEmail(emailField.getText().toString().trim());
        updateTask.setZoneId(zoneId);
        updateTask.setZoneName(zoneName);
        updateTask.setWardId(wardId);
        updateTask.setWardName(wardName);
        updateTask.setPhotoPath(photoPath);

        // Runs on the thread-pool executor rather than AsyncTask's default serial executor, so it
        // does not queue behind other AsyncTasks.
        updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Scans the results in order and stops at the first denied storage or camera permission to
     * choose the message. Denials of any other permission produce no dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] ary) {

        if (requestCode != permissionRequestCode) return;

        // if permission denied
        String message = "";
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grantResult = ary[i];
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                    message = getString(R.string.msg_dialog_no_storage_permission);
                    break;
                } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                    message = getString(R.string.msg_dialog_no_storage_permission);
                    break;
                } else if (Manifest.permission.CAMERA.equals(permission)) {
                    message = getString(R.string.msg_dialog_no_camera_permission);
                    break;
                }
            }
        }
        if (!message.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false)
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // OK opens this app's system settings page so the user can grant the
                            // permission there.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, settingsRequestCode);
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * The toolbar's up arrow behaves like the back button; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Completes a location request that onResume deferred while the client was connecting.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if(locationPending) {
            startLocationUpdates();
            locationPending = false;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Both spinners report here, told apart by view id. A zone choice stores its id and name and
     * reloads that zone's wards behind a fresh "Select Ward" sentinel. It also resets the ward
     * spinner to position 0 and attaches this listener to it, so wards become selectable only
     * after a zone selection fires. A ward choice stores its id and name.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapterView.getId() == R.id.spZone) {
            selectedZone = zones.get(i);
            zoneId = selectedZone.getZoneId();
            zoneName = selectedZone.getName();
            try {
                // The list is cleared before the query, so if the query throws, the ward spinner
                // is left with no entries, not even the sentinel.
                wards.clear();
                Dao<Ward, Integer> wardDao = UMApp.getInstance().getDbHelper().getDao(Ward.class);
                QueryBuilder<Ward, Integer> queryBuilder = wardDao.queryBuilder();
                Where<Ward, Integer> where = queryBuilder.where();
                where.eq("parent_id", selectedZone.getZoneId());
                PreparedQuery<Ward> preparedQuery = queryBuilder.prepare();
                List<Ward> wardList = wardDao.query(preparedQuery);
                wards.addAll(wardList);

                Ward defaultWard = new Ward();
                defaultWard.setName("Select Ward");
                defaultWard.setId("0");
                wards.add(0,defaultWard);

                if(wardSpinner != null && wardAdapter != null) {
                    wardSpinner.setSelection(0);
                    wardAdapter.notifyDataSetChanged();
                    wardSpinner.setOnItemSelectedListener(this);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (adapterView.getId() == R.id.spWard) {
            selectedWard = wards.get(i);
            wardId = selectedWard.getWardId();
            wardName = selectedWard.getName();
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * In the zone/ward build this asks for updates on each resume; while the client is still
     * connecting, this only sets locationPending.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(getString(R.string.web_api_key).equals("WEB_API_KEY_PLACEHOLDER_1") || getString(R.string.web_api_key).equals("WEB_API_KEY_PLACEHOLDER_2")) {
            startLocationUpdates();
        }
    }

    /**
     * Shows the Play services error dialog for the given code, if one exists, under the same
     * request code used for resolution in onConnectionFailed.
     */
    private void showPlayServicesError(int result) {
        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(result, this, 9000);
        if (errorDialog != null)
            errorDialog.show();
    }

    /**
     * Connection is opened here and closed in onStop under the same build test, so the client is
     * only connected while the activity is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(getString(R.string.web_api_key).equals("WEB_API_KEY_PLACEHOLDER_1") || getString(R.string.web_api_key).equals("WEB_API_KEY_PLACEHOLDER_2")) {
            if(googleApiClient != null) {
                googleApiClient.connect();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(getString(R.string.web_api_key).equals("WEB_API_KEY_PLACEHOLDER_1") || getString(R.string.web_api_key).equals("WEB_API_KEY_PLACEHOLDER_2")) {
            if(googleApiClient != null) {
                googleApiClient.disconnect();
            }
        }
    }

    /**
     * A failure with a resolution launches it for the user; without one, the Play services error
     * dialog is shown instead.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000 /* REQUEST_RESOLVE_ERROR */);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            showPlayServicesError(connectionResult.getErrorCode());
            return;
        }
    }

    /**
     * Keeps the first non-null fix, stops further updates, and only then reveals the zone/ward
     * list layout.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            lastLocation = location;
            stopLocationUpdates();
            zoneWardListLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removal is attempted only while connected; after onStop has disconnected the client this
     * does nothing.
     */
    protected void stopLocationUpdates() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

}
