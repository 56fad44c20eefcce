/*
 * Entry screen that sends a user who is already logged in and verified to the home screen, and
 * otherwise offers the introduction, email sign-in, registration, Google login and Facebook login.
 * On creation it may start push-token registration when no device token is stored, asks for
 * missing runtime permissions and sets up both social sign-in clients. Each social login gathers
 * profile data from its provider and fills a LoginTask with it, along with device, version and
 * stored location details. The task runs on a thread pool, and its callback either opens a URL,
 * shows an error dialog, sends the user to code verification, or resets the search filter and
 * moves on. Results from sign-in, registration, the settings screen and the Google account chooser
 * all come back through onActivityResult, which picks a branch by request code.
 */
package com.obmeno.citizen.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.ApiResponse;
import com.obmeno.citizen.gcm.RegistrationIntentService;
import com.obmeno.citizen.model.SearchFilter;
import com.obmeno.citizen.task.LoginTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.AppPreferences;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.sanand.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the GoogleApiClient connection callbacks; of the three, only onConnectionFailed does
 * anything, and it only logs the result.
 */
public class StartActivity extends AppCompatActivity implements  GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener{

    /**
     * Request codes matched in onActivityResult and onRequestPermissionsResult; they must stay
     * distinct from each other and from 9001, the Google sign-in code, or a result would take the
     * wrong branch.
     */
    private final int permissionRequestCode= 10;
    private final int settingsRequestCode = 12;
    private final int signInRequestCode = 13;
    private final int registrationRequestCode = 14;
    /**
     * Shared by both social login flows: a new dialog is built for each attempt and dismissed
     * either in the LoginTask callback or in an error path.
     */
    private ProgressDialog progressDialog;
    /**
     * The login callbacks read the response through this field, not through a local, so they see
     * whichever task was assigned to it last.
     */
    private LoginTask loginTask;
    /**
     * Built in initGoogleSignIn; navigateAfterSignIn signs out of it before leaving this screen.
     */
    private GoogleSignInClient googleSignInClient;
    /**
     * Created in setupFacebookLogin during onCreate, and must exist before any result arrives,
     * because onActivityResult forwards every result to it.
     */
    private CallbackManager callbackManager;
    /**
     * Only created when no device token is stored yet; it listens for the local
     * "registrationComplete" broadcast.
     */
    private BroadcastReceiver registrationReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A user who is both logged in and verified skips this screen and goes straight to
        // HomeActivity.
        if(UMApp.getInstance().getPrefs().isLoggedIn() && UMApp.getInstance().getPrefs().isVerified()){
            startActivity(new Intent(this, HomeActivity.class));
            this.finish();
        }
        // An empty stored device token means push registration has not yet produced a token, so
        // the receiver is registered and the registration service is started.
        if(UMApp.getInstance().getPrefs().getDeviceToken().equals("")){
           registrationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);
                }
            };
            // Registered with LocalBroadcastManager, so only broadcasts sent inside this app with
            // the action "registrationComplete" reach it.
            LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver,new IntentFilter("registrationComplete"));
            // The registration service starts only when Play Services is available; otherwise
            // checkPlayServices has already shown a dialog.
            if (checkPlayServices()) {
                Intent intent = new Intent(this, RegistrationIntentService.class);
                startService(intent);
            }
        }
        setContentView(R.layout.activity_start);
        initGoogleSignIn();
        initStartup();

        setupFacebookLogin();

        // Records a screen view under the start screen's title string.
        UMApp.getInstance().trackScreen(getString(R.string.title_activity_start), this);
        // On first launch the introduction is opened on top of this activity, so leaving it
        // returns the user here.
        if(UMApp.getInstance().getPrefs().isFirstLaunch()){
            startActivity(new Intent(this,IntroductionActivity.class));
        }
    }
    /**
     * Requests the email and an ID token for the configured server client id; that ID token is
     * later sent to the server as the Google access token.
     */
    protected synchronized void initGoogleSignIn() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.server_client_id))
                .build();

        // getClient only builds the client; nothing is signed in until the intent from
        // getSignInIntent is launched.
        googleSignInClient = GoogleSignIn.getClient(this, gso);
}
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        super.onDestroy();
    }

    /**
     * Returns true only when Play Services reports SUCCESS. A recoverable error shows the
     * library's own resolution dialog with request code 9000; any other error shows a
     * non-cancelable "not supported" alert. Both failure cases return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000)
                        .show();
            else {
                Logger.debug( "This device is not supported.");
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setMessage("This device is not supported.")
                        .setPositiveButton(getString(R.string.ok), null);
                android.app.AlertDialog alert = builder.create();
                alert.show();
            }
            return false;
        }
        return true;
    }


    /**
     * Asks for missing permissions before session init; the boolean returned by
     * requestMissingPermissions is ignored here.
     */
    void initStartup() {
        requestMissingPermissions();
        initAppSession();
    }

    void initAppSession() {
        UMApp.getInstance().getTypeface(3);
    }


    public void onIntroductionClick(View view){
        startActivity(new Intent(this,IntroductionActivity.class));
    }

    /**
     * The tracking event is logged before the connectivity check, so attempts are counted even
     * when the device is offline. Whenever isOffline reports true, the flow stops.
     */
    public void onSignInClick(View view) {
        UMApp.getInstance().trackEvent("Login", "Normal Login Start", this);
        if (isOffline())
            return;
        Intent intent = new Intent(this, SignInActivity.class);
        // The result returns under signInRequestCode, and onActivityResult then calls
        // navigateAfterSignIn whatever the result code was.
        startActivityForResult(intent, signInRequestCode);
    }

    public void onRegistrationClick(View view) {
        UMApp.getInstance().trackEvent("Registration", "Normal Registration", this);
        if (isOffline())
            return;
        Intent intent = new Intent(this, RegistrationActivity.class);
        // Handled like sign-in: the registration result leads to navigateAfterSignIn, regardless
        // of its result code.
        startActivityForResult(intent, registrationRequestCode);
    }

    public void onGooglePlusLoginClick(View view){
        UMApp.getInstance().trackEvent("Login", "Google Plus Login", this);
        if (isOffline())
            return;
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // 9001 is the request code onActivityResult matches to hand the returned intent to
        // handleGoogleSignInResult.
        startActivityForResult(signInIntent, 9001);
    }
    private void setupFacebookLogin() {
        // Activates app events, then registers a single callback on the LoginManager singleton;
        // the LoginResult on success is not read, because loginWithFacebook uses the current
        // access token instead.
        AppEventsLogger.activateApp(this.getApplication());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                loginWithFacebook();
            }

            @Override
            public void onCancel() {
                Logger.debug( "onCancel");
                // A cancelled Facebook dialog only produces an informational alert; no login is
                // attempted.
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(StartActivity.this);
                builder.setCancelable(false);
                builder.setMessage("You have cancelled Facebook Dialog.")
                        .setPositiveButton(getString(R.string.ok), null);
                android.support.v7.app.AlertDialog alert = builder.create();
                alert.show();
            }

            @Override
            public void onError(FacebookException exception) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(StartActivity.this);
                builder.setCancelable(false);
                // The SDK exception's message is shown as it is, then its stack trace is printed.
                builder.setMessage(exception.getMessage())
                        .setPositiveButton(getString(R.string.ok), null);
                android.support.v7.app.AlertDialog alert = builder.create();
                alert.show();
                exception.printStackTrace();
            }
        });
    }

    /**
     * Fetches the user's Graph profile with the current access token, then feeds the fields into a
     * LoginTask. Offline devices stop before the progress dialog appears.
     */
    private void loginWithFacebook() {
        UMApp.getInstance().trackEvent("Login", "Facebook Login", this);
        if (isOffline())
            return;
        // Non-cancelable, so it stays up until the login callback or the Graph error branch
        // dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.progress_login));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The request is only built here; it runs at the end of this method, after its field
        // parameters are set.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.v("loginFBCall response", response.toString());
                        // Continues only when a profile object came back and the response is
                        // either absent or carries no error.
                        if (object != null && (response == null || response.getError()== null)) {
                            // if there's no error
                            String verifiedUserId = object.optString("id", "0");
                            String gender = object.optString("gender", "Unknown");
                            String userFirstName = object.optString("first_name", "Unknown");
                            String userLastName = object.optString("last_name", "Unknown");
                            String userEmail = null;
                            String userProfileImgUrl = null;
                            // The picture URL sits at picture.data.url. A JSONException keeps
                            // whatever was already assigned, so the email can be set while the URL
                            // stays null.
                            try {
                                userEmail = object.has("email") ? object.getString("email") : null;
                                if (object.has("picture"))
                                    userProfileImgUrl = object.getJSONObject("picture").getJSONObject("data").getString("url");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // login task
                            loginTask = new LoginTask(StartActivity.this, new TaskCallbacks.ResultListener() {
                                @Override
                                public void onResult(boolean result, boolean isCanceled) {
                                    // The progress dialog is dismissed first, so any dialog or
                                    // screen shown below is not covered by it.
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    ApiResponse response = loginTask.getResponse();
                                    AppPreferences appPreferences = null;
                                    if (!result) {
                                        if (response != null && response.getStatus() != null && response.getStatus().getCode() == 104) {
                                            String url = response.getStatus().getMessage();
                                            if (!(url.startsWith("http://") || url.startsWith("https://")))
                                                url = "http://" + url;
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                            startActivity(browserIntent);
                                        } else if (response != null && response.getStatus() != null && response.getStatus().getCode() == 301) {
                                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(StartActivity.this);
                                            builder.setCancelable(false);
                                            builder.setTitle("Invalid Credential");
                                            builder.setMessage(response.getStatus().getMessage())
                                                    .setPositiveButton(getString(R.string.ok), null);
                                            android.support.v7.app.AlertDialog alert = builder.create();
                                            alert.show();

                                        } else if (response != null && response.getStatus() != null) {
                                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(StartActivity.this);
                                            builder.setCancelable(false);
                                            builder.setMessage(response.getStatus().getMessage())
                                                    .setPositiveButton(getString(R.string.ok), null);
                                            android.support.v7.app.AlertDialog alert = builder.create();
                                            alert.show();
                                        } else {
                                            // With no response or status at all, "Unknown Error"
                                            // is shown, unless the activity is already finishing
                                            // and a dialog can no longer be attached to its
                                            // window.
                                            if (isFinishing())
                                                return;
                                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(StartActivity.this);
                                            builder.setCancelable(false);
                                            builder.setMessage("Unknown Error")
                                                    .setPositiveButton(getString(R.string.ok), null);
                                            android.support.v7.app.AlertDialog alert = builder.create();
                                            alert.show();
                                        }
                                    } else {
                                        // A successful but cancelled task does nothing further.
                                        if (isCanceled)
                                            return;
                                        appPreferences= UMApp.getInstance().getPrefs();
                                        // An unverified account goes to CodeVerificationActivity
                                        // and this screen closes. This branch reads the user from
                                        // the response without a null check.
                                        if (!response.getUser().isVerified() ) {
                                            Intent intent = new Intent(StartActivity.this, CodeVerificationActivity.class);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            // A verified account is flagged in preferences. When a
                                            // filter reset is required, the reset runs first, and
                                            // an SQLException there is logged and rethrown
                                            // unchecked, so navigation is never reached.
                                            appPreferences.setVerified(true);
                                            if(appPreferences.isFilterResetRequired()){
                                                SearchFilter searchFilter = UMApp.getInstance().getSearchFilter();
                                                try {
                                                    searchFilter.reset(StartActivity.this, false);
                                                } catch (SQLException e) {
                                                    Logger.error(e.getMessage());
                                                    throw new RuntimeException(e);
                                                }
                                                navigateAfterSignIn();
                                            }
                                            else{
                                                appPreferences.setVerified(true);
                                                navigateAfterSignIn();
                                            }
                                        }
                                    }
                                }
                            }, getString(R.string.progress_login), false);
                            // Beyond the provider and profile data, the task carries the Facebook
                            // token, the push device token and app version, the platform id, OS
                            // release, device name and the stored location. String concatenation
                            // turns each location value into text, so a null stored value is sent
                            // as "null".
                            loginTask.setProvider(CitizenApi.facebookProvider);
                            loginTask.setEmail(userEmail);
                            loginTask.setFirstName(userFirstName);
                            loginTask.setLastName(userLastName);
                            loginTask.setSocialId(verifiedUserId);
                            loginTask.setAccessToken(AccessToken.getCurrentAccessToken().getToken());
                            loginTask.setProfileImageUrl(userProfileImgUrl);
                            loginTask.setGender(gender);
                            loginTask.setDeviceToken(UMApp.getInstance().getPrefs().getDeviceToken());
                            loginTask.setAppVersion("" + UMApp.getVersionCode(StartActivity.this));
                            loginTask.setPlatform(CitizenApi.platformId);
                            loginTask.setOsVersion(Build.VERSION.RELEASE);
                            loginTask.setDeviceName(UMApp.getDeviceName());
                            loginTask.setLatitude("" + UMApp.getInstance().getPrefs().getLatitude());
                            loginTask.setLongitude("" + UMApp.getInstance().getPrefs().getLongitude());
                            loginTask.setLocality("" + UMApp.getInstance().getPrefs().getLocality());
                            loginTask.setPostalCode("" + UMApp.getInstance().getPrefs().getPostalCode());
                            // Runs on the thread pool executor rather than AsyncTask's serial
                            // default, so it is not queued behind other AsyncTasks.
                            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            // Shows the Graph error message when there is one, otherwise a fixed
                            // fallback text. Unlike the other alerts, this dialog can be
                            // cancelled; the progress dialog is then dismissed.
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(StartActivity.this);
                            builder.setMessage(response==null||response.getError()==null||response.getError().getErrorMessage()==null?"Could not getISWMzoneTask user data":response.getError().getErrorMessage())
                                    .setPositiveButton(getString(R.string.ok), null);
                            android.support.v7.app.AlertDialog alert = builder.create();
                            alert.show();
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // picture.width(500) asks for a 500-pixel-wide picture, whose URL is read from
        // picture.data.url in the callback above.
        parameters.putString("fields", "id,name,friends,first_name,last_name,gender,updated_time,link,email,cover,picture.width(500)");
        request.setParameters(parameters);
        request.executeAsync();
    }
    /**
     * An existing token is reused only when it grants both public_profile and email. Otherwise
     * LoginManager asks for both, and its success callback calls loginWithFacebook, which tracks
     * the event and checks connectivity once more.
     */
    public void onFacebookLoginClick(View view) {
        if (isOffline()) {
            return;
        }
        if (AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getPermissions().contains("public_profile")
                && AccessToken.getCurrentAccessToken().getPermissions().contains("email")) {
            loginWithFacebook();
        } else {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
        }
    }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == permissionRequestCode) {
                String dialogMessage = "";
                android.support.v7.app.AlertDialog alertDialog = null;
                int permissionCount = permissions.length;
                for (int index = 0; index < permissionCount; index++) {
                    String permission = permissions[index];

                    if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                            dialogMessage = getString(R.string.msg_dialog_no_storage_permission);
                            break;
                        } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                            dialogMessage = getString(R.string.msg_dialog_no_location_permission);
                            break;
                        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                            dialogMessage = getString(R.string.msg_dialog_no_call_phone_permission);
                            break;
                        } else if (Manifest.permission.CAMERA.equals(permission)) {
                            dialogMessage = getString(R.string.msg_dialog_no_camera_permission);
                            break;
                        }else if (hasManifestPermission(Manifest.permission.READ_CONTACTS) && Manifest.permission.READ_CONTACTS.equals(permission)) {
                            dialogMessage = getString(R.string.msg_dialog_no_contact_permission);
                            break;
                        }
                    }
                }
                // An empty message means nothing was denied that has a message, so no dialog is
                // shown.
                if (!dialogMessage.equals("")) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setMessage(dialogMessage)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                // OK opens this app's details page in system settings. Coming back
                                // under settingsRequestCode makes onActivityResult ask again for
                                // whatever is still missing.
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, settingsRequestCode);
                                }
                            });
                    alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        }

        /**
         * Collects every listed permission not yet granted, in a fixed order that later decides
         * which denial message wins. Returns false without asking when none are missing, and true
         * once a request has been issued. Contacts are asked for only when the manifest declares
         * them.
         */
        public boolean requestMissingPermissions() {
            final List permissionList = new ArrayList();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (hasManifestPermission(Manifest.permission.READ_CONTACTS) && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_CONTACTS);
            }
            if (permissionList.size() == 0)
                return false;
            // The raw List is copied into a String array of exactly its size before being passed
            // to requestPermissions.
            ActivityCompat.requestPermissions(this, (String[]) permissionList.toArray(new String[permissionList.size()]), permissionRequestCode);
            return true;
        }

        /**
         * Looks the permission up in this package's requested permissions. A null array, no match
         * or any exception while reading package info gives false.
         */
        public boolean hasManifestPermission(String permission) {
            try {
                PackageInfo p = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_PERMISSIONS);
                String[] required = p.requestedPermissions;

                if (p.requestedPermissions != null) {
                    for (String permString : required) {
                        if (permString.equals(permission))
                            return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        /**
         * Delegates to AppUtils.showNoInternetDialog; callers stop their flow when this returns
         * true.
         */
        protected boolean isOffline() {
            return AppUtils.showNoInternetDialog(this);
        }

        @Override
        public void onConnected(Bundle bundle) {

        }

        @Override
        public void onConnectionSuspended(int i) {

        }

        /**
         * Only logs the failure; no recovery is attempted.
         */
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            Logger.debug("onConnectionFailed:" + connectionResult);
        }
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            callbackManager.onActivityResult(requestCode, resultCode, data);
           // Coming back from app settings re-runs the permission check, so a prompt appears again
           // for anything still denied.
           if (requestCode == settingsRequestCode) {
                requestMissingPermissions();
        }
            else if (requestCode == 9001) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        handleGoogleSignInResult(task);
            }
            else if(requestCode == signInRequestCode || requestCode == registrationRequestCode){
                navigateAfterSignIn();
            }
        super.onActivityResult(requestCode, resultCode, data);
        }

    /**
     * getResult throws ApiException when Google sign-in failed or was cancelled, and the catch
     * then shows "Unknown Error". The progress dialog is created only after a successful
     * getResult, so the dismiss in the catch can only affect a dialog left from an earlier
     * attempt.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            progressDialog = new ProgressDialog(StartActivity.this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.progress_login));
            progressDialog.show();
            // Same result handling as the Facebook flow: a status code picks the error reaction,
            // and success leads to code verification or to the optional filter reset and
            // navigation.
            loginTask = new LoginTask(StartActivity.this, new TaskCallbacks.ResultListener() {
                @Override
                public void onResult(boolean result, boolean isCanceled) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ApiResponse response = loginTask.getResponse();
                    AppPreferences appPreferences = null;
                    if (!result) {
                        if (response != null && response.getStatus() != null && response.getStatus().getCode() == 104) {
                            String url = response.getStatus().getMessage();
                            if (!(url.startsWith("http://") || url.startsWith("https://")))
                                url = "http://" + url;
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        } else if (response != null && response.getStatus() != null && response.getStatus().getCode() == 301) {
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(StartActivity.this);
                            builder.setCancelable(false);
                            builder.setTitle("Invalid Credential");
                            builder.setMessage(response.getStatus().getMessage())
                                    .setPositiveButton(getString(R.string.ok), null);
                            android.support.v7.app.AlertDialog alert = builder.create();
                            alert.show();

                        } else if (response != null && response.getStatus() != null) {
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(StartActivity.this);
                            builder.setCancelable(false);
                            builder.setMessage(response.getStatus().getMessage())
                                    .setPositiveButton(getString(R.string.ok), null);
                            android.support.v7.app.AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            // When the activity is finishing, no "Unknown Error" dialog is shown.
                            if (isFinishing())
                                return;
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(StartActivity.this);
                            builder.setCancelable(false);
                            builder.setMessage("Unknown Error")
                                    .setPositiveButton(getString(R.string.ok), null);
                            android.support.v7.app.AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } else {
                        if (isCanceled)
                            return;
                        appPreferences= UMApp.getInstance().getPrefs();
                        // An unverified account goes to code verification and this screen closes.
                        if (!response.getUser().isVerified() ) {
                            Intent intent = new Intent(StartActivity.this, CodeVerificationActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            appPreferences.setVerified(true);
                            // A filter reset failure is rethrown unchecked, so navigateAfterSignIn
                            // is skipped.
                            if(appPreferences.isFilterResetRequired()){
                                SearchFilter searchFilter = UMApp.getInstance().getSearchFilter();
                                try {
                                    searchFilter.reset(StartActivity.this, false);
                                } catch (SQLException e) {
                                    Logger.error(e.getMessage());
                                    throw new RuntimeException(e);
                                }
                                navigateAfterSignIn();
                            }
                            else{
                                appPreferences.setVerified(true);
                                navigateAfterSignIn();
                            }
                        }
                    }
                }
            }, getString(R.string.progress_login), false);
            loginTask.setProvider(CitizenApi.googleProvider);
            loginTask.setEmail(account.getEmail());
            loginTask.setFirstName(account.getGivenName());

            loginTask.setLastName(account.getFamilyName());
            loginTask.setSocialId(account.getId());
            // The ID token requested in initGoogleSignIn is sent in the access-token slot.
            loginTask.setAccessToken(account.getIdToken());

            // request a 500px profile image instead of the default size
            String url = account.getPhotoUrl()!=null? account.getPhotoUrl().toString().split("sz")[0]+"sz=500" : "";
            // The photo URL is cut at its first "sz" and "sz=500" is appended, so "…/a.jpg?sz=96"
            // becomes "…/a.jpg?sz=500". Without a photo, an empty string is sent.
            loginTask.setProfileImageUrl(url);
            // Google sign-in supplies no gender, so an empty string is sent.
            loginTask.setGender("");
            loginTask.setDeviceToken(UMApp.getInstance().getPrefs().getDeviceToken());
            loginTask.setAppVersion("" + UMApp.getVersionCode(StartActivity.this));
            loginTask.setPlatform(CitizenApi.platformId);
            loginTask.setOsVersion(Build.VERSION.RELEASE);
            loginTask.setDeviceName(UMApp.getDeviceName());
            loginTask.setLatitude("" + UMApp.getInstance().getPrefs().getLatitude());
            loginTask.setLongitude("" + UMApp.getInstance().getPrefs().getLongitude());
            loginTask.setLocality("" + UMApp.getInstance().getPrefs().getLocality());
            loginTask.setPostalCode("" + UMApp.getInstance().getPrefs().getPostalCode());
            // Runs in parallel on the thread pool, like the Facebook login task.
            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (ApiException e) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Only the status code is logged; the user sees a generic message.
            Log.w("", "signInResult:failed code=" + e.getStatusCode());
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(StartActivity.this);
            builder.setCancelable(false);
            builder.setMessage("Unknown Error")
                    .setPositiveButton(getString(R.string.ok), null);
            android.support.v7.app.AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Signs out of the Google client first, so the next Google login shows the account chooser
     * again. Then it opens HomeActivity and closes this screen only when preferences say the user
     * is logged in; otherwise the user stays here.
     */
    private void navigateAfterSignIn() {
        if(googleSignInClient!=null){
            googleSignInClient.signOut();
        }
        if(UMApp.getInstance().getPrefs().isLoggedIn()){
            startActivity(new Intent(this, HomeActivity.class));
            this.finish();
        }
    }


}
