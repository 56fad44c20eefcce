/*
 * Lets a user build a complaint from a photo, category, description, address and location, then
 * uploads it with DraftIssueUploader or, with no network, stores it as a DraftIssue. onCreate
 * reads the launching extras. initViews then reshapes the form by menu name and prefills it from
 * an RWA office, a Complain template or a draft's coordinates. The Play services client is
 * connected in onStart and dropped in onStop; while locationAutoUpdate is true, its fused fixes
 * refresh latLng and the address. Submitting runs validateForm, optional photo and location
 * prompts, a network check and then submitIssue, whose callback routes on the server result.
 */
package com.obmeno.citizen.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.dialog.LocationDialog;
import com.obmeno.citizen.model.IdResult;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.task.DraftIssueUploader;
import com.obmeno.citizen.model.Complain;
import com.obmeno.citizen.model.DraftIssue;
import com.obmeno.citizen.model.RWAOffice;
import com.obmeno.citizen.model.Ward;
import com.obmeno.citizen.model.Zone;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.utils.NetworkUtils;
import com.obmeno.citizen.utils.ImageSaver;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.citizen.utils.BitmapUtils;
import com.obmeno.citizen.utils.DialogUtils;
import com.obmeno.citizen.view.TypefaceTextView;
import com.obmeno.sanand.R;
import com.squareup.picasso.Picasso;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Registers itself as the GoogleApiClient connection callbacks, the connection-failure listener
 * and the fused LocationListener. The client built in buildGoogleApiClient therefore reports back
 * through onConnected, onConnectionFailed and onLocationChanged on this same instance; onMapReady
 * has an empty body.
 */
public class SubmitIssueActivity extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, OnMapReadyCallback {

    private ScrollView scrollView;
    private ImageView transparentOverlay;
    private EditText descriptionField;

    private TextView actionBarTitle;
    private ImageView mapImage;
    private Button submitButton;
    private TextView addressText;
    private TextView categoryNameView;
    private TextView consultOfficerText;
    private TextView galleryText;
    private ImageView issuePhoto;
    private TextView changePhotoText;
    private LinearLayout cameraGalleryLayout;
    private ProgressDialog progressDialog;
    /**
     * Set only when the screen is opened with a draft_issue extra. saveDraft fills this same
     * object rather than a new one, and a successful submit deletes the stored record by its id.
     */
    private DraftIssue draftIssue;
    private EditText addressField;
    private LinearLayout draftFooter;
    private TypefaceTextView draftTitle;
    private LinearLayout consultOfficerLayout;
    /**
     * Reloaded from the database on every onResume by refreshDrafts and used only to show and word
     * the draft footer.
     */
    private List<DraftIssue> drafts;

    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private Location currentLocation;
    /**
     * Held in a field so the result callback, which runs after executeOnExecutor, can read the
     * uploader's result through getResult.
     */
    private DraftIssueUploader submitTask;

    /**
     * Category and subcategory chosen in SelectCategoryActivity; an id of 0 means nothing was
     * chosen. validateForm rejects a category id of 0, and submitIssue treats a subcategory id of
     * 0 as no subcategory when it builds the category text.
     */
    private int categoryId;
    private int subCategoryId;
    private String categoryName;
    private String subCategoryName;
    /**
     * Path of the photo to upload, or null when there is none. It starts as the camera file or
     * gallery path and is later overwritten by the path ImageSaver returns on a background thread;
     * onChangePhotoClick resets it.
     */
    private String imagePath;
    private Bitmap issueBitmap;
    /**
     * Passed through unchanged from the launching extras to the category picker, to drafts and to
     * the uploader.
     */
    private String channelIds;
    /**
     * Output file handed to the camera app; onActivityResult reads the photo back from it, and a
     * null value there drops the capture.
     */
    private File issueImageFile;
    private LinearLayout propertyTypeLayout;
    private Spinner propertyTypeSpinner;
    /**
     * Both codes are final constants, which lets permissionRequestCode serve as a case label in
     * onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 10;
    private final int settingsRequestCode = 12;
    private boolean photoSkipped;
    /**
     * Selects the form variant. validateForm, submitIssue and onCategoryClick call methods on it
     * without a null check, so submitting and category picking rely on the launching intent
     * supplying extra.menu.name.
     */
    private String menuName;
    /**
     * Loaded for the rwa menu from the office id kept in preferences; when both of its coordinates
     * are non-zero, onLocationChanged ignores every fused fix.
     */
    private RWAOffice rwaOffice;
    /**
     * Jurisdiction names read from preferences, with a placeholder inserted at index 0, and shown
     * in the property type spinner.
     */
    ArrayList<String> jurisdictions = new ArrayList<>();
    /**
     * Optional template from the extra.compain extra. It sets the title, button text, hints and
     * default values, and decides which fields may be edited.
     */
    private Complain complain;
    private String title = "";
    /**
     * Location that will be submitted. It can come from a draft, the RWA office, the complain
     * template, a search result or a fused fix, and whichever source wrote last wins.
     */
    private LatLng latLng;
    /**
     * Last address text from geocoding or from the location search, forwarded to the search screen
     * so it can start from it.
     */
    private String address;
    private LinearLayout zoneLayout;
    private LinearLayout wardLayout;
    private Spinner zoneSpinner;
    private Spinner wardSpinner;
    private LinearLayout mapAddressLayout;
    /**
     * Request codes matched in onActivityResult. The branches there test them in sequence, so each
     * must differ from the others and from AppUtils.mockLocationRequestCode.
     */
    private int searchLocationRequestCode = 201;
    private int locationDialogRequestCode = 99;
    private int categoryRequestCode = 90;
    private int officerRequestCode = 96;
    private int galleryRequestCode = 94;
    private int cameraRequestCode = 95;
    /**
     * Turns true once AppUtils.checkMockLocation flags a fix. After that, onLocationChanged
     * ignores all fixes until the mock location request returns RESULT_OK and clears the flag.
     */
    private boolean locationChecked = false;
    /**
     * Consulting officer picked in SelectStatutoryOfficersActivity. An empty id fails validation
     * for the encroachment form, and both values are cleared whenever the jurisdiction selection
     * changes.
     */
    private String officerUserId = "";
    private String officerName = "";
    /**
     * Group index reported back by the category picker and sent to it again on the next open; it
     * stays -1 until the picker reports one.
     */
    private int expandedGroup = -1;
    /**
     * Set before the first reverse geocode and not cleared anywhere in this class. Only the first
     * handled fix gets a geocoded address; later fixes update the coordinate text only.
     */
    private boolean geocoding = false;
    /**
     * While true, fused fixes overwrite latLng and the address. It turns false for drafts, for the
     * rwa menu, for a non-editable complain location and once the user opens the location search.
     * It turns true again if a draft has no coordinates or the search is cancelled.
     */
    private boolean locationAutoUpdate = true;
    /**
     * True after LocationDialog returns RESULT_OK. prepareSubmit then skips the GPS check and
     * requires latLng instead, and validateForm starts rejecting a null location.
     */
    private boolean locationConfirmed = false;
    private List<Zone> zones = new ArrayList<>();
    private List<Ward> wards = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_issue);
        // Extras are read before initViews because the view setup branches on draftIssue,
        // menuName, title and complain.
        Bundle args = getIntent().getExtras();
        // A draft supplies its own coordinates, so automatic updates are turned off to keep fused
        // fixes from replacing them. restoreDraftLocation turns them back on when the draft has
        // none.
        if (args != null && args.containsKey("draft_issue")) {
            draftIssue = (DraftIssue) args.getSerializable("draft_issue");
            locationAutoUpdate = false;
        }
        if (args != null && args.containsKey("channel_ids")) {
            channelIds = args.getString("channel_ids");
        }

        if (args != null && args.containsKey("extra.menu.name")) {
            menuName = args.getString("extra.menu.name");
            if (menuName != null) {
                // RWA complaints use the stored office location, so automatic updates are turned
                // off for that menu.
                if (menuName.equalsIgnoreCase("rwa")) {
                    locationAutoUpdate = false;
                }
            }
        }

        if (args != null && args.containsKey("extra.compain.title")) {
            title = args.getString("extra.compain.title");
        }

        if (args != null && args.containsKey("extra.compain")) {
            complain = (Complain) args.getSerializable("extra.compain");
        }

        initViews();

        // The location request is created before the client is built, and both exist before
        // onStart connects the client, because onConnected uses them to request updates.
        createLocationRequest();
        buildGoogleApiClient();
        UMApp.getInstance().trackScreen(getString(R.string.title_activity_issue_submit), this);
    }

    /**
     * Binds every view, then reshapes the form by menu name, applies the title, restores a draft
     * location, loads the RWA office and finally applies the complain template. Later steps
     * overwrite text set by earlier ones, so this order decides which source wins.
     */
    void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        actionBarTitle = (TextView) findViewById(R.id.tvActionBarTitle);
        mapImage = findViewById(R.id.map);
        submitButton = (Button) findViewById(R.id.btnSubmitIssue);
        addressText = (TextView) findViewById(R.id.tvAddress);
        categoryNameView = (TextView) findViewById(R.id.tvCategoryName);
        consultOfficerText = findViewById(R.id.tvConsultOfficer);
        galleryText = (TextView) findViewById(R.id.tvGallery);
        issuePhoto = (ImageView) findViewById(R.id.ivIssuePhoto);
        cameraGalleryLayout = (LinearLayout) findViewById(R.id.llCameraGallery);
        changePhotoText = (TextView) findViewById(R.id.tvChangePhoto);
        changePhotoText.setVisibility(View.GONE);
        descriptionField = (EditText) findViewById(R.id.edDescription);
        addressField = (EditText) findViewById(R.id.edAddress);
        draftFooter = (LinearLayout) findViewById(R.id.llDraftFooter);
        draftTitle = (TypefaceTextView) findViewById(R.id.textDraftTitle);
        scrollView = findViewById(R.id.scrollView);
        propertyTypeSpinner = findViewById(R.id.spinPropertyType);
        zoneSpinner = findViewById(R.id.spinZone);
        wardSpinner = findViewById(R.id.spinWard);
        consultOfficerLayout = findViewById(R.id.llConsultOfficer);
        propertyTypeLayout = findViewById(R.id.llSpinPropertyLyt);
        zoneLayout = findViewById(R.id.llSpinZoneLyt);
        wardLayout = findViewById(R.id.llSpinWardLyt);
        mapAddressLayout = findViewById(R.id.llMapAddressLyt);

        galleryText.setVisibility(View.GONE);


        // The encroachment form needs a jurisdiction and a consulting officer instead of a typed
        // address. It shows those rows and hides the address field and the map block, and
        // validateForm skips the address check for it.
        if (menuName != null && menuName.contains("special task force encroachment drive")) {
            consultOfficerLayout.setVisibility(View.VISIBLE);
            propertyTypeLayout.setVisibility(View.VISIBLE);
            categoryNameView.setText(getString(R.string.submit_complaint_encroachment));
            descriptionField.setHint(getString(R.string.hint_description));
            addressField.setVisibility(View.GONE);
            mapAddressLayout.setVisibility(View.GONE);


            Gson gson = new Gson();

            // Gson returns null when the stored JSON is null or empty. The null check below covers
            // that case by leaving the spinner without an adapter.
            jurisdictions = gson.fromJson(UMApp.getInstance().getPrefs().getJurisdictions()
                    , new TypeToken<ArrayList<String>>() {
                    }.getType());

            if (jurisdictions != null) {
                // The placeholder occupies position 0; validateForm and onConsultOfficerClick both
                // treat position 0 as no jurisdiction chosen.
                jurisdictions.add(0, "Select Jurisdiction");

                ArrayAdapter dataAdapter = new ArrayAdapter(this,
                        android.R.layout.simple_spinner_item, jurisdictions);
                dataAdapter.setDropDownViewResource(android.R.layout
                        .simple_spinner_dropdown_item);
                propertyTypeSpinner.setAdapter(dataAdapter);
            }


        } else if (menuName != null && menuName.contains("home_compost")) {
            // Home compost reports carry no description, which matches validateForm: it skips the
            // description check when the menu name contains home_compost.
            descriptionField.setVisibility(View.GONE);
            submitButton.setText(getString(R.string.submit_issue_en));
        }
        transparentOverlay = findViewById(R.id.ivTransparent);
        // The transparent image lies over the map area inside the ScrollView. On down and move it
        // asks the ScrollView not to intercept and returns false, so the touch passes to the views
        // below. On up it performs the click, lets the ScrollView intercept again and consumes the
        // event.
        transparentOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        // Disable touch on transparent view
                        return false;
                    case MotionEvent.ACTION_UP:
                        view.performClick();
                        // Allow ScrollView to intercept touch events.
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        return false;
                    default:
                        return true;
                }
            }
        });
        // Runs before populateComplain so a template title can replace the default or extra title.
        applyTitleStyle();

        // Needs addressText bound above, since a draft with coordinates writes them there.
        restoreDraftLocation();

        if (menuName != null && menuName.equalsIgnoreCase("rwa")) {
            addressField.setHint(getString(R.string.rwa_address_hint));
        } else {
            addressField.setHint(getString(R.string.issue_address));
        }
        // For the rwa menu with a stored office id, the office row is looked up by _id. Its
        // address fills both address views and the field is locked; its coordinates become latLng
        // and the map image. queryForFirst yields null when no row matches, which leaves the form
        // unchanged.
        if (menuName != null && menuName.equalsIgnoreCase("rwa") && UMApp.getInstance().getPrefs().getRwaOfficeId() != null) {
            try {
                rwaOffice = UMApp.getInstance().getDbHelper()
                        .getDao(RWAOffice.class).queryBuilder().where()
                        .eq("_id", UMApp.getInstance().getPrefs().getRwaOfficeId())
                        .queryForFirst();

                if (rwaOffice != null) {
                    addressField.setText(rwaOffice.getAddress());
                    addressField.setEnabled(false);
                    addressText.setText(rwaOffice.getAddress());
                    latLng = new LatLng(rwaOffice.getLatitude(), rwaOffice.getLongitude());
                    loadStaticMap(latLng);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Applied after the RWA block, so template defaults override office values wherever both
        // are set.
        if (complain != null) populateComplain();

        // The officer list depends on the jurisdiction passed in onConsultOfficerClick, so any
        // jurisdiction change clears the chosen officer. A Spinner also reports its initial
        // selection once laid out, and that only clears values that are still empty.
        propertyTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                officerName = "";
                consultOfficerText.setText("");
                officerUserId = "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        if ("Northvale".equals("Eastbrook")) {
            zoneLayout.setVisibility(View.VISIBLE);
            wardLayout.setVisibility(View.VISIBLE);

            Zone zone = new Zone();
            zone.setName("Select Zone");
            zone.setZoneId("0");
            zones.add(0, zone);

            Ward ward = new Ward();
            ward.setName("Select Ward");
            ward.setId("0");
            wards.add(0, ward);

            try {
                zones.addAll(UMApp.getInstance().getDbHelper().getAll(Zone.class));
                wards.addAll(UMApp.getInstance().getDbHelper().getAll(Ward.class));
            } catch (SQLException e) {
                e.printStackTrace();
            }

            ArrayAdapter zoneAdapter = new ArrayAdapter(this,
                    android.R.layout.simple_spinner_item, zones);
            zoneAdapter.setDropDownViewResource(android.R.layout
                    .simple_spinner_dropdown_item);
            zoneSpinner.setAdapter(zoneAdapter);

            ArrayAdapter wardAdapter = new ArrayAdapter(this,
                    android.R.layout.simple_spinner_item, wards);
            wardAdapter.setDropDownViewResource(android.R.layout
                    .simple_spinner_dropdown_item);
            wardSpinner.setAdapter(wardAdapter);
        }
    }

    /**
     * Each text setting is applied only when non-empty, so a missing template value keeps the
     * default set earlier. The editable flags are applied whenever their section exists.
     */
    private void populateComplain() {
        if (complain.getTitle() != null && !TextUtils.isEmpty(complain.getTitle()))
            actionBarTitle.setText(complain.getTitle());
        if (complain.getActionName() != null && !TextUtils.isEmpty(complain.getActionName()))
            submitButton.setText(complain.getActionName());
        if (complain.getDescription() != null) {
            if (complain.getDescription().getHint() != null && !TextUtils.isEmpty(complain.getDescription().getHint()))
                descriptionField.setHint(complain.getDescription().getHint());
            if (complain.getDescription().getDefaultValue() != null && !TextUtils.isEmpty(complain.getDescription().getDefaultValue()))
                descriptionField.setText(complain.getDescription().getDefaultValue());
            descriptionField.setEnabled(complain.getDescription().isEditable());
        }

        if (complain.getAddress() != null) {
            if (complain.getAddress().getHint() != null && !TextUtils.isEmpty(complain.getAddress().getHint()))
                addressField.setHint(complain.getAddress().getHint());
            if (complain.getAddress().getDefaultValue() != null && !TextUtils.isEmpty(complain.getAddress().getDefaultValue())) {
                addressField.setText(complain.getAddress().getDefaultValue());
                addressText.setText(complain.getAddress().getDefaultValue());
            }
            addressField.setEnabled(complain.getAddress().isEditable());
        }
        if (complain.getLocation() != null) {
            // Both coordinate strings must be non-empty before parsing, and a non-numeric value
            // makes Double.parseDouble throw NumberFormatException. For example, latitude 12.97
            // and longitude 77.59 give latLng (12.97, 77.59) and load the map at that point.
            if (!UMApp.getInstance().firstNonEmpty(complain.getLocation().getLongitude(), "").equalsIgnoreCase("")
                    && !UMApp.getInstance().firstNonEmpty(complain.getLocation().getLatitude(), "").equalsIgnoreCase("")) {
                latLng = new LatLng(Double.parseDouble(complain.getLocation().getLatitude()), Double.parseDouble(complain.getLocation().getLongitude()));
                loadStaticMap(latLng);
            }
            // A non-editable template location stops automatic updates, and onSearchLocationClick
            // also refuses to open the search in that case.
            locationAutoUpdate = complain.getLocation().isEditable();
        }
    }

    /**
     * Only coordinates come back from a draft here; they are shown as text and the map image is
     * not loaded. A draft with an empty latitude re-enables automatic updates so fused fixes fill
     * the location. One with latitude 12.97 and longitude 77.59 shows Lt: 12.97  Lng: 77.59.
     */
    private void restoreDraftLocation() {
        if (draftIssue != null) {
            if (draftIssue.getLocation_latitude() == null
                    || draftIssue.getLocation_latitude().equalsIgnoreCase("")
                    || draftIssue.getLocation_longitude() == null
                    || draftIssue.getLocation_longitude().equalsIgnoreCase("")) {
                locationAutoUpdate = true;
                return;
            }

            LatLng loc = new LatLng(
                    Double.parseDouble(draftIssue.getLocation_latitude())
                    , Double.parseDouble(draftIssue.getLocation_longitude()));

            latLng = loc;
            addressText.setText("Lt: " + loc.latitude + "  Lng: " + loc.longitude);
        }
    }

    /**
     * Takes typeface index 3 from UMApp for the title and the submit button; an empty title falls
     * back to the default submit screen title.
     */
    void applyTitleStyle() {
        Typeface tf = UMApp.getInstance().getTypeface(3);
        actionBarTitle.setTypeface(tf);
        if (title.isEmpty()) {
            actionBarTitle.setText(getString(R.string.title_activity_issue_submit));
        } else {
            actionBarTitle.setText(title);
        }

        submitButton.setTypeface(tf);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        int id1 = item.getItemId();
        // The toolbar's up arrow, enabled in initViews, behaves like the back button.
        if (id1 == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The location dialog returning OK means the user has dealt with the location prompt.
        // Marking it confirmed and re-entering onSubmitIssueClick resumes the submit flow from
        // validation, and prepareSubmit then skips the GPS check.
        if (requestCode == locationDialogRequestCode && resultCode == RESULT_OK) {
            locationConfirmed = true;
            onSubmitIssueClick(null);
        } else if (requestCode == locationDialogRequestCode && resultCode == RESULT_CANCELED) {

        } else if (requestCode == AppUtils.mockLocationRequestCode && resultCode == RESULT_OK) {
            locationChecked = false;
        } else if (requestCode == categoryRequestCode && resultCode == RESULT_OK) {
            // The picker's result intent is read without a null check. The label joins both names,
            // so Roads and Potholes give Roads - Potholes, and the accent color marks the field as
            // filled.
            Bundle bundle = data.getExtras();
            categoryId = bundle.getInt("category_id");
            subCategoryId = bundle.getInt("sub_category_id");
            categoryName = bundle.getString("category_name");
            subCategoryName = bundle.getString("sub_category_name");
            if (bundle.containsKey("expanded_group"))
                expandedGroup = bundle.getInt("expanded_group");
            categoryNameView.setText(categoryName + " - " + subCategoryName);
            categoryNameView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        } else if (resultCode == RESULT_OK && requestCode == cameraRequestCode) {
            // issueImageFile is a plain field. If this activity instance was recreated while the
            // camera was open, it is null here and the capture is dropped.
            if (issueImageFile == null) {
                Logger.debug("issueImagePath " + null);
                return;
            }
            imagePath = issueImageFile.getAbsolutePath();

            issueBitmap = BitmapUtils.decodeFile(issueImageFile.getAbsolutePath(), 800);

            try {
                // Camera apps may store pixels unrotated and record the turn in the EXIF
                // orientation tag. Values 3, 6 and 8 mean 180, 90 and 270 degrees, and any other
                // value leaves the bitmap as decoded. For 90 and 270 the new bitmap swaps width
                // and height, so a 400x300 decode becomes 300x400.
                ExifInterface ei = new ExifInterface(imagePath);
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                Logger.debug("orientation " + orientation);
                Matrix matrix = new Matrix();

                if (orientation == 3) {
                    Logger.debug("orientation ORIENTATION_ROTATE_180 " + orientation);
                    matrix.postRotate(180);

                    issueBitmap = Bitmap.createBitmap(issueBitmap, 0, 0, issueBitmap.getWidth(), issueBitmap.getHeight(), matrix, true); // rotating bitmap
                } else if (orientation == 6) {
                    Logger.debug("orientation ORIENTATION_ROTATE_90 " + orientation);
                    matrix.postRotate(90);

                    issueBitmap = Bitmap.createBitmap(issueBitmap, 0, 0, issueBitmap.getWidth(), issueBitmap.getHeight(), matrix, true); // rotating bitmap
                } else if (orientation == 8) {
                    Logger.debug("orientation ORIENTATION_ROTATE_90 " + orientation);
                    matrix.postRotate(270);

                    issueBitmap = Bitmap.createBitmap(issueBitmap, 0, 0, issueBitmap.getWidth(), issueBitmap.getHeight(), matrix, true); // rotating bitmap
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            issuePhoto.setImageBitmap(issueBitmap);

            // Saving runs off the main thread. When saveBitmap returns, its path replaces
            // imagePath; on an IOException the camera file's path stays in place.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Log.d("Image Thread Run Time", "" + new Date());
                    ImageSaver imageSaver = new ImageSaver(SubmitIssueActivity.this);
                    try {
                        imagePath = imageSaver.saveBitmap(issueBitmap);
                    } catch (IOException e) {
                        Logger.error(e.getMessage());
                    }
                    Log.d("Image Thread Close Time", "" + new Date());
                }
            });

            // The camera and gallery buttons give way to the change photo link until
            // onChangePhotoClick restores them.
            cameraGalleryLayout.setVisibility(View.GONE);
            changePhotoText.setVisibility(View.VISIBLE);
        } else if (resultCode == RESULT_OK && requestCode == galleryRequestCode) {
            // Gallery picks arrive as a content URI, which is decoded directly; the file path is
            // only needed for reading the EXIF orientation.
            Uri imageFileUri = data.getData();
            try {
                issueBitmap = BitmapUtils.decodeUri(getContentResolver(), imageFileUri, 800);
                try {
                    imagePath = getRealPathFromUri(this, imageFileUri);
                    Logger.debug("issueImagePath " + imagePath);
                    // No file path means no EXIF lookup. The IOException is caught just below, the
                    // bitmap is shown unrotated, and imagePath remains null until the background
                    // save sets it.
                    if (imagePath == null)
                        throw new IOException("No file path for " + imageFileUri);
                    ExifInterface ei = new ExifInterface(imagePath);
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    Logger.debug("orientation " + orientation);

                    Matrix matrix = new Matrix();

                    if (orientation == 3) {
                        Logger.debug("orientation ORIENTATION_ROTATE_180 " + orientation);
                        matrix.postRotate(180);

                        issueBitmap = Bitmap.createBitmap(issueBitmap, 0, 0, issueBitmap.getWidth(), issueBitmap.getHeight(), matrix, true); // rotating bitmap
                    } else if (orientation == 6) {
                        Logger.debug("orientation ORIENTATION_ROTATE_90 " + orientation);
                        matrix.postRotate(90);

                        issueBitmap = Bitmap.createBitmap(issueBitmap, 0, 0, issueBitmap.getWidth(), issueBitmap.getHeight(), matrix, true); // rotating bitmap
                    } else if (orientation == 8) {
                        Logger.debug("orientation ORIENTATION_ROTATE_90 " + orientation);
                        matrix.postRotate(270);

                        issueBitmap = Bitmap.createBitmap(issueBitmap, 0, 0, issueBitmap.getWidth(), issueBitmap.getHeight(), matrix, true); // rotating bitmap
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                issuePhoto.setImageBitmap(issueBitmap);

                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Image Thread Run Time", "" + new Date());
                        ImageSaver imageSaver = new ImageSaver(SubmitIssueActivity.this);
                        try {
                            imagePath = imageSaver.saveBitmap(issueBitmap);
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
                DialogUtils.showAlert(getString(R.string.error_unknown), getString(R.string.ok), null, SubmitIssueActivity.this);
            }
        } else if (requestCode == searchLocationRequestCode && resultCode == RESULT_OK) {
            if (resultCode == RESULT_CANCELED) {
                return;
            }

            // The address is cleared first, so a result without extra.address falls back to the
            // coordinate text below.
            address = null;
            if (data.getExtras().containsKey("extra.address")) {
                address = data.getExtras().getString("extra.address");
                addressText.setText(address);
                addressField.setText(address);
            }
            data.getExtras().containsKey("extra.georesults");

            if (data.getExtras().containsKey("extra.location")) {
                // When no fix exists yet, currentLocation is filled with an empty-provider
                // Location. The next onSearchLocationClick can then pass the chosen point back as
                // extra.location.
                latLng = data.getParcelableExtra("extra.location");
                if (currentLocation == null) {
                    currentLocation = new Location("");
                }
                currentLocation.setLatitude(latLng.latitude);
                currentLocation.setLongitude(latLng.longitude);
                loadStaticMap(latLng);
            }
            if (address == null) {
                addressText.setText("Lt: " + latLng.latitude + "  Lng: " + latLng.longitude);
            }
        } else if (requestCode == searchLocationRequestCode && resultCode == RESULT_CANCELED) {
            locationAutoUpdate = true;
        } else if (requestCode == settingsRequestCode) {
            // Returning from the app settings screen rechecks permissions and asks again for any
            // that are still missing.
            checkPermissions();
        } else if (requestCode == officerRequestCode && resultCode == RESULT_OK) {
            // The chosen officer's id and name come back from the officer picker, and the name is
            // shown in accent color.
            Bundle bundle = data.getExtras();
            officerUserId = bundle.getString("user_id");
            officerName = bundle.getString("officerName");
            consultOfficerText.setText(officerName);
            consultOfficerText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
    }

    private void openEditProfile() {
        startActivity(new Intent(this, EditProfileActivity.class));
    }

    /**
     * Resolves a content URI to a file path by reading the MediaStore DATA column of the first
     * row. The cursor is closed in the finally block whether or not the lookup succeeds.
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
        // Names start with JPEG_, the yyyyMMdd_HHmmss stamp and an underscore. createTempFile
        // appends its own unique part before .jpg, so two captures in the same second still get
        // different files. The public Pictures directory is created when absent.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        if (!storageDir.exists())
            storageDir.mkdirs();

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        Logger.debug("Path " + imagePath);
        return image;
    }

    /**
     * addApiIfAvailable lets the client build even when the location API is unavailable on the
     * device; onStart connects it and onStop disconnects it.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApiIfAvailable(LocationServices.API)
                .build();
    }

    /**
     * Updates start only when fine or coarse location has been granted; otherwise this returns
     * silently. Results arrive in onLocationChanged at the pace set by createLocationRequest.
     */
    protected void requestLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    private void createLocationRequest() {
        // Asks for a fix about every 5000 ms, accepts fixes as often as every 500 ms, and uses
        // priority 100, the library's high accuracy level.
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(5000);
        locationRequest.setPriority(100);
        locationRequest.setFastestInterval(500);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A resolvable failure launches the Play services resolution with request code 9000.
        // Otherwise the library's error dialog for the code is shown, when one exists.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            showErrorDialog(connectionResult.getErrorCode());
        }
    }

    private void showErrorDialog(int errorCode) {
        Dialog errorDialog =
                GooglePlayServicesUtil.getErrorDialog(errorCode, this, 9000);
        // getErrorDialog can return null, in which case nothing is shown.
        if (errorDialog != null) {
            errorDialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting in onStart and disconnecting in onStop ties the location client to the
        // visible lifetime; onConnected then starts updates.
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        googleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Without location permission nothing happens here; permissions are requested in
        // checkPermissions, which the camera and search handlers call.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The last known fix only loads the static map. latLng and the address text wait for the
        // first fix that arrives through onLocationChanged.
        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (location != null && locationAutoUpdate) {
            loadStaticMap(new LatLng(location.getLatitude(), location.getLongitude()));
        }
        requestLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // When an RWA office holds non-zero coordinates, every fix is ignored and the office
        // location is kept. A fix flagged by AppUtils.checkMockLocation sets locationChecked,
        // which blocks all later fixes. Otherwise a fix is handled only while locationAutoUpdate
        // is true.
        if (rwaOffice != null && (rwaOffice.getLatitude() != 0 && rwaOffice.getLongitude() != 0))
            return;
        if (location != null && !locationChecked) {
            if (AppUtils.checkMockLocation(this, location)) {
                locationChecked = true;
            } else if (locationAutoUpdate) {
                handleNewLocation(location);
            }
        }
    }

    /**
     * Stores the fix and shows its coordinates as text such as Lt: 12.97  Lng: 77.59. The fix
     * becomes the submitted location, but the static map image is not refreshed here.
     */
    private void handleNewLocation(Location location) {
        currentLocation = location;
        Logger.info("getLatitude " + location.getLatitude() + " getLongitude " + location.getLongitude());
        addressText.setText("Lt: " + location.getLatitude() + "  Lng: " + location.getLongitude());
        latLng = new LatLng(location.getLatitude(), location.getLongitude());

        if (latLng != null && !geocoding) {
            geocoding = true;
            // Geocoder.getFromLocation runs on the calling thread and may throw when the service
            // is unavailable; any exception is printed and the coordinate text stays. The address
            // used is the last line, the one at getMaxAddressLineIndex.
            try {
                Geocoder geocoder = new Geocoder(this);
                List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    address = addresses.get(0).getAddressLine(addresses.get(0).getMaxAddressLineIndex());
                    addressField.setText(address);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void stopLocationUpdates() {
        // submitIssue, onSearchLocationClick and onPause call this, possibly before the client has
        // connected, so removal is attempted only on a connected client.
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    public void onClickDraftFooter(View v) {
        // Opens the list of saved drafts; refreshDrafts shows this footer only when at least one
        // draft exists.
        startActivity(new Intent(this, DraftIssueListActivity.class));
    }

    /**
     * Called from prepareSubmit when no network is available. The draft is saved before the dialog
     * appears, and the dialog can only be closed by its button, which also closes this screen.
     */
    public void btnDraftClick(View v) {
        saveDraft();
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setCancelable(false);
        adb.setTitle("No Internet connectivity");
        adb.setMessage(getString(R.string.saved_as_draft_msg))
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SubmitIssueActivity.this.finish();
                    }
                });

        AlertDialog dialog = adb.create();
        dialog.show();
    }

    /**
     * Copies the current form into draftIssue, creating one on first save. Location fields are
     * written only when latLng exists, so a new draft saved without a location has no coordinates.
     * restoreDraftLocation later re-enables automatic updates for such a draft.
     */
    void saveDraft() {
        if (draftIssue == null) {
            draftIssue = new DraftIssue();
        }
        draftIssue.setCategory(categoryId);
        draftIssue.setCategoryName(categoryName);
        draftIssue.setSubCategory(subCategoryId);
        draftIssue.setSubCategoryName(subCategoryName);
        draftIssue.setDescription(descriptionField.getText().toString().trim());
        // The date comes from getCurrentDate, and refreshDrafts orders drafts by this date column.
        draftIssue.setDate(getCurrentDate());
        draftIssue.setImagePath(imagePath);
        draftIssue.setChannelIds(channelIds);
        draftIssue.setMenuName(menuName);
        if (latLng != null) {
            // RWA drafts store the office coordinates when rwaOffice was loaded in initViews.
            if (menuName != null && menuName.equalsIgnoreCase("rwa") && rwaOffice != null) {
                draftIssue.setLocation_latitude("" + rwaOffice.getLatitude());
                draftIssue.setLocation_longitude("" + rwaOffice.getLongitude());
            } else {
                draftIssue.setLocation_latitude("" + latLng.latitude);
                draftIssue.setLocation_longitude("" + latLng.longitude);
            }
        }
        try {
            UMApp.getInstance().getDbHelper().save(draftIssue);
        } catch (Exception e) {

        }
    }

    /**
     * Formats the current time through UMApp.formatDate, passing false as its second argument.
     */
    public String getCurrentDate() {
        Date date = Calendar.getInstance().getTime();
        return UMApp.getInstance().formatDate(date, false);
    }

    public void onSubmitIssueClick(View v) {
        AppUtils.hideKeyboard(this);

        // validateForm returns the message of the first failing rule, or an empty string; any
        // message stops the submit here.
        final String error = validateForm();
        if (!TextUtils.isEmpty(error)) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setCancelable(false);
            adb.setMessage(error).setPositiveButton(getString(R.string.ok), null);
            AlertDialog alert = adb.create();
            alert.show();
            return;
        }

        // This branch covers a missing photo when photos are optional. A missing mandatory photo
        // never gets here, since validateForm has already rejected it.
        if (imagePath == null && !UMApp.getInstance().getPrefs().isPhotoMandatory()) {
            // When the app_name resource equals one specific build name and the user has not
            // skipped the photo, an alert urges adding one. Its button opens the photo source
            // dialog, and the submit does not continue until the user taps submit again.
            if (!photoSkipped && getString(R.string.app_name).equals("Rivertown Civic")) {
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setCancelable(false);
                adb.setMessage(getString(R.string.alert_photo_alert));
                adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showPhotoSourceDialog();
                    }
                });
                AlertDialog alert = adb.create();
                alert.show();
            } else if (!photoSkipped && "Northvale".equals("Westfield")) {
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setCancelable(false);
                adb.setMessage(getString(R.string.alert_photo_alert));
                adb.setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        photoSkipped = true;
                        if (getString(R.string.app_name).equals("Hillcrest Civic")) {
                            if (UMApp.getInstance().getPrefs().getMobileNumber().equals("") && UMApp.getInstance().getPrefs().isLoggedIn()) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SubmitIssueActivity.this);
                                alertDialog.setCancelable(false);
                                alertDialog.setTitle(R.string.sign_in);
                                alertDialog.setMessage(getString(R.string.alert_fb_login_required))
                                        .setNegativeButton(R.string.cancel,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        dialog.dismiss();
                                                    }
                                                }
                                        ).setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openEditProfile();
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog alert = alertDialog.create();
                                alert.show();
                            } else {
                                prepareSubmit(error);
                            }
                        } else if ("Northvale".equals("Westfield")
                                && !menuName.contains("special task force encroachment drive")) {
                            confirmSubmit(error);
                        } else {
                            prepareSubmit(error);
                        }
                    }
                });
                adb.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showPhotoSourceDialog();
                    }
                });
                AlertDialog alert = adb.create();
                alert.show();
            } else {
                // Any other build goes on without a photo.
                confirmSubmit(error);
            }
        } else {
            // For one specific build name, a logged-in user with an empty mobile number is sent to
            // profile editing instead of submitting.
            if (getString(R.string.app_name).equals("Hillcrest Civic")) {
                if (UMApp.getInstance().getPrefs().getMobileNumber().equals("") && UMApp.getInstance().getPrefs().isLoggedIn()) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(SubmitIssueActivity.this);
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(R.string.sign_in);
                    alertDialog.setMessage("You need to Update mobile number for further action.")
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }
                            ).setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openEditProfile();
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                } else {
                    prepareSubmit(error);
                }
            } else if ("Northvale".equals("Westfield")
                    && !menuName.contains("special task force encroachment drive")) {
                confirmSubmit(error);
            } else {
                prepareSubmit(error);
            }
        }
    }

    private void confirmSubmit(final String error) {
        if ("Northvale".equals("Westfield") && !menuName.contains("special task force encroachment drive")) {
            AlertDialog alert = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.alert_confirm_complaint_location))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            prepareSubmit(error);
                        }
                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onSearchLocationClick(null);
                        }
                    }).create();
            alert.show();
        } else {
            prepareSubmit(error);
        }
    }

    /**
     * Runs the location gate, then the network gate, then the upload. The location gate depends on
     * locationConfirmed, which only the LocationDialog result sets.
     */
    private void prepareSubmit(String error) {
        if (!locationConfirmed) {
            // Before confirmation, GPS off or a location mode other than 3 from
            // AppUtils.getLocationMode opens LocationDialog, whose RESULT_OK re-enters
            // onSubmitIssueClick with locationConfirmed set. With GPS on and mode 3, the flow
            // continues without setting the flag.
            int locationMode = AppUtils.getLocationMode(this);
            if (!AppUtils.isGpsEnabled(this) || locationMode != 3) {
                Intent mockLocation = new Intent(this, LocationDialog.class);
                startActivityForResult(mockLocation, locationDialogRequestCode);
                return;
            }
        } else if (latLng == null) {
            error = getString(R.string.alert_valid_location_issue);
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setCancelable(false);
            adb.setMessage(error).setPositiveButton(getString(R.string.ok), null);
            AlertDialog alert = adb.create();
            alert.show();
            return;
        }

        // Offline submits become drafts: btnDraftClick saves the form and ends the screen.
        if (!NetworkUtils.isNetworkAvailable()) {
            btnDraftClick(null);
            return;
        }

        // The user cannot cancel this dialog; only the upload callback dismisses it.
        progressDialog = new ProgressDialog(SubmitIssueActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_submit_issue));
        progressDialog.setCancelable(false);
        progressDialog.show();
        submitIssue();
    }

    /**
     * Offers a single Camera entry, so only index 0 acts; the gallery is reached from its own
     * button.
     */
    private void showPhotoSourceDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("Add Photo From");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                R.layout.item_photo_selector, R.id.tvName);
        arrayAdapter.add("Camera");
        adb.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        adb.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        if (which == 0) {
                            onCameraClick(null);
                        }
                    }
                });
        adb.show();
    }

    private void submitIssue() {
        // Updates stop so no later fix changes latLng while the upload runs.
        stopLocationUpdates();

        submitTask = new DraftIssueUploader(this, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean restart) {
                // The callback checks isFinishing first so no dialog is shown on a closing screen,
                // and it dismisses the progress dialog before any branch.
                IdResult result = submitTask.getResult();
                if (isFinishing()) {
                    return;
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (result != null && result.isSuccess()) {
                    if (result.getData() != null) {
                        // rename upload image
                        if (imagePath != null) {
                            Logger.debug("Image Path " + imagePath);
                            String name = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                            File existing = new File(SubmitIssueActivity.this.getFilesDir(), name);
                            File configFile = new File(SubmitIssueActivity.this.getFilesDir(),
                                    result.getData().getId() + ".jpg");
                            if (existing.exists()) {
                                existing.renameTo(configFile);
                            }
                        }
                    }
                    // A submitted draft's record is deleted by its id, and the tracked event label
                    // differs between draft and fresh submissions.
                    if (draftIssue != null) {
                        UMApp.getInstance().trackEvent("Submit Issue", "Save as Draft", SubmitIssueActivity.this);
                        try {
                            UMApp.getInstance().getDbHelper().deleteById(DraftIssue.class, draftIssue.getId());
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    } else {
                        UMApp.getInstance().trackEvent("Submit Issue", "Issue Submitted", SubmitIssueActivity.this);
                    }

                    // A logged-in user without a mobile number is sent to MessageActivity instead
                    // of seeing the complaint number, and this screen closes.
                    if (UMApp.getInstance().getPrefs().getMobileNumber().equals("") && UMApp.getInstance().getPrefs().isLoggedIn()) {
                        Intent intent = new Intent(SubmitIssueActivity.this, MessageActivity.class);
                        intent.putExtra("message", getString(R.string.msg_phone_number_missing));
                        intent.putExtra("is_from", "submit_issue");
                        startActivity(intent);
                        finish();
                        return;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(SubmitIssueActivity.this);
                    builder.setCancelable(false);
                    // The success message ends with the complaint number from the result, and its
                    // only button closes the screen.
                    builder.setMessage(getString(R.string.issue_submitted) + "\nYour Complaint No. is " + result.getData().getComplaintNo() + ".")
                            .setPositiveButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();

                } else if (result != null && result.getError() != null && result.getError().getCode() == 104) {

                    String url = result.getError().getMessage();
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                } else if (result != null && result.getError() != null && result.getError().getCode() == 404) {
                    // Code 404 shows the server message with a re-enter button that only closes
                    // the alert, leaving the form as it is for correction.
                    AlertDialog.Builder adb = new AlertDialog.Builder(SubmitIssueActivity.this);
                    adb.setCancelable(false);
                    adb.setMessage(result.getError().getMessage())
                            .setPositiveButton(getString(R.string.re_enter),
                                    null);
                    AlertDialog alert = adb.create();
                    alert.show();
                } else if (result != null && result.getError() != null && result.getError().getCode() == 406) {
                    // Code 406 shows the message, then returns to HomeActivity with CLEAR_TOP and
                    // NEW_TASK, which clears activities above an existing Home instance.
                    AlertDialog.Builder adb = new AlertDialog.Builder(SubmitIssueActivity.this);
                    adb.setCancelable(false);
                    adb.setMessage(result.getError().getMessage())
                            .setPositiveButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(
                                                    SubmitIssueActivity.this, HomeActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                    AlertDialog alert = adb.create();
                    alert.show();
                } else if (result != null && result.getError() != null && result.getError().getCode() == 302) {
                    // Code 302 marks the user logged out in preferences and restarts at
                    // StartActivity.
                    AlertDialog.Builder adb = new AlertDialog.Builder(SubmitIssueActivity.this);
                    adb.setCancelable(false);
                    adb.setMessage(result.getError().getMessage())
                            .setPositiveButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            UMApp.getInstance().getPrefs().setLoggedIn(false);
                                            Intent intent = new Intent(
                                                    SubmitIssueActivity.this, StartActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                    AlertDialog alert = adb.create();
                    alert.show();
                } else if (result != null && result.getError() != null) {
                    // Any other error code shows the server's message. A null result, or one with
                    // neither success nor error, shows the generic create error.
                    AlertDialog.Builder adb = new AlertDialog.Builder(SubmitIssueActivity.this);
                    adb.setCancelable(false);
                    adb.setMessage(result.getError().getMessage())
                            .setPositiveButton(getString(R.string.ok),
                                    null);
                    AlertDialog alert = adb.create();
                    alert.show();
                } else {
                    AlertDialog.Builder adb = new AlertDialog.Builder(SubmitIssueActivity.this);
                    adb.setCancelable(false);
                    adb.setMessage(getString(R.string.error_create_issue))
                            .setPositiveButton(getString(R.string.ok),
                                    null);
                    AlertDialog alert = adb.create();
                    alert.show();
                }
            }
        }, "", false);
        // Form values are copied to the uploader before it runs; the address is read from the
        // editable field, not from the summary text view.
        submitTask.setChannelIds(channelIds);
        submitTask.setLatLng(latLng);
        submitTask.setCategoryId(categoryId);
        submitTask.setSubCategoryId(subCategoryId);
        submitTask.setFromDraft(false);
        submitTask.setAddress(addressField.getText().toString().trim());
        submitTask.setAppVersion("" + UMApp.getVersionCode(this));
        submitTask.setOsVersion(Build.VERSION.RELEASE);
        submitTask.setDeviceName(UMApp.getDeviceName());
        submitTask.setMenuName(menuName);

        // Only the encroachment form sends the officer id, plus the selected jurisdiction text as
        // the property type; validateForm has already required both.
        if (menuName.contains("special task force encroachment drive")) {
            submitTask.setOfficerUserId(officerUserId);
            submitTask.setPropertyType(propertyTypeSpinner.getSelectedItem().toString());
        }

        // Subcategory id 0 sends the category name alone, for example Roads. Otherwise both names
        // are joined, as in Roads - Potholes.
        String categoryNameFormat = categoryName;
        if (subCategoryId != 0) {
            categoryNameFormat += " - " + subCategoryName;
        }

        if (zoneLayout.getVisibility() == View.VISIBLE) {
            // ArrayAdapter reports each item's position as its id, so the selected id indexes
            // zones directly; the ward block below does the same with wards.
            long zoneId = zoneSpinner.getSelectedItemId();
            submitTask.setZoneId(zones.get((int) zoneId).getZoneId());
            submitTask.setZoneName(zones.get((int) zoneId).getName());
        }

        if (wardLayout.getVisibility() == View.VISIBLE){
            long wardId = wardSpinner.getSelectedItemId();
            if(wards.size()>0){
                submitTask.setWardId(wards.get((int) wardId).getWardId());
                submitTask.setWardName(wards.get((int) wardId).getName());
            }

        }
        // The three task parameters are the image path, the category label built above and the
        // untrimmed description.
        submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                imagePath, categoryNameFormat, descriptionField.getText().toString());
    }

    /**
     * A previous choice is sent back only when both category and subcategory ids are non-zero, so
     * the picker can restore it along with the expanded group. The home_compost menu also adds
     * is_hindi set to false.
     */
    public void onCategoryClick(View v) {
        Intent intent = new Intent(this, SelectCategoryActivity.class);
        if (categoryId != 0 && subCategoryId != 0) {
            intent.putExtra("category_id", categoryId);
            intent.putExtra("sub_category_id", subCategoryId);
            intent.putExtra("category_name", categoryName);
            intent.putExtra("sub_category_name", subCategoryName);
            intent.putExtra("expanded_group", expandedGroup);
        }
        if (channelIds != null)
            intent.putExtra("channel_ids", channelIds);
        if (menuName.equals("home_compost")) {
            intent.putExtra("is_hindi", false);
        }
        startActivityForResult(intent, categoryRequestCode);
    }

    public void onCameraClick(View v) {
        // checkPermissions returns true when it had to ask for something. The camera does not open
        // in that case, and the user must tap again after granting.
        if (checkPermissions()) {
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Cleared first so a failed createImageFile leaves it null and the camera is not launched.
        issueImageFile = null;

        try {
            issueImageFile = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (issueImageFile != null) {
            // A MediaStore row is inserted with the file name as its title and an orientation of
            // 90 for one manufacturer, 0 for all others.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, issueImageFile.getName());
            String manufacturer = Build.MANUFACTURER;
            int imageAngle = manufacturer.equalsIgnoreCase("samsung") ? 90 : 0;
            values.put(MediaStore.Images.Media.ORIENTATION, imageAngle);
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // From Lollipop on, the file is shared through the FileProvider whose authority is the
            // package name plus .provider; older versions pass a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + ".provider", issueImageFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(issueImageFile));
            }

            startActivityForResult(intent, cameraRequestCode);
        }
    }

    public void onGalleryClick(View v) {
        // Picks from external images; the result is decoded in the gallery branch of
        // onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, galleryRequestCode);
    }

    public void onSearchLocationClick(View view) {
        if (checkPermissions()) {
            return;
        }

        // A template whose location is not editable keeps its fixed point, so the search is not
        // opened.
        if (complain != null && complain.getLocation() != null && !complain.getLocation().isEditable())
            return;

        // Automatic updates stop before the search opens, so no fix overwrites the point the user
        // picks; a cancelled search turns them back on.
        locationAutoUpdate = false;
        stopLocationUpdates();
        Intent intent = new Intent(this, SearchLocationActivity.class);
        intent.putExtra("extra.map.enable", true);
        // The search screen receives the current fix, the chosen point and the last address, each
        // only when it exists.
        if (currentLocation != null) {
            intent.putExtra("extra.location", currentLocation);
        }
        if(latLng!=null)
            intent.putExtra("extra.lat.long", latLng);
        if (address != null)
            intent.putExtra("extra.address", address);
        startActivityForResult(intent, searchLocationRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode: {
                String mess = "";
                // Scans the results in order and stops at the first denied permission among fine
                // location, camera and the two storage permissions. For example, fine location
                // granted and camera denied yields the camera message; a denied permission outside
                // that list is skipped.
                for (int i = 0, len = permissions.length; i < len; i++) {
                    String permission = permissions[i];

                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                            mess = getString(R.string.msg_dialog_no_location_permission);
                            break;
                        } else if (Manifest.permission.CAMERA.equals(permission)) {
                            mess = getString(R.string.msg_dialog_no_camera_permission);
                            break;
                        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE
                                .equals(permission)) {
                            mess = getString(R.string.msg_dialog_no_storage_permission);
                            break;
                        } else if (Manifest.permission.READ_EXTERNAL_STORAGE
                                .equals(permission)) {
                            mess = getString(R.string.msg_dialog_no_storage_permission);
                            break;
                        }
                    }
                }

                // Any such denial leads to an alert whose only button opens this app's settings
                // page; on return, onActivityResult calls checkPermissions again.
                if (!mess.equals("")) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    adb.setCancelable(false);
                    adb.setMessage(mess)
                            .setPositiveButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package",
                                                    SubmitIssueActivity.this.getPackageName(), null);
                                            intent.setData(uri);
                                            startActivityForResult(intent, settingsRequestCode);
                                        }
                                    });
                    AlertDialog alert = adb.create();
                    alert.show();
                }

                break;
            }
        }

    }

    /**
     * Collects fine location, both storage permissions and camera when not yet granted, and
     * requests all missing ones at once. Returns false when nothing is missing and true when a
     * request was sent, and callers stop their action on true. With only camera missing, a
     * one-element array is requested.
     */
    public boolean checkPermissions() {
        List<String> permissionsNeeded = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                ) {
            permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                ) {
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                ) {
            permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                ) {
            permissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if (permissionsNeeded.size() == 0) {
            return false;
        }
        ActivityCompat.requestPermissions(this,
                permissionsNeeded.toArray(new String[permissionsNeeded.size()]), permissionRequestCode);
        return true;
    }

    public void onChangePhotoClick(View v) {
        // Clears the photo so a later submit goes on without one, restores the placeholder and
        // shows the camera and gallery buttons again.
        imagePath = null;
        issueBitmap = null;
        issuePhoto.setImageResource(R.drawable.img_placeholder4);
        cameraGalleryLayout.setVisibility(View.VISIBLE);
        changePhotoText.setVisibility(View.GONE);
    }

    /**
     * Checks run in a fixed order and the first failure's message is returned; an empty string
     * means the form passed. For example, no category and an empty description give only the
     * category message.
     */
    private String validateForm() {
        String error = "";
        if (imagePath == null && UMApp.getInstance().getPrefs().isPhotoMandatory()) {
            error = getString(R.string.alert_valid_image_issue);
        } else if (categoryId == 0) {
            error = getString(R.string.alert_valid_category_issue);
        } else if (zoneLayout.getVisibility() == View.VISIBLE  && zoneSpinner.getSelectedItemId()==0) {
            error = getString(R.string.alert_valid_zone);
        } else if (wardLayout.getVisibility() == View.VISIBLE && wardSpinner.getSelectedItemId()==0) {
            error = getString(R.string.alert_valid_ward);
        }  else if (!menuName.contains("special task force encroachment drive") && TextUtils.isEmpty(addressField.getText().toString().trim())) {
            error = getString(R.string.alert_valid_address_issue);
        } else if (menuName.contains("special task force encroachment drive") && propertyTypeSpinner.getSelectedItemPosition() == 0) {
            error = getString(R.string.alert_property_type);
        } else if (menuName.contains("special task force encroachment drive") && officerUserId.equals("")) {
            error = getString(R.string.alert_consulting_officer);
        } else if (!menuName.contains("home_compost") && TextUtils.isEmpty(descriptionField.getText().toString().trim())) {
            error = getString(R.string.alert_valid_description_issue);
        } else if (latLng == null && locationConfirmed) {
            error = getString(R.string.alert_valid_location_issue);
        }
        return error;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops fused updates while the screen is hidden; onResume restarts them.
        stopLocationUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drafts are reloaded on every return, so one saved or submitted elsewhere updates the
        // footer count. On first start the client is not yet connected here, and onConnected
        // starts the updates instead.
        refreshDrafts();
        if (googleApiClient.isConnected() && locationAutoUpdate) {
            requestLocationUpdates();
        }
    }

    void refreshDrafts() {
        try {
            drafts = UMApp.getInstance().getDbHelper().getAllOrderedBy(
                    DraftIssue.class, "date", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The footer is hidden when no list has been loaded or the list is empty. One draft gets
        // the singular wording, and three drafts read You have 3 drafts available.
        draftFooter.setVisibility(View.VISIBLE);
        if (drafts != null) {
            if (drafts.size() == 0) {
                draftFooter.setVisibility(View.GONE);
            } else if (drafts.size() == 1) {
                draftTitle.setText("You have " + drafts.size() + " draft available.");
            } else {
                draftTitle.setText("You have " + drafts.size() + " drafts available.");
            }
        } else {
            draftFooter.setVisibility(View.GONE);
        }
    }

    public void loadStaticMap(LatLng position) {
        // Builds a Static Maps request centred on the position at zoom 20 and size 600x400, with a
        // custom pin marker at the same point and the key from resources. Picasso loads it into
        // mapImage, showing gray while loading and on failure.
        String apiUrl = "https://maps.googleapis.com/maps/api/staticmap?center="
                + position.latitude + "," + position.longitude + "&zoom=20&size=600x400"
                + "&maptype=roadmap&"
                + "markers=icon:https://assets.example/icon_map_pin.png|" + position.latitude + "," + position.longitude
                + "&key=" + getString(R.string.map_api_key);

        Picasso.with(this).load(apiUrl)
                .error(R.color.gray_a8)
                .placeholder(R.color.gray_a8)
                .into(mapImage);
    }

    public void onConsultOfficerClick(View v) {
        // Position 0 is the Select Jurisdiction placeholder, so the officer picker opens only
        // after a real jurisdiction is chosen and receives its text as property_type.
        if (propertyTypeSpinner.getSelectedItemPosition() <= 0) {
            DialogUtils.showMessage("Please select jurisdiction.", this);
        }
        else{
            Intent i = new Intent(this, SelectStatutoryOfficersActivity.class);
            i.putExtra("property_type",propertyTypeSpinner.getSelectedItem().toString());
            startActivityForResult(i, officerRequestCode);

        }

    }
}
