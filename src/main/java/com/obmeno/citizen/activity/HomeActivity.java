/*
 * Runs the home screen, built around a bottom bar of four tabs that swap fragments into one
 * container. A floating button reveals a circular overlay that lists quick actions.
 * onMenuItemSelected routes each picked menu item to a screen, the dialer, a mail chooser, a web
 * page, an external app or a location-based lookup. On each resume the app version is checked with
 * the server, which can raise an upgrade dialog and queue one sync for every local data set whose
 * server version is newer. Actions that need location, storage or phone state record their name in
 * pendingAction before asking, so the permission or settings result can resume them;
 * location-based actions then request fused location updates, and onLocationChanged completes
 * whichever pending flag is set. The Google API client connects in onStart and disconnects in
 * onStop, and location requests made while it is not connected wait for onConnected.
 */
package com.obmeno.citizen.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.animation.CircularRevealAnimator;
import com.obmeno.citizen.animation.FabMenu;
import com.obmeno.citizen.model.LocalUpdateResponse;
import com.obmeno.citizen.model.MenuItem2;
import com.obmeno.citizen.api.response.WardLookupResponse;
import com.obmeno.citizen.model.TopicGroup;
import com.obmeno.citizen.model.UpgradeCheckResponse;
import com.obmeno.citizen.comparator.DirectoryComparator;
import com.obmeno.citizen.dialog.LocationDialog;
import com.obmeno.citizen.fragment.HomeMenuFragment;
import com.obmeno.citizen.fragment.NotificationFragment;
import com.obmeno.citizen.fragment.OtherFragment;
import com.obmeno.citizen.fragment.ProfileFragment;
import com.obmeno.citizen.gcm.RegistrationIntentService;
import com.obmeno.citizen.listener.ContactActionListener;
import com.obmeno.citizen.listener.MenuItemListener;
import com.obmeno.citizen.model.AccessMenuTags;
import com.obmeno.citizen.model.SearchFilter;
import com.obmeno.citizen.service.UploadService;
import com.obmeno.citizen.smartparking.intro.SmartParkSplashActivity;
import com.obmeno.citizen.task.LoadTask;
import com.obmeno.citizen.task.SyncTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.task.VersionCheckTask;
import com.obmeno.citizen.task.WardLookupTask;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.utils.DialogUtils;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.citizen.utils.NetworkUtils;
import com.obmeno.sanand.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener, ContactActionListener, MenuItemListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Adapter for the overlay list; it reads straight from the actions field, so refreshing it
     * means changing that list and calling notifyDataSetChanged.
     */
    private HomeActivity.ActionListAdapter actionAdapter;
    private ListView actionList;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private HomeMenuFragment menuListFragment;
    private ProfileFragment profileFragment;
    private NotificationFragment notificationsFragment;
    private OtherFragment otherFragment;
    private FloatingActionButton fabMenu;
    /**
     * Backing list for the overlay actions, rebuilt by loadActionList; the item click listener
     * indexes into it by position, so the list and the adapter rows must stay in the same order.
     */
    private List<MenuItem2> actions;

    //Tabs
    private View homeStrip;
    private ImageView homeIcon;
    private TextView homeLabel;
    private TextView notificationCountView;
    private ImageView notificationsIcon;
    private TextView notificationsLabel;
    private View notificationsStrip;
    private ImageView profileIcon;
    private TextView profileLabel;
    private View profileStrip;
    private ImageView otherIcon;
    private TextView otherLabel;
    private View otherStrip;

    //Animation
    private FloatingActionButton fabSecondary;
    private FrameLayout actionOverlay;
    private FabMenu fabMenuAnimator;

    //Version
    private UpgradeCheckResponse versionInfo;
    /**
     * Created and registered only when no device token is stored yet, so it stays null on other
     * launches.
     */
    private BroadcastReceiver registrationReceiver;
    /**
     * Channel ids handed to the issue submission screen as the channel_ids extra; they come from
     * the chosen complaint item's tags or from createChannelIds, and the extra is left out while
     * this is null.
     */
    private String channelIds;
    /**
     * Channel ids of the create_new_issue child under the cached issues menu, filled by
     * cacheActions on each resume; when non-null it replaces channelIds in
     * onCreateNewComplainClick.
     */
    private String createChannelIds;
    /**
     * Menu item name passed on as extra.menu.name; set by cacheActions or by the complaint branch
     * of onMenuItemSelected.
     */
    private String menuName;
    private String issueNotificationId;
    /**
     * Starts as an empty string, so the check in initViews has a string to compare when the launch
     * intent has no notification type extra.
     */
    private String notificationType = "";
    private boolean fromNotification;

    public final String extraLocationKey = "extra.location";
    GoogleApiClient googleApiClient;
    /**
     * First fix delivered to onLocationChanged; ward lookups, the ISWM screen, my ward and who
     * serve you read their coordinates from it and skip them while it is null.
     */
    private Location lastLocation;
    /**
     * Non-cancelable location wait dialog; only the ward lookup callback, openMyWardList and
     * openWhoServeYou dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Held in a field so the listener built inside fetchWardInfo can read the response of the task
     * that called it.
     */
    private WardLookupTask wardTask;

    // codes for handling results
    private final int permissionRequestCode = 10;
    private final int settingsRequestCode = 12;
    private int complainRequestCode = 99;
    private int locationDialogRequestCode = 109;
    private int gpsRequestCode = 97;
    private int wardRequestCode = 98;
    private int editProfileRequestCode = 100;
    private int iswmRequestCode = 200;
    private int loginRequestCode = 110;
    private int startRequestCode = 111;

    /**
     * True while an upgrade dialog is on screen; onResume checks it so neither a new version check
     * nor the critical dialog is stacked on top of one already showing. For a critical update only
     * the upgrade button clears it.
     */
    private boolean upgradeDialogShowing = false;
    private boolean upgradeSkipped = false;
    /**
     * Tag of the last committed fragment, compared by replaceFragment with the new tag to choose
     * the slide direction.
     */
    private String previousFragment = "";
    private String pendingMessage = "";
    private String pendingLoginMessage = "";
    /**
     * Number from the last callPhone call, kept so returning from the settings screen can dial it
     * again.
     */
    private String pendingPhoneNumber = "";

    /**
     * Item most recently passed to onMenuItemSelected; feedback, elected members, my ward and who
     * serve you read its title or tags later, so it must be set before any of those run.
     */
    private MenuItem2 selectedAction;
    /**
     * Together with the search fields below, holds the arguments of the last searchWithLocation
     * call so openDynamicSearch can be replayed after the location dialog or settings screen
     * returns.
     */
    private String disclaimerLink;
    private boolean authenticated;
    private String topicId;
    private String subTopicId;
    private String sortOrder;
    private String searchTitle;
    private boolean showMap;
    /**
     * When true, requestPermissions also asks for external storage; openSubmitIssue sets it and
     * openComplainList and openDynamicSearch clear it.
     */
    private boolean pendingStorageCheck = false;
    /**
     * When true, requestPermissions also asks for phone state; requestPermissions clears it once a
     * request goes out.
     */
    private boolean pendingPhoneCheck = false;
    /**
     * Set when location updates were asked for before the Google API client connected; onConnected
     * reads it and starts the deferred request.
     */
    private boolean pendingLocationRequest = false;
    /**
     * Name of the action waiting on a permission, a settings return or a location fix; the result
     * handlers compare it against fixed names to resume the right step.
     */
    private String pendingAction = "";
    /**
     * This flag and the two below are consumed once by onLocationChanged and decide which screen
     * or lookup the next fix leads to.
     */
    private boolean whoServePending = false;
    private boolean knowYourWardPending = false;
    private boolean myWardPending = false;
    private LocationRequest locationRequest;
    private Dialog dialog = null;


    /**
     * Reads the notification extras before initViews, because initViews uses fromNotification and
     * notificationType to choose the starting tab. It then sets up token registration, the
     * phone-missing receiver and the location objects; the location request is built before the
     * client so the first startLocationUpdates has a request to pass.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Extras are only present when the activity was started with them, such as from a
        // notification tap; each key is read only if it exists, so absent keys keep the field
        // defaults.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("extra.issue.notification.id")) {
                issueNotificationId = extras.getString("extra.issue.notification.id");
            }
            if (extras.containsKey("extra.from.notification")) {
                fromNotification = extras.getBoolean("extra.from.notification");
            }
            if (extras.containsKey("extra.notification_type")) {
                notificationType = extras.getString("extra.notification_type");
            }
        }

        if (!UMApp.logEnabled && UMApp.getInstance().getPrefs().isLoggedIn()) {
            if ("Sanand".equalsIgnoreCase("Indore")){
                openSecurityCodeCheck();
            }
        }

        initViews();

        // Token registration runs only while no device token is stored. The receiver is registered
        // before the service starts so the completion broadcast is not missed.
        if (UMApp.getInstance().getPrefs().getDeviceToken().equals("")) {
            registrationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    SharedPreferences sharedPreferences =
                            PreferenceManager.getDefaultSharedPreferences(context);
                    boolean sentToken = sharedPreferences
                            .getBoolean("sentTokenToServer", false);
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver,
                    new IntentFilter("registrationComplete"));
            // checkPlayServices shows its own dialog when the services are missing, so the
            // registration service is started only on success.
            if (checkPlayServices()) {
                Intent intent = new Intent(this, RegistrationIntentService.class);
                startService(intent);
            }
        }

        try {
            Logger.debug("Decompress " + UMApp.getInstance().decodeGzipBase64("NwgAAB+LCAAAAAAABAC9lV1r2zAUhv+K8HUo0pH1Yd/JjTO7cVwTOyt0G0WLTRYGaUici1H63yenyQiVwAkJ843Rq2Nz3kdH57x5Zavb3dYLvXI3nzfbrTfwJualF43RzKLQm9/L1cJEfHvzVF1vupjQSx+jAXpQeaGqZBCN0fRV1+j7DmPg6EGv1rr9ZT7OdLtsd3X3K5B3HHzmB538ulocdSHugFARSKPf67WeL9s/L/CUmC3CTjV/r0GnfeR8GnVQDjFglJHeNMcIfFwf9vE+tW07W9e67ZIYNT8Rkggw4QixEONiYkKmzeLlHx7ivQ9OAQyzEYqy4ZfzzUsK1GVeEC5s8/skP5n3sWUebm+e9Zu/+OCF3OdleZcBcxy87/DOLO+Uf/Z+rXPZ73wST+9VXqVZjJLHWRmfj4BzQhwIzCNctY8dDMBiwO3ivxYC74egxqpMhnFcoGiWZsM0P/8WUMylqwUABQY2BuFoARYEn966EIJ+BmWlqricqPzCOqCYge8EILEDgLMOiH0XxE0R0JDAGV0gjr8a/1GiplWKivEFVUADJlz9IODEAYE5GVgQwGqGQlyFAUJM+jEkKi9RkalndcEsCAh3FQEXzDELiAuAPQtI8H8a4o/3v67jBcM3CAAA"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Registered for the whole life of the activity and removed in onDestroy; a
        // phone_number_missing broadcast from anywhere in the app switches to the profile tab.
        LocalBroadcastManager.getInstance(this).registerReceiver(phoneMissingReceiver,
                new IntentFilter("phone_number_missing"));

        buildLocationRequest();
        buildGoogleApiClient();
    }

    /**
     * Starts the security code screen above this one without finishing the home screen.
     */
    private void openSecurityCodeCheck() {
        startActivity(new Intent(this, CheckSecurityCodeActivity.class));
    }


    /**
     * Unregisters both local receivers before handing off to the superclass, so no broadcast
     * reaches a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(phoneMissingReceiver);
        super.onDestroy();
    }

    /**
     * Answers the local phone_number_missing broadcast by opening the profile tab; the view
     * argument is null because onProfileTabClick never reads it, and that call still returns early
     * when isBusy reports no connection.
     */
    private BroadcastReceiver phoneMissingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("phone_number_missing")) {
                onProfileTabClick(null);
            }

        }
    };

    /**
     * Binds views and wires listeners in a set order: the fragment manager is taken before
     * showMenuListFragment commits, and the actions list and adapter exist before loadActionList
     * fills them. The notification tab is opened last so it replaces the home menu that was just
     * committed.
     */
    void initViews() {
        // Startup dialogs tied to particular app_name values; each shows at most once per creation
        // of the activity.
        if (getString(R.string.app_name).equals("Indore 311")){
            showSavedImageDialog();
        }
        if (getString(R.string.app_name).equals("Jabalpur 311")){
            showJabalpurDialog();
        }
        if (getString(R.string.app_name).equals("NorthDMC 311")){
            showNdmcAlert();
        }
        // Needed by replaceFragment, which showMenuListFragment calls further down this method.
        fragmentManager = getSupportFragmentManager();
        actionList = (ListView) findViewById(R.id.lvActions);
        actionOverlay = (FrameLayout) findViewById(R.id.flAction);
        fabMenu = (FloatingActionButton) findViewById(R.id.fab1);
        fabSecondary = (FloatingActionButton) findViewById(R.id.fab2);
        fabMenu.setOnClickListener(this);
        actionOverlay.setOnClickListener(this);
        // Taps on the overlay close the menu; setOnClickListener keeps only the latest listener,
        // and both routes end in toggleFabMenu.
        actionOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMenu();
            }
        });
        homeIcon = (ImageView) findViewById(R.id.ivHome);
        homeLabel = (TextView) findViewById(R.id.tvHome);
        homeStrip = findViewById(R.id.viewHomeStrip);
        notificationsIcon = (ImageView) findViewById(R.id.ivNotifications);
        notificationCountView = (TextView) findViewById(R.id.tvNotificationCount);
        // Badge starts hidden; onUnreadCountChanged is the only shown code that changes it.
        notificationCountView.setVisibility(View.GONE);
        notificationsLabel = (TextView) findViewById(R.id.tvNotifications);
        notificationsStrip = findViewById(R.id.viewNotificationsStrip);
        profileIcon = (ImageView) findViewById(R.id.ivProfile);
        profileLabel = (TextView) findViewById(R.id.tvProfile);
        profileStrip = findViewById(R.id.viewProfileStrip);
        otherIcon = (ImageView) findViewById(R.id.ivOther);
        otherLabel = (TextView) findViewById(R.id.tvOther);
        otherStrip = findViewById(R.id.viewOtherStrip);
        actions = new ArrayList<MenuItem2>();
        actionAdapter = new ActionListAdapter();
        actionList.setAdapter(actionAdapter);

        loadActionList();
        // Closes the overlay before dispatching, then takes the item from actions by position,
        // because the adapter's getItem returns null.
        actionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggleFabMenu();
                if (actionAdapter != null) {
                    MenuItem2 item = actions.get(position);
                    onMenuItemSelected(item);
                }


            }
        });

        initAppSession();
        showMenuListFragment();

        // A launch from a notification of type 102 opens the notifications tab on top of the home
        // menu committed just above.
        if (fromNotification && notificationType.equalsIgnoreCase("102")) {
            onNotificationsTabClick(null);
        }
        getString(R.string.app_name).equals("Indore 311");
    }

    /**
     * Builds a dialog whose text holds a message, a tappable phone number that opens the dialer, a
     * middle message and a tappable website that opens the browser. Each tappable span is placed
     * by subtracting the length of the string just appended from the builder's total length, so
     * the span must be set before anything else is appended. Both the inflated view and the dialog
     * window get a transparent background so only the layout's own shapes show.
     */
    private void showNdmcAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.north_dmc_lyt, null);
        view.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setView(view);


        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final TextView tvOkay = (TextView) view.findViewById(R.id.tvOkay);
        final TextView ndmc_alert = (TextView) view.findViewById(R.id.ndmc_alert);
        alertDialog.show();
        SpannableStringBuilder alertText = new SpannableStringBuilder(getResources().getString(R.string.alert_msg_ndmc));
        alertText.append(getResources().getString(R.string.nadmc_number));
        ClickableSpan firstClickable = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + getResources().getString(R.string.nadmc_number)));
                startActivity(callIntent);
                alertDialog.dismiss();
            }
        };
        // Span covers exactly the number just appended; with a message of 40 chars and a number of
        // 10 it runs from 40 to 50.
        alertText.setSpan(firstClickable, (alertText.length() - getResources().getString(R.string.nadmc_number).length()), alertText.length(), 0);
        alertText.append(getResources().getString(R.string.alert_middle_msg));
        // Black covers everything appended so far, from 0 to the current length; the website
        // appended next stays outside it and keeps the default link color.
        alertText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, alertText.length(), 0);
        alertText.append(getResources().getString(R.string.nadmc_website));
        ClickableSpan secondClickable = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = "http://mcdonline.gov.in/tri/ndmc_mcdportal/";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));

                startActivity(i);
                alertDialog.dismiss();
            }
        };
        alertText.setSpan(secondClickable, (alertText.length() - getResources().getString(R.string.nadmc_website).length()), alertText.length(), 0);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, so
        // neither link would respond.
        ndmc_alert.setMovementMethod(LinkMovementMethod.getInstance());
        ndmc_alert.setText(alertText, TextView.BufferType.SPANNABLE);

        tvOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Rebuilds the two fixed overlay actions, clearing first so a second call (after a menu
     * refresh) does not duplicate them. Both items are typed android, so onMenuItemSelected routes
     * them by name and tags.
     */
    void loadActionList() {
        if (actions != null && actions.size() > 0) {
            actions.clear();
        }

        MenuItem2 item = new MenuItem2();
        item.setTitle(getString(R.string.title_activity_issue_submit));
        item.setName("create_new_issue");
        // The is_complain flag in this JSON is what sends this item to the complaint branch of
        // onMenuItemSelected through getTags().isComplain().
        item.setTags("{\"is_complain\":\"true\"}");
        item.setType("android");
        item.setIconResource(R.drawable.ic_menu_camera_gray);
        actions.add(item);

        MenuItem2 feedbackItem = new MenuItem2();
        feedbackItem.setTitle(getString(R.string.write_smartcity_suggestion));
        // Name feedback is matched in onMenuItemSelected before any tag check and leads to
        // onWriteFeedbackClick.
        feedbackItem.setName("feedback");
        feedbackItem.setType("android");
        feedbackItem.setIconResource(R.drawable.ic_menu_comment_gray);
        actions.add(feedbackItem);

        // Refreshes the list when the adapter exists; initViews creates it before the first call.
        if (actionAdapter != null) {
            actionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true only when the Play services check reports SUCCESS. A user-recoverable error
     * gets the library's resolution dialog; any other error gets a non-cancelable notice. Both
     * failure paths return false so the caller skips token registration.
     */
    private boolean checkPlayServices() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                Dialog dialogObject = GooglePlayServicesUtil.
                        getErrorDialog(status, this, 9000);
                dialogObject.show();
            } else {
                Logger.debug("This device is not supported.");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setMessage("This device is not supported.").setPositiveButton(getString(R.string.ok), null);
                builder.create().show();
            }

            return false;
        }
        return true;
    }


    /** Methods for Fragments **/
    void showMenuListFragment() {

        // An animator that exists and is not running means the overlay is open, so it is closed
        // before the fragment changes; the other three show methods use the same test.
        if (fabMenuAnimator != null && !fabMenuAnimator.isRunning()) {
            toggleFabMenu();
        }
        menuListFragment = new HomeMenuFragment();
        replaceFragment(menuListFragment, "Menu List Fragment");
    }

    void showNotificationsFragment() {
        // Same overlay check as the home menu; a fresh fragment instance is committed each time.
        if (fabMenuAnimator != null && !fabMenuAnimator.isRunning()) {
            toggleFabMenu();
        }
        notificationsFragment = new NotificationFragment();
        replaceFragment(notificationsFragment, "Notifications Fragment");
    }

    void showProfileFragment() {

        // Same overlay check; the tag Edit Profile Fragment is what replaceFragment matches to
        // choose the slide after the other tab.
        if (fabMenuAnimator != null && !fabMenuAnimator.isRunning()) {
            toggleFabMenu();
        }
        profileFragment = new ProfileFragment();
        replaceFragment(profileFragment, "Edit Profile Fragment");


    }

    void showOtherFragment() {
        // Same overlay check; the tag Other Fragment always gives a right-to-left slide in
        // replaceFragment.
        if (fabMenuAnimator != null && !fabMenuAnimator.isRunning()) {
            toggleFabMenu();
        }
        otherFragment = new OtherFragment();
        replaceFragment(otherFragment, "Other Fragment");

    }

    /**
     * Records the screen view, then commits a replace into fragment_container with a slide chosen
     * from the new tag and previousFragment. The branches are tested in order, so the first match
     * wins: other slides in from the right, profile after other slides from the left, home slides
     * from the left, anything after profile or other slides from the left, and everything else
     * slides from the right. For example notifications after home takes the last branch, while
     * notifications after profile takes the fourth.
     */
    private void replaceFragment(Fragment fragment, String tag) {
        UMApp.getInstance().trackScreen(tag, this);
        // Skips the commit while the activity is finishing, and previousFragment then keeps its
        // old tag.
        if (!isFinishing()) {
            fragmentTransaction = fragmentManager.beginTransaction();

            String animationType = "";
            if (tag.contains("Other Fragment")) {
                animationType = "1 right to left";
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            } else if (tag.contains("Edit Profile") && previousFragment.contains("Other Fragment")) {
                animationType = "1 left to right";
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (tag.contains("Menu List Fragment")) {
                animationType = "2 left to right";
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (previousFragment.contains("Edit Profile") || previousFragment.contains("Other Fragment")) {
                animationType = "3 left to right";
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                animationType = "2 right to left";
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            }
            // The tag is passed to the transaction as well as stored, so each fragment in the
            // container carries its screen name.
            fragmentTransaction.replace(R.id.fragment_container, fragment, tag);
            fragmentTransaction.commit();
            Logger.debug("replaceFragment current " + tag + " requested " + previousFragment + " animation " + animationType);
            // Updated only after a commit, so the next call compares against the fragment that is
            // actually showing.
            previousFragment = tag;
        }
    }


    /** Events and Listeners **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch matches one request code. Most continue only on RESULT_OK; the settings
        // branch replays pendingAction whatever the result, because the user returns from app
        // settings with no result set.
        super.onActivityResult(requestCode, resultCode, data);

        // The location dialog launched by onCreateNewComplainClick succeeded, so issue submission
        // continues from its permission step.
        if (requestCode == complainRequestCode && resultCode == RESULT_OK) {
            openSubmitIssue();
        } else if (requestCode == settingsRequestCode) {
            if (pendingAction.equals("submit_issue")) {
                openSubmitIssue();
            } else if (pendingAction.equals("complain_list")) {
                openComplainList();
            } else if (pendingAction.equals("call_phone")) {
                callPhone(pendingPhoneNumber);
            } else if (pendingAction.equals("dynamic_search")) {
                openDynamicSearch(searchTitle, topicId, subTopicId, showMap, authenticated, disclaimerLink, sortOrder);
            }
        } else if (requestCode == locationDialogRequestCode && resultCode == RESULT_OK) {
            openDynamicSearch(searchTitle, topicId, subTopicId, showMap, authenticated, disclaimerLink, sortOrder);
        } else if (requestCode == wardRequestCode) {
            if (resultCode == RESULT_OK) {
                startLocationUpdates();
                showLocationProgress();
            }
        } else if (requestCode == loginRequestCode) {
            // nothing to do when returning from sign-in
        } else if (requestCode == editProfileRequestCode && resultCode == RESULT_OK) {
            // Opens the profile editor only after that screen reported success.
            Intent profileIntent = new Intent(this, EditProfileActivity.class);
            startActivity(profileIntent);
        } else if (requestCode == iswmRequestCode && resultCode == RESULT_OK) {
            openIswm("ISWM");
        }
    }

    /**
     * Non-cancelable, even by touching outside, so the user waits for the first fix; the screens
     * opened from onLocationChanged dismiss it.
     */
    private void showLocationProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.progress_dialog_acquiring_location));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * A denied location or storage permission sets its message and ends the scan. A denied phone
     * state sets its message but the scan goes on, so a later location or storage denial replaces
     * it; with phone state then location both denied, the location message wins. Any message opens
     * a dialog leading to the app settings page; no message resumes pendingAction.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            String permission;
            String message = "";
            // permissions and grantResults are parallel arrays, so index i names the permission
            // whose result is grantResults[i].
            for (int i = 0, len = permissions.length; i < len; i++) {
                permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // user rejected the permission
                    if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                        message = getString(R.string.msg_dialog_no_location_permission);
                        break;
                    }
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        message = getString(R.string.msg_dialog_no_storage_permission);
                        break;
                    }
                    if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                        message = getString(R.string.msg_dialog_no_call_phone_permission);
                    }
                }
            }
            // An empty message means no listed permission was denied, which sends control to the
            // resume branch below.
            if (!message.equals("")) {
                android.support.v7.app.AlertDialog.Builder builder =
                        new android.support.v7.app.AlertDialog.Builder(this);
                builder.setCancelable(false);
                // The settings page is opened for a result so returning from it goes through the
                // settings branch of onActivityResult.
                builder.setMessage(message).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(i, settingsRequestCode);
                    }
                });
                builder.create().show();
            } else {
                // all permissions were granted
                if (pendingAction.equals("submit_issue")) {
                    openSubmitIssue();
                } else if (pendingAction.equals("complain_list")) {
                    openComplainList();
                } else if (pendingAction.equals("call_phone")) {
                    callPhone(pendingPhoneNumber);
                } else if (pendingAction.equals("who_serve_you")) {
                    whoServePending = true;
                    ensureLocationThenWard();
                } else if (pendingAction.equals("my_ward")) {
                    myWardPending = true;
                    ensureLocationThenWard();
                } else if (pendingAction.equalsIgnoreCase("iswm")) {
                    openIswm("ISWM");
                } else if (pendingAction.equals("dynamic_search")) {
                    openDynamicSearch(searchTitle, topicId, subTopicId, showMap, authenticated, disclaimerLink, sortOrder);
                } else if (pendingAction.equals("elected_members")) {
                    ensureLocationThenWard();
                } else if (pendingAction.equals("know_your_ward")) {
                    knowYourWardPending = true;
                    ensureLocationThenWard();
                }
            }
        }
    }

    /**
     * Sets the storage flag and pendingAction before requestPermissions, so a permission dialog
     * resumes this method through onRequestPermissionsResult. With no network it offers to
     * continue into the submission screen anyway; otherwise the screen opens straight away. The
     * storage flag stays set after this call.
     */
    void openSubmitIssue() {
        pendingStorageCheck = true;

        pendingAction = "submit_issue";
        if (requestPermissions()) {
            return;
        }

        // The offline path still opens the submission screen on OK, but with only the channel ids,
        // menu name and title, not the complaint tag passed on the online path.
        if (!NetworkUtils.isNetworkAvailable()) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("No Internet or 3G Network");
            builder.setMessage("You can still continue to capture photo and save it in DRAFT. Later on when you have wifi or 3G Network available you can submit all draft data to server.").setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(HomeActivity.this, SubmitIssueActivity.class);
                    if (channelIds != null) {
                        i.putExtra("channel_ids", channelIds);
                    }
                    if (menuName != null) {
                        i.putExtra("extra.menu.name", menuName);
                    }
                    if (selectedAction != null && selectedAction.getTitle() != null) {
                        i.putExtra("extra.compain.title", selectedAction.getTitle());
                    }
                    startActivity(i);
                }
            });
            builder.create().show();
            return;
        }
        Intent i = new Intent(this, SubmitIssueActivity.class);
        if (channelIds != null) {
            i.putExtra("channel_ids", channelIds);
        }
        if (menuName != null) {
            i.putExtra("extra.menu.name", menuName);
        }
        // The complaint tag is added only when the chosen item, its tags and its complaint value
        // are all present.
        if (selectedAction != null && selectedAction.getTags() != null && selectedAction.getTags().getComplain() != null) {
            i.putExtra("extra.compain", selectedAction.getTags().getComplain());
        }
        if (selectedAction != null && selectedAction.getTitle() != null) {
            i.putExtra("extra.compain.title", selectedAction.getTitle());
        }
        startActivity(i);
    }

    /**
     * Starts a new version check unless an upgrade dialog is already up, then re-shows the
     * critical upgrade dialog from the versionInfo kept by an earlier check, so returning without
     * upgrading shows it again. Exceptions from missing nested data are caught and ignored, and
     * cacheActions runs last in every case.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (UMApp.getInstance().getPrefs().isQuarantined()) {
            if (menuListFragment != null || menuListFragment.isAdded()) {
                menuListFragment.refreshMenu();
            }
        }
        // The check runs asynchronously, so on a first resume versionInfo is still null and the
        // block below is skipped.
        if (!upgradeDialogShowing) {
            checkAppUpdates();
        }
        try {

            if (versionInfo != null && !upgradeDialogShowing) {
                if (UMApp.getVersionCode(this) < versionInfo.getData().getAppUpdate().getVersionCode()) {
                    // Update type C gets a dialog with only the upgrade button and no cancel,
                    // matching applyVersionInfo.
                    if (versionInfo.getData().getAppUpdate().getUpdateType().equals("C")) {
                        upgradeDialogShowing = true;
                        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                        builder.setCancelable(false);
                        builder.setTitle(R.string.check_upgrade_dialog_title);
                        builder.setMessage(versionInfo.getData().getAppUpdate().getMessage()).setPositiveButton(R.string.critical_upgrade_btn_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                                startActivity(i);
                                upgradeDialogShowing = false;
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        } catch (Exception e) {

        }
        cacheActions();
    }

    /**
     * Scans the cached menu for an issues parent and takes channel ids and the name from its first
     * create_new_issue child that has tags. The break leaves only the inner loop, so a later
     * issues parent can overwrite the values.
     */
    private void cacheActions() {
        List<MenuItem2> menuList = UMApp.getInstance().getPrefs().getMenuList();
        if (menuList != null && menuList.size() != 0) {
            for (MenuItem2 item : menuList) {
                if (item.getName().equalsIgnoreCase("issues")) {
                    for (MenuItem2 child : item.getChildMenu()) {
                        if (child.getName().equalsIgnoreCase("create_new_issue") && child.getTags() != null) {
                            createChannelIds = child.getTags().getChannelIds();
                            menuName = child.getName();
                            break;
                        }
                    }
                }
            }
        }

    }


    void initAppSession() {
        UMApp.getInstance().getTypeface(3);
    }

    /**
     * Puts all four tabs in the inactive look; each tab click calls it first and then styles only
     * its own tab.
     */
    void resetTabs() {
        homeIcon.setImageResource(R.drawable.ic_tab_home);
        notificationsIcon.setImageResource(R.drawable.ic_tab_notification);
        profileIcon.setImageResource(R.drawable.ic_tab_profile);
        otherIcon.setImageResource(R.drawable.ic_tab_other);
        homeLabel.setTextColor(ContextCompat.getColor(this, R.color.gray_ac));
        notificationsLabel.setTextColor(ContextCompat.getColor(this, R.color.gray_ac));
        profileLabel.setTextColor(ContextCompat.getColor(this, R.color.gray_ac));
        otherLabel.setTextColor(ContextCompat.getColor(this, R.color.gray_ac));
        homeStrip.setVisibility(View.INVISIBLE);
        notificationsStrip.setVisibility(View.INVISIBLE);
        profileStrip.setVisibility(View.INVISIBLE);
        otherStrip.setVisibility(View.INVISIBLE);
    }

    /**
     * Acts only when the home fragment is missing or detached, so tapping the active tab does
     * nothing. Unlike notifications and profile, this tab and the other tab open without the
     * network check.
     */
    public void onHomeTabClick(View view) {
        if (menuListFragment == null || !menuListFragment.isAdded()) {
            showMenuListFragment();
            resetTabs();
            homeIcon.setImageResource(R.drawable.ic_tab_home_act);
            homeStrip.setVisibility(View.VISIBLE);
            homeLabel.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    public void onNotificationsTabClick(View view) {
        // isBusy is true when the no-connection dialog was shown, and the tab then stays as it is.
        if (isBusy()) {
            return;
        }
        if (notificationsFragment == null || !notificationsFragment.isAdded()) {
            showNotificationsFragment();
            resetTabs();
            notificationsIcon.setImageResource(R.drawable.ic_tab_notification_act);
            notificationsStrip.setVisibility(View.VISIBLE);
            notificationsLabel.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    /**
     * Reached from the tab and from the phone-missing broadcast; it also needs a connection and
     * skips the switch when profile is already attached.
     */
    public void onProfileTabClick(View view) {
        if (isBusy()) {
            return;
        }

        if (profileFragment == null || !profileFragment.isAdded()) {
            showProfileFragment();
            resetTabs();
            profileIcon.setImageResource(R.drawable.ic_tab_profile_act);
            profileStrip.setVisibility(View.VISIBLE);
            profileLabel.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    /**
     * Opens the other tab without the network check; replaceFragment gives it a right-to-left
     * slide.
     */
    public void onOtherTabClick(View view) {
        if (otherFragment == null || !otherFragment.isAdded()) {
            showOtherFragment();
            resetTabs();
            otherIcon.setImageResource(R.drawable.ic_tab_other_act);
            otherStrip.setVisibility(View.VISIBLE);
            otherLabel.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    /**
     * Delegates to AppUtils, which decides whether to show the no-connection dialog; callers treat
     * true as the signal to stop.
     */
    protected boolean isBusy() {
        return AppUtils.showNoInternetDialog(this);

    }



    /** Network Calls **/
    private void checkAppUpdates() {
        // Does nothing offline. The task sends the installed version code and the cached menu
        // version. On failure, error 104 opens the message as a web address and error 302 logs the
        // user out. On success it applies the upgrade rules, stores the help contacts and the new
        // menu, and queues a sync for every data set with a newer version.
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        // Created final so the listener can read the response from the same task instance.
        final VersionCheckTask versionTask = new VersionCheckTask(this, "", false);
        versionTask.setListener(new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean isSuccess, boolean isCanceled) {
                // versionInfo is replaced even when the call failed, so onResume later works from
                // whatever came back, possibly null.
                UpgradeCheckResponse upgradeResponse = versionTask.getResponse();
                versionInfo = upgradeResponse;
                if (!isSuccess) {
                    if (upgradeResponse != null && upgradeResponse.getError() != null) {
                        if (upgradeResponse.getError().getCode() == 104) {
                            String url = upgradeResponse.getError().getMessage();
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(updateIntent);
                        } else if (upgradeResponse.getError().getCode() == 302) {
                            if (!isFinishing()) {
                                logout();
                            }
                        }
                    }
                } else {
                    if (upgradeResponse != null) {
                        applyVersionInfo(upgradeResponse);
                        ArrayList<String> localUpdateRequest = new ArrayList<String>();
                        // Help email and number are stored before the data checks, so they refresh
                        // even when no sync is queued.
                        UMApp.getInstance().getPrefs().setHelpEmail(upgradeResponse.getData().getHelpEmail());
                        UMApp.getInstance().getPrefs().setHelpNumber(upgradeResponse.getData().getHelpNumber());
                        // Each server data version higher than the stored one queues its request
                        // type, and all queued types go to one sync. The new versions are saved
                        // only after the sync succeeds.
                        if (upgradeResponse.getData().getCategoryVersion() > UMApp.getInstance().getPrefs().getCategoryVersion()) {
                            localUpdateRequest.add(getString(R.string.category_update_request_type));
                        }
                        if (upgradeResponse.getData().getZoneVersion() > UMApp.getInstance().getPrefs().getZoneVersion()) {
                            localUpdateRequest.add(getString(R.string.zone_update_request_type));
                        }
                        if (upgradeResponse.getData().getIssueStatusVersion() > UMApp.getInstance().getPrefs().getIssueStatusVersion()) {
                            localUpdateRequest.add(getString(R.string.issue_status_request_type));
                        }
                        if (upgradeResponse.getData().getDepartmentVersion() > UMApp.getInstance().getPrefs().getDepartmentVersion()) {
                            localUpdateRequest.add(getString(R.string.department_update_request_type));
                        }
                        if (versionInfo.getData().getChannelsVersion() > UMApp.getInstance().getPrefs().getChannelsVersion()) {
                            localUpdateRequest.add(getString(R.string.request_channels));
                        }
                        if (versionInfo.getData().getRwaOfficeVersion() > UMApp.getInstance().getPrefs().getRwaOfficeVersion()) {
                            localUpdateRequest.add(getString(R.string.request_rwa_office));
                        }
                        if (upgradeResponse.getData().getChecklistVersion() > UMApp.getInstance().getPrefs().getChecklistVersion()) {
                            localUpdateRequest.add(getString(R.string.request_checklist));
                        }
                        if (upgradeResponse.getData().getNodalOfficerVersion() > UMApp.getInstance().getPrefs().getNodalOfficerVersion()) {
                            localUpdateRequest.add(getString(R.string.request_nodal_officer));
                        }
                        if (upgradeResponse.getData().getSwachhFeedbackVersion() > UMApp.getInstance().getPrefs().getSwachhFeedbackVersion()) {
                            localUpdateRequest.add(getString(R.string.request_swachhfeedback));
                        }

                        // A menu in the response replaces the cached menu and its version,
                        // refreshes the home fragment and rebuilds the overlay list, so the next
                        // request sends the new menu version.
                        if (upgradeResponse.getMenuList() != null) {
                            UMApp.getInstance().getPrefs().setMenuList(upgradeResponse.getMenuList());
                            UMApp.getInstance().getPrefs().setMenuVersion(upgradeResponse.getMenuVersion());
                            if (menuListFragment != null || menuListFragment.isAdded()) {
                                menuListFragment.refreshMenu();
                            }
                            loadActionList();
                        }
                        // The sync runs only when at least one data set is queued.
                        if (localUpdateRequest.size() > 0) {
                            showLocalUpdateDialog(localUpdateRequest);
                        }
                    }
                }
            }
        });
        String appVersion = UMApp.getVersionCode(this) + "";
        versionTask.setAppVersion(appVersion);
        versionTask.setMenuVersion(UMApp.getInstance().getPrefs().getMenuVersion() + "");
        // From Honeycomb on, the thread pool executor lets this task run alongside other
        // AsyncTasks instead of queueing behind them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            versionTask.execute();
        } else {
            versionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Acts only when the server's version code is above the installed one. A critical update (type
     * C) gets a dialog with no skip that stays until upgrade is pressed. Any other update is shown
     * at most once per remindAfterDays; the prompt time is saved when the dialog appears, so
     * pressing skip still waits a full interval.
     */
    void applyVersionInfo(UpgradeCheckResponse versionInfo) {
        if (UMApp.getVersionCode(this) < versionInfo.getData().getAppUpdate().getVersionCode()) {
            // The flag is set before the finishing check, so it is true even when no dialog is
            // built.
            if (versionInfo.getData().getAppUpdate().getUpdateType().equals("C")) {
                upgradeDialogShowing = true;
                // showing critical version dialog
                if (!isFinishing()) {
                    final android.support.v7.app.AlertDialog.Builder builder =
                            new android.support.v7.app.AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setTitle(R.string.check_upgrade_dialog_title);
                    builder.setMessage(versionInfo.getData().getAppUpdate().getMessage()).setPositiveButton(R.string.critical_upgrade_btn_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                            startActivity(i);

                            upgradeDialogShowing = false;
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }

            } else {
                long lastApp = UMApp.getInstance().getPrefs().getLastUpgradePromptTime();
                long nowDay = Calendar.getInstance().getTimeInMillis();
                // Whole days since the last prompt by integer division of milliseconds by
                // 86,400,000; 2.9 days gives 2, so with remindAfterDays 3 nothing shows until a
                // full third day has passed.
                int diffDays = (int) ((nowDay - lastApp) / (1000 * 60 * 60 * 24));
                if (diffDays >= versionInfo.getData().getAppUpdate().getRemindAfterDays()) {

                    upgradeDialogShowing = true;
                    UMApp.getInstance().getPrefs().setLastUpgradePromptTime(nowDay);

                    final android.support.v7.app.AlertDialog.Builder builder =
                            new android.support.v7.app.AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setTitle(R.string.check_upgrade_dialog_title);
                    builder.setMessage(versionInfo.getData().getAppUpdate().getMessage()).setNegativeButton(R.string.skip,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    upgradeDialogShowing = false;
                                }
                            }).setPositiveButton(R.string.critical_upgrade_btn_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                            startActivity(i);
                            upgradeDialogShowing = false;
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }

        }
    }

    /**
     * Returns early when the no-connection dialog shows or the activity is finishing. Otherwise it
     * runs one SyncTask for all queued request types with a progress message; success saves the
     * data versions and resets the search filter, and failure with error 104 opens the message as
     * a web address.
     */
    private void showLocalUpdateDialog(ArrayList<String> localUpdateRequest) {


        if (isBusy()) {
            return;
        }

        if (isFinishing()) {
            return;
        }

        // Captures versionInfo at call time, so a later version check replacing the field cannot
        // change which versions are saved when this sync completes.
        final UpgradeCheckResponse syncedVersions = versionInfo;
        final SyncTask syncTask = new SyncTask(this, getString(R.string.progress_local_update_dialog_message), false);
        syncTask.setListener(new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean isSuccess, boolean isCanceled) {
                LocalUpdateResponse localUpdateResponse = syncTask.getResult();
                // Nothing is saved on failure, so the next version check sees the same old
                // versions and queues the same types.
                if (!isSuccess) {
                    if (localUpdateResponse != null && localUpdateResponse.getError() != null && localUpdateResponse.getError().getCode() == 104) {
                        String url = localUpdateResponse.getError().getMessage();
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }
                        Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(updateIntent);
                    }
                }
                else {
                    saveDataVersions(syncedVersions);
                    // The search filter is reset after new data arrives; any exception from the
                    // reset is printed and the saved versions stay.
                    SearchFilter searchFilter = UMApp.getInstance().getSearchFilter();
                    try {
                        searchFilter.reset(HomeActivity.this, false);
                        Log.e("searchfilter","==");
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

            }
        });
        syncTask.setRequestTypes(localUpdateRequest);
        syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    /**
     * Writes each stored data version only when the response holds a higher one, so the stored
     * value never goes down.
     */
    private void saveDataVersions(UpgradeCheckResponse response) {
        if (response.getData().getCategoryVersion() > UMApp.getInstance().getPrefs().getCategoryVersion()) {
            UMApp.getInstance().getPrefs().setCategoryVersion(response.getData().getCategoryVersion());
        }
        if (response.getData().getZoneVersion() > UMApp.getInstance().getPrefs().getZoneVersion()) {
            UMApp.getInstance().getPrefs().setZoneVersion(response.getData().getZoneVersion());
        }
        if (response.getData().getIssueStatusVersion() > UMApp.getInstance().getPrefs().getIssueStatusVersion()) {
            UMApp.getInstance().getPrefs().setIssueStatusVersion(response.getData().getIssueStatusVersion());
        }
        if (response.getData().getDepartmentVersion() > UMApp.getInstance().getPrefs().getDepartmentVersion()) {
            UMApp.getInstance().getPrefs().setDepartmentVersion(response.getData().getDepartmentVersion());
        }
        if (response.getData().getChannelsVersion() > UMApp.getInstance().getPrefs().getChannelsVersion()) {
            UMApp.getInstance().getPrefs().setChannelsVersion(response.getData().getChannelsVersion());
        }
        if (response.getData().getRwaOfficeVersion() > UMApp.getInstance().getPrefs().getRwaOfficeVersion()) {
            UMApp.getInstance().getPrefs().setRwaOfficeVersion(response.getData().getRwaOfficeVersion());
        }
        if (response.getData().getChecklistVersion() > UMApp.getInstance().getPrefs().getChecklistVersion()) {
            UMApp.getInstance().getPrefs().setChecklistVersion(response.getData().getChecklistVersion());
        }
        if (response.getData().getNodalOfficerVersion() > UMApp.getInstance().getPrefs().getNodalOfficerVersion()) {
            UMApp.getInstance().getPrefs().setNodalOfficerVersion(response.getData().getNodalOfficerVersion());
        }
        if (response.getData().getSwachhFeedbackVersion() > UMApp.getInstance().getPrefs().getSwachhFeedbackVersion()) {
            UMApp.getInstance().getPrefs().setSwachhFeedbackVersion(response.getData().getSwachhFeedbackVersion());
        }
    }

    /**
     * Runs a LoadTask with a logout progress message and, unless it was cancelled, clears the
     * session whatever the success flag says. The login flag is cleared and the database wiped
     * before the start screen opens, and this activity finishes so back does not return to it.
     */
    @SuppressLint("NewApi")
    public void logout() {
        LoadTask loadTask = new LoadTask(this, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean isSuccess, boolean isCanceled) {
                if (!isCanceled) {
                    // For one app_name value, the upload service is stopped when uploads are still
                    // pending, before the data it would use is cleared.
                    if (getString(R.string.app_name).equals("Indore 311")) {
                        if (UMApp.getInstance().getPrefs().getPendingUploadCount() != 0) {
                            try {
                                Intent intent = new Intent(HomeActivity.this, UploadService.class);
                                stopService(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    UMApp.getInstance().getPrefs().setLoggedIn(false);
                    UMApp.getInstance().getDbHelper().clearAll();
                    Intent startIntent = new Intent(HomeActivity.this, StartActivity.class);
                    startActivity(startIntent);

                    finish();
                }
            }
        }, getString(R.string.logut_progress_message), true);
        // Same executor choice as checkAppUpdates.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            loadTask.execute();
        } else {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /** Navigation and communication **/
    public void openNews(String title) {
        Intent intent = new Intent(this, GoogleNewsActivity.class);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Needs a connection, then only location permission; the storage flag is cleared so the
     * request leaves storage out.
     */
    public void openComplainList() {
        if (isBusy()) {
            return;
        }
        pendingStorageCheck = false;
        pendingAction = "complain_list";
        if (requestPermissions()) {
            return;
        }
        Intent listIntent = new Intent(this, IssueStatusListActivity.class);
        startActivity(listIntent);
    }
    /**
     * ACTION_DIAL only fills in the dialer and needs no call permission; the number is stored with
     * pendingAction so a return from settings can dial it again.
     */
    @Override
    public void callPhone(String number) {
        pendingAction = "call_phone";
        pendingPhoneNumber = number;
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + number));
        startActivity(callIntent);
    }


    /**
     * Uses a mailto URI built from the address, so the chooser lists mail apps only.
     */
    @Override
    public void sendEmail(String emailId) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", emailId, null));
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    /**
     * The ArrayList is put as a Serializable extra, so each TopicGroup must be serializable when
     * the intent is sent.
     */
    public void openTopicList(String title, ArrayList<TopicGroup> topics) {
        Intent topicIntent = new Intent(this, TopicListActivity.class);
        topicIntent.putExtra("title", title);
        topicIntent.putExtra("topics", topics);
        startActivity(topicIntent);
    }

    /**
     * Forwards the child items and display type to the child menu screen, which presents them.
     */
    public void openChildMenu(String title, String accessMenuName, ArrayList<MenuItem2> childMenu, String displayType) {
        accessMenuName.equals("issues");
        Intent intent = new Intent(this, ChildMenuListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("access_menu_name", accessMenuName);
        intent.putExtra("child_menu", childMenu);
        intent.putExtra("display_type", displayType);
        startActivity(intent);
    }

    /**
     * Needs a connection; the page opens in the app's own web screen.
     */
    @Override
    public void openWebUrl(String title, String url) {
        if (isBusy()) {
            return;
        }
        Intent intent = new Intent(this, LoadURLActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Search parameters are stored before the location check, so the LocationDialog result can
     * reuse them.
     */
    public void searchWithLocation(String title, String topicId, String subTopicId, boolean isShowMap, boolean authApiRequired, String disclaimerUrl, String sortOrder) {
        // Location mode 3 with GPS on goes straight to the search; any other state first opens the
        // location dialog, whose OK result resumes the search with the stored fields.
        if (isBusy()) {
            return;
        }
        this.topicId = topicId;
        this.subTopicId = subTopicId;
        this.searchTitle = title;
        this.showMap = isShowMap;
        this.authenticated = authApiRequired;
        this.disclaimerLink = disclaimerUrl;
        this.sortOrder = sortOrder;

        int isGpsEnabled = AppUtils.getLocationMode(this);
        if (AppUtils.isGpsEnabled(this) && isGpsEnabled == 3) {

            openDynamicSearch(searchTitle, topicId, subTopicId, showMap, authenticated, disclaimerLink, sortOrder);
        } else {
            Intent locationIntent = new Intent(this, LocationDialog.class);
            startActivityForResult(locationIntent, locationDialogRequestCode);
        }
    }

    /**
     * The sign-in screen opens for a result under loginRequestCode.
     */
    @Override
    public void requestLoginFromOtherTab(String message) {
        pendingLoginMessage = message;
        pendingMessage = getString(R.string.login_request_other_tab);
        openStartActivity();
    }

    /**
     * Routes by type: email, call, android, and anything else to the web screen. For android
     * items, a non-empty child menu opens the child list; otherwise the name is matched in a fixed
     * order, and a tags action check sits midway, so items with an action tag never reach the name
     * checks below it. Unmatched names fall through to the topics logic. selectedAction is stored
     * first because later screens and callbacks read its title or tags.
     */
    @Override
    public void onMenuItemSelected(MenuItem2 selectedItem) {
        selectedAction = selectedItem;
        if (selectedItem.getType().equals("email")) {
            sendEmail(selectedItem.getEmail());
        } else if (selectedItem.getType().equals("call")) {
            callPhone(selectedItem.getPhone());
        } else if (selectedItem.getType().equals("android")) {
            // handle the action using the selected action name
            if (selectedItem.getChildMenu() != null && selectedItem.getChildMenu().size() != 0) {

                // An empty title falls back to the label for the child menu screen's title.
                String titleName = "";
                if (selectedItem.getTitle().equals("")) {
                    titleName = selectedItem.getLabel();
                } else {
                    titleName = selectedItem.getTitle();
                }
                openChildMenu(titleName, selectedItem.getName(), (ArrayList) selectedItem.getChildMenu(), selectedItem.getDisplayType());
            } else {
                // Location-based actions set pendingAction before requestPermissions and set their
                // flag only after it returns false, since onRequestPermissionsResult sets the flag
                // itself when the grant arrives.
                if (selectedItem.getName().equals("know your ward")) {
                    pendingAction = "know_your_ward";
                    if (requestPermissions()) {
                        return;
                    }
                    knowYourWardPending = true;

                    ensureLocationThenWard();

                } else if(selectedItem.getName().equals("whatsapp")){
                    openWhatsapp(selectedItem.getLabel());
                }
                else if ( selectedItem.getName().equals("birth_details")){
                    startActivity(new Intent(this, BirthDetailsActivity.class));
                }
                else if ( selectedItem.getName().equals("death_details")){
                    startActivity(new Intent(this, DeathDetailsActivity.class));
                }
                else if (selectedItem.getName().equalsIgnoreCase("दूकान")){
                    Intent intent = new Intent(this,ShopFiftySixActivity.class);
                    // A null or empty title falls back to the fixed title string.
                    if (selectedItem.getTitle() !=null && !selectedItem.getTitle().equalsIgnoreCase("")){
                        intent.putExtra("title", selectedItem.getTitle());
                    }else {
                        intent.putExtra("title","56 दूकान");
                    }
                    startActivity(intent);
                } else if (selectedItem.getName().equals("traffic")){
                    startActivity(new Intent(this, TrafficMapActivity.class));
                } else if (selectedItem.getName().equals("parking")){
                    Intent intent = new Intent(this, ParkingActivity.class);
                    intent.putExtra("title", selectedItem.getTitle());
                    startActivity(intent);
                } else if(selectedItem.getName().equals("multi_level_parking")){
                    Intent intent = new Intent(this, MultiLevelParkingActivity.class);
                    intent.putExtra("title",selectedItem.getTitle());
                    startActivity(intent);
                }
                else if (selectedItem.getName().equals("feedback")) {
                    onWriteFeedbackClick(null);
                } else if (selectedItem.getTags() != null && selectedItem.getTags().isComplain()) {
                    channelIds = selectedItem.getTags().getChannelIds();
                    if (channelIds == null) {
                        List<MenuItem2> menuList = UMApp.getInstance().getPrefs().getMenuList();
                        if (menuList != null) {
                            for (MenuItem2 menuItem2 : menuList) {
                                if (menuItem2.getName().equals("complaints")) {
                                    for (MenuItem2 action2 : menuItem2.getChildMenu()) {
                                        if (action2.getName().equals("create_new_issue")) {
                                            channelIds = action2.getTags().getChannelIds();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    menuName = selectedItem.getName();
                    // Null view tells onCreateNewComplainClick not to toggle the overlay again.
                    onCreateNewComplainClick(null);
                } else if (selectedItem.getName().equals("view_all_issue")) {
                    openComplainList();
                }else if (selectedItem.getName().equals("search_all_issue")) {
                    Intent listIntent = new Intent(this, SearchComplaintsActivity.class);
                    listIntent.putExtra("title", selectedItem.getTitle());
                    listIntent.putExtra("obj_issue_status", "all");
                    startActivity(listIntent);
                }
                else if (selectedItem.getName().equals("whats_new_today")) {
                    openNews(selectedItem.getTitle());
                } else if (selectedItem.getName().equals("draft_issues")) {
                    startActivity(new Intent(this, DraftIssueListActivity.class));
                }else if(selectedItem.getName().equals("smart_parking")){
                    startActivity(new Intent(this,SmartParkSplashActivity.class));
                }else if(selectedItem.getName().equals("swachh_survekshan")) {
                    startActivity(new Intent(this, SwachhSurvekshanActivity.class));
                } else if (selectedItem.getName().equals("who_serve_you")) {
                    pendingAction = "who_serve_you";
                    if (requestPermissions()) {
                        return;
                    }
                    whoServePending = true;
                    ensureLocationThenWard();
                } else if (selectedItem.getName().equals("my_ward")) {
                    pendingAction = "my_ward";
                    if (requestPermissions()) {
                        return;
                    }
                    myWardPending = true;
                    ensureLocationThenWard();

                } else if (selectedItem.getName().equals("elected_members")) {
                    pendingAction = "elected_members";
                    if (requestPermissions()) {
                        return;
                    }
                    ensureLocationThenWard();
                }
                else if (selectedItem.getName().equals("drainage")) {
                    startActivity(new Intent(this,DrainageFormActivity.class));
                }else if(selectedItem.getName().equals("Scheme")){
                    Intent intent = new Intent(this,SchemesActivity.class);
                    intent.putExtra("title", selectedItem.getTitle());
                    startActivity(intent);
                }else if (selectedItem.getTags() != null && selectedItem.getTags().getAction() != null) {
                    if (selectedItem.getTags().getAction().equalsIgnoreCase("open_app")) {
                        openAccessMenuApp(selectedItem.getTags());
                    }

                } else if (selectedItem.getName().equals("advertisement_unipole") || selectedItem.getName().equals("parking_site")) {
                    Intent intent = new Intent(this,DisplayZoneActivity.class);
                    intent.putExtra("title", selectedItem.getTitle());
                    startActivity(intent);
                }

                else if (selectedItem.getName().equals("sos")) {
                    // With SOS contacts saved, the help screen opens with a message built from
                    // add_comment and the user's first and last name; with none, the contact setup
                    // screen opens.
                    if (!UMApp.getInstance().getPrefs().getSosContacts().isEmpty()) {
                        Intent intent = new Intent(this, HelpActivity.class);
                        intent.putExtra("message", String.format(getString(R.string.add_comment), UMApp.getInstance().getPrefs().getFirstName(), UMApp.getInstance().getPrefs().getLastName()));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, HandleSosActivity.class);
                        intent.putExtra("title",selectedItem.getTitle());
                        startActivity(intent);
                    }

                }
                else if (selectedItem.getName().equals("स्वच्छता रैंकिंग ")) {
                    Intent intent = new Intent(this, SwachhataRankingListActivity.class);
                    intent.putExtra("title", selectedItem.getTitle());
                    startActivity(intent);
                } else {
                    // One topic with more than one subtopic opens the topic list; one topic with
                    // one or none goes straight to the search with that topic's id and a null
                    // subtopic. For example a single topic with 3 subtopics opens the list.
                    if(selectedItem.getTopics() != null && selectedItem.getTopics().size() == 1){
                        if(selectedItem.getTopics().get(0).getSubTopics().size() > 1){
                            openTopicList(selectedItem.getTitle(), (ArrayList) selectedItem.getTopics());
                        } else {
                            String topicId = selectedItem.getTopics().get(0).getId();
                            String title = selectedItem.getTopics().get(0).getName();
                            boolean isShowMap = selectedItem.getTopics().get(0).isShowMap();
                            boolean authApiRequired = selectedItem.getTopics().get(0).isAuthenticated();
                            String disclaimerUrl = selectedItem.getTopics().get(0).getDisclaimerLink();
                            AccessMenuTags accessMenuTags = selectedItem.getTopics().get(0).getTags();
                            // Sort order is taken from the topic's tags when present and is null
                            // otherwise.
                            String sortBy = accessMenuTags != null ? accessMenuTags.getSortBy() : null;
                            searchWithLocation(title, topicId, null, isShowMap, authApiRequired, disclaimerUrl, sortBy);
                        }
                    } else if (selectedItem.getTopics() != null && selectedItem.getTopics().size() != 0){
                        if(selectedItem.getName().equalsIgnoreCase("directory")){
                            Collections.sort(selectedItem.getTopics(), new DirectoryComparator());
                        }
                        openTopicList(selectedItem.getTitle(), (ArrayList) selectedItem.getTopics());
                    }
                    else if (selectedItem.getName().equalsIgnoreCase("birth_registration")){
                        startActivity(new Intent(this,BirthRegistrationActivity.class));
                    }
                    else if (selectedItem.getName().equalsIgnoreCase("death_registration")){
                        startActivity(new Intent(this,DeathRegistrationActivity.class));
                    }
                    else if (selectedItem.getName().equalsIgnoreCase("pay_propertytax")){
                        Intent intent = new Intent(this,PropertytaxActivity.class);
                        intent.putExtra("title", selectedItem.getTitle());
                        startActivity(intent);
                    }
                    else if (selectedItem.getName().equalsIgnoreCase("feedback_competition")){
                        startActivity(new Intent(this,FeedbackCompetationActivity.class));
                    }else if (selectedItem.getName().equalsIgnoreCase("jal_mitra")){
                        startActivity(new Intent(this,JalMitroActivity.class));
                    }else if (selectedItem.getName().equalsIgnoreCase("public_near_by_toilet")){
                        startActivity(new Intent(this,GetLocationForToiletActivity.class));
                    }else if(selectedItem.getName().equalsIgnoreCase("iswm_vehicle_tracking")){
                        Intent intent = new Intent(this,VTMSActivity.class);
                        intent.putExtra("title", selectedItem.getTitle());
                        startActivity(intent);
                    }else if (selectedItem.getName().equalsIgnoreCase("jabalpur_smart_parking")){
                        Intent intent = new Intent(this,ParkingWebViewActivity.class);
                        intent.putExtra("title", selectedItem.getTitle());
                        startActivity(intent);
                    }
                    else if(selectedItem.getName().equalsIgnoreCase("water_detail")){
                        Intent intent = new Intent(this,SearchWaterTaxPayerActivity.class);
                        intent.putExtra("title", selectedItem.getTitle());
                        startActivity(intent);

                    } else if (selectedItem.getName().equalsIgnoreCase("covid-19")){
                        // A quarantined user sees a notice instead of the form.
                        if (UMApp.getInstance().getPrefs().isQuarantined()){
                            showInfoDialog(getString(R.string.you_are_already_quarantine));
                        }else {
                            startActivity(new Intent(this,Covid19Activity.class));
                        }
                    }
                }
            }
        } else {
            // Any type other than email, call or android is opened as a web page from its title
            // and URL.
            openWebUrl(selectedItem.getTitle(), selectedItem.getUrl());
        }
    }

    /**
     * Shows the given text in a non-cancelable dialog closed only by OK.
     */
    public void showInfoDialog(String size) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(size).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }





    /**
     * With location mode 3 and GPS on, the ISWM screen opens with the last fix as lat and log
     * strings when one exists. Otherwise the location dialog opens, and its OK result calls this
     * method again.
     */
    private void openIswm(String title) {
        int isGpsEnabled = AppUtils.getLocationMode(this);
        if (AppUtils.isGpsEnabled(this) && isGpsEnabled == 3) {
            Intent intent = new Intent(this, ISWMActivity.class);
            if(lastLocation != null) {
                intent.putExtra("lat", lastLocation.getLatitude()+"");
                intent.putExtra("log", lastLocation.getLongitude()+"");
            }
            intent.putExtra("title",title);
            startActivity(intent);
        } else {
            startActivityForResult(new Intent(this, LocationDialog.class), iswmRequestCode);
        }
    }

    // this method will run the existing app on device and if app not installed this will link to google play store
    private void openAccessMenuApp(AccessMenuTags nodeData) {
        // Both the action and the package name must be present; otherwise the tap does nothing.
        if (nodeData.getAction() != null && nodeData.getAndroidPackageName() != null) {
            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(nodeData.getAndroidPackageName());
            // getLaunchIntentForPackage is null when the package is not installed or has no
            // launcher entry, and the store page opens instead.
            if (LaunchIntent != null) {
                startActivity(LaunchIntent);//null check in case package name was not found
            } else {
                String url = "https://play.google.com/store/apps/details?id=" + nodeData.getAndroidPackageName();
                Intent pulginIntent = new Intent(Intent.ACTION_VIEW);
                pulginIntent.setData(Uri.parse(url));
                startActivity(pulginIntent);
            }
        }
    }

    /**
     * Looks up ward data for lastLocation on the thread pool. A cancelled task ends the callback
     * before the wait dialog is dismissed. After success, elected members opens its screen with
     * the response data and know your ward shows zone and ward names; after failure, elected
     * members still opens its screen and other actions get an error message. selectedAction must
     * be set for the elected members path.
     */
    private void fetchWardInfo() {
        wardTask = new WardLookupTask(this,
                new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean isSuccess, boolean isCanceled) {
                if (isCanceled) {
                    return;
                }
                WardLookupResponse toiletSearchResponse;
                toiletSearchResponse = wardTask.getResponse();
                // The location wait dialog from ensureLocationThenWard is dismissed once the
                // lookup returns.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Success also needs a non-null response, and the know your ward branch
                // additionally reads getData without a check.
                if (isSuccess && wardTask.getResponse() != null) {
                    if (pendingAction.equals("elected_members")) {
                        Intent intent = new Intent(HomeActivity.this, ViewElectedMembersActivity.class);
                        intent.putExtra("extra.is.report", true);
                        intent.putExtra("title", selectedAction.getTitle());
                        if (toiletSearchResponse.getData() != null) {
                            intent.putExtra("data", toiletSearchResponse.getData());
                        }

                        startActivity(intent);
                    } else if (pendingAction.equals("know_your_ward")) {
                        String msg = "Your Zone is " + toiletSearchResponse.getData().getZoneName() + "\n" + "Your Ward is " + toiletSearchResponse.getData().getWardName();
                        DialogUtils.showMessage(msg, HomeActivity.this);
                        Log.e("result", "==" + toiletSearchResponse.getData().getZoneName());
                    }
                } else {
                    if (pendingAction.equals("elected_members")) {
                        Intent intent = new Intent(HomeActivity.this, ViewElectedMembersActivity.class);
                        intent.putExtra("extra.is.report", true);
                        intent.putExtra("title", selectedAction.getTitle());
                        if (toiletSearchResponse != null && toiletSearchResponse.getData() != null) {
                            intent.putExtra("data", "");
                        }
                        startActivity(intent);
                    } else {
                        DialogUtils.showMessage("Sorry could not getISWMzoneTask your ward and zone", HomeActivity.this);
                    }
                }
            }
        }, getString(R.string.progress_loading_dynnamicstring), false);
        // lastLocation must already hold the fix; onLocationChanged stores it before calling this
        // method.
        wardTask.setLocation(lastLocation);
        wardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Expects location permission to be granted already. With location mode 3 and GPS on, updates
     * start and the wait dialog shows; otherwise the location dialog opens under wardRequestCode,
     * and its OK result runs those two steps.
     */
    private void ensureLocationThenWard() {
        int isGpsEnabled = AppUtils.getLocationMode(this);
        if (AppUtils.isGpsEnabled(this) && isGpsEnabled == 3) {
            startLocationUpdates();
            showLocationProgress();
        } else {
            startActivityForResult(new Intent(this, LocationDialog.class), wardRequestCode);
        }
    }

    /**
     * An id of "0" means the number is not in contacts, so the insert-or-edit contact screen opens
     * first. Its result (code 101) has no branch in onActivityResult, so the chat opens on a later
     * tap once the contact exists.
     */
    public void openWhatsapp(String contact) {
        // The contact lookup runs first because the chat intent is only sent when the number is
        // already a contact.
        String id = getContactIdFromNumber(contact,this);
        Logger.debug("getContactIDFromNumber "+id);
        if(id.equals("0")){
            // number not saved yet: ask the user to add it as a contact first
            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            intent.putExtra(ContactsContract.Intents.Insert.NAME, "NDMC");
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, contact);
            startActivityForResult(intent, 101);
        }else{
            try {
                String toNumber = contact;

                // The smsto URI carries the number, and setPackage limits the intent to one app;
                // if that app is missing startActivity throws, and the catch shows a not-found
                // message.
                Uri uri = Uri.parse("smsto:" + toNumber);
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
                sendIntent.setPackage("com.whatsapp");
                startActivity(sendIntent);


            } catch (Exception e) {
                e.printStackTrace();
                android.support.v7.app.AlertDialog.Builder builder =
                        new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage("Whatsapp Application not found");
                builder.create().show();
            }
        }
    }
    /**
     * Encodes the number for the URI path and queries the phone lookup filter for matching
     * contacts. Every row overwrites the id, so the last row wins: two matches with ids 12 and 40
     * give "40". No match leaves 0, returned as "0". The cursor is closed before returning.
     */
    public String getContactIdFromNumber(String contactNumber,Context context)
    {
        int phoneContactID = 0 ;
        Cursor contactLookupCursor;
        contactNumber = Uri.encode(contactNumber);
        contactLookupCursor =  context.getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, contactNumber),
                new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID },
                null,
                null,
                null);
        while(contactLookupCursor.moveToNext()){
            phoneContactID =
                    contactLookupCursor.getInt(
                            contactLookupCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
        }
        contactLookupCursor.close();
        return ""+phoneContactID;
    }

    /**
     * Turns the storage check off and the phone state check on, records pendingAction, and stops
     * if requestPermissions had to ask. The permission result or settings return then replays this
     * call with the stored search fields.
     */
    void openDynamicSearch(String title, String topicId, String subTopicId, boolean isShowMap, boolean authApiRequired, String disclaimerUrl, String sortOrder) {
        pendingStorageCheck = false;
        pendingPhoneCheck = true;
        pendingAction = "dynamic_search";
        if (requestPermissions()) {
            return;
        }
        // Every search argument is forwarded as its own extra; a null subtopic id is passed as
        // null.
        Intent intent = new Intent(this, DynamicContentListActivity.class);
        intent.putExtra("topic_id", topicId);
        intent.putExtra("sub_topic_id", subTopicId);
        intent.putExtra("title", title);
        intent.putExtra("is_show_map", isShowMap);
        intent.putExtra("authenticated", authApiRequired);
        intent.putExtra("disclaimer_link", disclaimerUrl);
        intent.putExtra("sort_order", sortOrder);
        startActivity(intent);
    }

    /** Floating button and animation **/
    public void toggleFabMenu() {
        // The animator field encodes the state: null means closed, so the overlay opens; running
        // means an animation is under way, so it is cancelled and nothing new starts; present and
        // idle means open, so the reveal is reversed to close.
        if (fabMenuAnimator == null || fabMenuAnimator.isRunning()) {
            if (fabMenuAnimator != null) {
                fabMenuAnimator.cancel();
                return;
            } else {
                AnticipateOvershootInterpolator pOvershootInterpolator = new AnticipateOvershootInterpolator();
                ViewCompat.animate(fabMenu)
                        .rotation(45.0F)
                        .withLayer()
                        .setDuration(200L)
                        .setInterpolator(pOvershootInterpolator)
                        .start();
                // The overlay diagonal is at least the distance from any point inside it to its
                // farthest corner, so the reveal reaches every corner; for 1080 by 1920 it is
                // about 2202.9.
                float distanceToFurthestCorner = distance(actionOverlay.getWidth(), actionOverlay.getHeight());
                fabMenuAnimator = CircularRevealAnimator.createCircularReveal(actionOverlay, getFabCenterX(), getFabCenterY(), 0.0F, distanceToFurthestCorner);
                fabMenuAnimator.addListener(new FabMenu.Listener() {
                    // The overlay is tinted and made visible when the reveal starts, otherwise the
                    // circle would grow over an invisible view.
                    @Override
                    public void onAnimationStart() {
                        actionOverlay.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.gray_e6_tranparent));
                        actionOverlay.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd() {

                    }

                    @Override
                    public void onAnimationCancel() {

                    }

                    @Override
                    public void onAnimationRepeat() {

                    }
                });
            }
        } else {
            // reverse returns a new animator that is stored in the field, so a running check sees
            // the closing animation.
            fabMenuAnimator = fabMenuAnimator.reverse();
            AnticipateOvershootInterpolator pOvershootInterpolator = new AnticipateOvershootInterpolator();
            ViewCompat.animate(fabMenu)
                    .rotation(0.0F)
                    .withLayer()
                    .setDuration(200L)
                    .setInterpolator(pOvershootInterpolator)
                    .start();
            fabMenuAnimator.addListener(new FabMenu.Listener() {
                @Override
                public void onAnimationStart() {

                }

                // Clearing the field marks the overlay closed for the next toggle, show method or
                // back press, and hiding it stops it catching taps.
                @Override
                public void onAnimationEnd() {
                    fabMenuAnimator = null;
                    actionOverlay.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, android.R.color.transparent));
                    actionOverlay.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel() {

                }

                @Override
                public void onAnimationRepeat() {

                }
            });
        }
        // Opening and closing share these settings: accelerate-decelerate over 200 ms.
        fabMenuAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        fabMenuAnimator.setDuration(200);
        fabMenuAnimator.start();
    }

    /**
     * Center of the secondary button relative to its parent, found as left plus half the width;
     * left 900 and width 112 give 956.
     */
    public int getFabCenterX() {
        float fX = fabSecondary.getWidth();
        fX = fX / 2;
        fX = fabSecondary.getLeft() + fX;
        Logger.debug("getFabX " + fX);
        return (int) fX;
    }

    /**
     * Same calculation on the vertical axis, top plus half the height.
     */
    public int getFabCenterY() {
        float fY = fabSecondary.getHeight();
        fY = fY / 2;
        fY = fabSecondary.getTop() + fY;
        Logger.debug("getFabY " + fY);
        return (int) fY;
    }

    /**
     * Called with a view from a tap in the overlay, so that case closes the overlay, and with null
     * from onMenuItemSelected. A logged-in user without a mobile number is sent to the profile,
     * and when the web_api_key string equals that literal the profile must pass
     * validateUserProfile. Location mode 3 with GPS on goes straight to submission; otherwise the
     * location dialog opens under complainRequestCode.
     */
    public void onCreateNewComplainClick(View v) {
        if (v != null) {
            toggleFabMenu();
        }
        // Channel ids from the cached menu take precedence over those set from the selected item.
        if(createChannelIds != null) {
            channelIds = createChannelIds;
        }
        if (UMApp.getInstance().getPrefs().isLoggedIn() && UMApp.getInstance().getPrefs().getMobileNumber().isEmpty()) {
            promptMobileNumber();
            return;
        }
        if(getString(R.string.web_api_key).equals("YOUR_WEB_API_KEY")) {
            if(!validateUserProfile())return;
        }

        int isGpsEnabled = AppUtils.getLocationMode(this);
        if (AppUtils.isGpsEnabled(this) && isGpsEnabled == 3) {
            openSubmitIssue();
        } else {
            Intent locationIntent = new Intent(this, LocationDialog.class);
            startActivityForResult(locationIntent, complainRequestCode);
        }
    }


    /**
     * Checks the address first and the mobile number second; the first empty one shows a
     * non-cancelable dialog whose OK opens the profile editor, and the method returns false so the
     * caller stops.
     */
    private boolean validateUserProfile() {
        if(UMApp.getInstance().getPrefs().getAddress().isEmpty()){
            android.support.v7.app.AlertDialog.Builder builder =
                    new android.support.v7.app.AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.alert_address_profile)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent profileIntent = new Intent(HomeActivity.this, EditProfileActivity.class);
                    startActivity(profileIntent);
                }
            });
            builder.create().show();
            return false;
        }
        else{
            if( UMApp.getInstance().getPrefs().getMobileNumber().isEmpty()){
                android.support.v7.app.AlertDialog.Builder builder =
                        new android.support.v7.app.AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.alert_mobile))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent profileIntent = new Intent(HomeActivity.this, EditProfileActivity.class);
                        startActivity(profileIntent);
                    }
                });
                builder.create().show();
                return false;

            }
            else {
                return true;
            }
        }
    }


    /**
     * Non-cancelable prompt whose OK opens the profile editor, so the complaint flow only goes on
     * once a number is saved.
     */
    private void promptMobileNumber() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.sign_in);
        builder.setMessage(R.string.alert_mobilenumber_required).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent profileIntent = new Intent(HomeActivity.this, EditProfileActivity.class);
                startActivity(profileIntent);
            }
        });
        builder.create().show();
    }

    /**
     * Shows the saved image layout with its default image, and both OK and the cancel icon dismiss
     * it.
     */
    private void showSavedImageDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.saved_img_dialog, null);
        view.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setView(view);


        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final ImageView img = (ImageView) view.findViewById(R.id.img_D);
        final ImageView imgcancel = (ImageView) view.findViewById(R.id.imgcancel);
        final TextView tvOkay = (TextView) view.findViewById(R.id.tvOkay);
        alertDialog.show();


        tvOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();

            }
        });

        imgcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();

            }
        });

    }
    /**
     * Uses the same layout as the saved image dialog but replaces its image before any tap is
     * possible.
     */
    private void showJabalpurDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.saved_img_dialog, null);
        view.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setView(view);


        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final ImageView img = (ImageView) view.findViewById(R.id.img_D);
        final ImageView imgcancel = (ImageView) view.findViewById(R.id.imgcancel);
        final TextView tvOkay = (TextView) view.findViewById(R.id.tvOkay);
        alertDialog.show();
        img.setImageResource(R.mipmap.jabarpur_popup);


        tvOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();

            }
        });

        imgcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();

            }
        });

    }

    /**
     * Reads the title from selectedAction, so an item must have been selected before this runs;
     * the overlay is toggled after the screen starts.
     */
    public void onWriteFeedbackClick(View v) {
        Intent feedbackIntent = new Intent(this, WriteFeedbackActivity.class);
        feedbackIntent.putExtra("title",selectedAction.getTitle());
        startActivity(feedbackIntent);
        toggleFabMenu();
    }

    /**
     * Euclidean length of a vector with sides x and y; (3, 4) gives 5.
     */
    static float distance(int x, int y) {
        return (float) Math.sqrt(Math.pow(x, 2.0) + Math.pow(y, 2.0));
    }

    /**
     * Back closes an open overlay instead of leaving; with no animator or a running one, normal
     * back handling applies.
     */
    @Override
    public void onBackPressed() {
        if (fabMenuAnimator == null || fabMenuAnimator.isRunning()) {
            super.onBackPressed();
        } else {
            toggleFabMenu();
        }
    }

    /** Location and Google play services **/
    public boolean requestPermissions() {
        // Fine location is always checked; phone state and storage only when their flags are set.
        // With none missing it returns false and the caller goes on. Otherwise it clears the phone
        // flag, asks for the missing ones under permissionRequestCode and returns true so the
        // caller stops; for example a search with location granted and phone state missing asks
        // only for phone state.
        List<String> permissionsNeeded = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (pendingPhoneCheck && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (pendingStorageCheck && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissionsNeeded.size() == 0) {
            return false;
        }
        pendingPhoneCheck = false;
        ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), permissionRequestCode);
        return true;
    }

    /**
     * addApiIfAvailable lets the client build even when the location API is unavailable on the
     * device.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApiIfAvailable(LocationServices.API, new Scope[0])
                .build();
    }

    /**
     * Also returns without requesting when neither fine nor coarse location is granted.
     */
    protected void startLocationUpdates() {
        if (googleApiClient != null && !googleApiClient.isConnected()) {
            // retried from onConnected once the client is connected
            pendingLocationRequest = true;
            return;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    /**
     * Asks for high accuracy every 5 s and accepts fixes as often as every 500 ms;
     * onLocationChanged stops updates after the first fix, so one fix is the usual use.
     */
    private void buildLocationRequest() {
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setFastestInterval(500L);
    }

    /**
     * A failure with a resolution starts it for a result under 9000, a code none of the
     * onActivityResult branches checks; other failures get the Play services error dialog.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            showPlayServicesError(connectionResult.getErrorCode());
        }
    }

    /**
     * The library may return no dialog for some error codes, so show is only called on a non-null
     * dialog.
     */
    private void showPlayServicesError(int errorCode) {
        Dialog dialog;
        dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, 9000);
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Pairs with onStop; the client is connected only while the activity is started, so location
     * requests between onStop and onStart wait for onConnected.
     */
    @Override
    protected void onStart() {
        super.onStart();
        googleApiClient.connect();
    }

    /**
     * Disconnecting ends any location updates still running.
     */
    @Override
    protected void onStop() {
        super.onStop();
        googleApiClient.disconnect();
    }

    /**
     * Replays a location request that startLocationUpdates deferred while the client was not
     * connected.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (pendingLocationRequest) {
            startLocationUpdates();
            pendingLocationRequest = false;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Finishes straight away, without the overlay check in onBackPressed.
     */
    public void btnBackClick(View v) {
        finish();
    }

    /**
     * Ignores null fixes. The first real fix is stored and updates stop, then each pending flag is
     * consumed in turn. Elected members is tested through pendingAction rather than a flag, so it
     * stays set after the lookup.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            lastLocation = location;

            stopLocationUpdates();
            if (knowYourWardPending) {
                fetchWardInfo();
                knowYourWardPending = false;
            }
            if (whoServePending) {
                openWhoServeYou();
                whoServePending = false;
            }
            if (myWardPending) {
                openMyWardList();
                myWardPending = false;
            }
            if (pendingAction != null && pendingAction.equals("elected_members")) {
                fetchWardInfo();
            }
        }
    }

    /**
     * Dismisses the wait dialog, passes the fix as double latitude and longitude when known, and
     * takes the title from selectedAction.
     */
    private void openMyWardList() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Intent intent = new Intent(this, MyWardListActivity.class);
        if (lastLocation != null) {
            intent.putExtra("latitude", lastLocation.getLatitude());
            intent.putExtra("longitude", lastLocation.getLongitude());
        }
        intent.putExtra("title",selectedAction.getTitle());
        startActivity(intent);
    }

    /**
     * Same as openMyWardList but with no title; the selected item's tag emails are passed when
     * present.
     */
    private void openWhoServeYou() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Intent intent = new Intent(this, WhoServeYouDepartmentsActivity.class);
        if (lastLocation != null) {
            intent.putExtra("latitude", lastLocation.getLatitude());
            intent.putExtra("longitude", lastLocation.getLongitude());
        }
        if (selectedAction != null && selectedAction.getTags() != null && selectedAction.getTags().getEmails() != null) {
            intent.putExtra("emails", selectedAction.getTags().getEmails());
        }
        startActivity(intent);
    }

    /**
     * Removing updates needs a connected client, so nothing is done after onStop has disconnected
     * it.
     */
    protected void stopLocationUpdates() {
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    /**
     * Lowers the badge by one from its current text, so the text must parse as an integer: "3"
     * becomes "2", and "1" gives 0, which hides the badge.
     */
    @Override
    public void onUnreadCountChanged() {
        int count = Integer.parseInt(notificationCountView.getText().toString()) - 1;
        if (count <= 0) {
            notificationCountView.setVisibility(View.GONE);
        } else {
            notificationCountView.setText(count + "");
            notificationCountView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The main floating button and the overlay both toggle the action menu.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab1) {
            toggleFabMenu();
        } else if (view.getId() == R.id.flAction) {
            toggleFabMenu();
        }
    }

    /**
     * Opens the sign-in screen for a result under loginRequestCode.
     */
    private void openStartActivity() {
        Intent signinIntent = new Intent(this, StartActivity.class);
        startActivityForResult(signinIntent, loginRequestCode);
    }


    /**
     * List adapter over the actions field; getItem returns null and getItemId returns 0, so the
     * click listener reads actions directly by position.
     */
    public class ActionListAdapter extends BaseAdapter {
        /**
         * A null list counts as empty rather than throwing.
         */
        @Override
        public int getCount() {
            if (actions == null) {
                return 0;
            }
            return actions.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses the recycled row and its holder when given one, so findViewById runs only for new
         * rows. A non-null icon URL is loaded with Picasso; otherwise a non-zero resource id is
         * set directly.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            ActionViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_action_list, null);
                holder = new ActionViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tfTitle);
                holder.iconView = (ImageView) convertView.findViewById(R.id.ivIcon);
                convertView.setTag(holder);
            } else {
                holder = (ActionViewHolder) convertView.getTag();
            }
            if (actions.get(position).getIconUrl() != null) {
                com.squareup.picasso.Picasso.with(HomeActivity.this).load(actions.get(position).getIconUrl()).into(holder.iconView);
            } else if (actions.get(position).getIconResource() != 0) {
                holder.iconView.setImageResource(actions.get(position).getIconResource());
            }
            holder.titleView.setText(actions.get(position).getTitle());
            return convertView;
        }

        /**
         * Cached in the row's tag so recycled rows keep their title and icon views.
         */
        private class ActionViewHolder {
            TextView titleView;
            ImageView iconView;
        }
    }
}
