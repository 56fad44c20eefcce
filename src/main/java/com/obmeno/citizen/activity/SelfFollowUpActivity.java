/*
 * Lets a signed-in patient file a self follow-up report: it shows profile details from the app
 * prefs, fetches a symptom list into yes/no rows, looks up one device location, and on submit
 * posts the vitals, the chosen symptom ids and the coordinates as JSON. The symptom fetch and the
 * location lookup both start at the end of onCreate and finish asynchronously, filling the
 * symptomList and location fields. The submit handler depends on both fields. The rows in
 * symptomLayout are added in the same order as symptomList, so a row's child index is also the
 * index of its symptom.
 */
package com.obmeno.citizen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.databinding.PatientFormBinding;
import com.obmeno.citizen.api.response.SymptomsResponse;
import com.obmeno.citizen.task.DefaultFetchTask;
import com.obmeno.citizen.task.JsonPostTask2;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.DialogUtils;
import com.obmeno.sanand.R;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * symptomList stays null until the fetch succeeds. selectedSymptoms is rebuilt from scratch on
 * every submit click, so an earlier attempt leaves no ids behind.
 */
public class SelfFollowUpActivity extends AppCompatActivity { SymptomsResponse symptomList = null; DefaultFetchTask symptomsTask; JsonPostTask2 submitTask; private PatientFormBinding binding; private String title; JSONArray selectedSymptoms;


    /**
     * The positive date is converted from ISO form to day-month-year, so
     * "2021-05-03T10:15:30.000+05:30" is shown as "03-05-2021". An empty stored date skips the
     * conversion, and any parse exception is caught, so in both cases the date view keeps its
     * layout text. loadSymptoms and requestLocation run last, after the views and listeners exist.
     */
    @SuppressLint("SetTextI18n")
    @Override protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); binding = DataBindingUtil.setContentView(this, R.layout.activity_self_follow_up); Bundle bundle = getIntent().getExtras(); if (bundle != null && bundle.containsKey("title")) { title = bundle.getString("title"); } setSupportActionBar((Toolbar) findViewById(R.id.toolbar)); getSupportActionBar().setDisplayShowTitleEnabled(false); getSupportActionBar().setDisplayHomeAsUpEnabled(true); TextView title = findViewById(R.id.tvActionBarTitle); title.setText(this.title); binding.nameView.setText(""+UMApp.getInstance().getPrefs().getName()); binding.genderView.setText(""+UMApp.getInstance().getPrefs().getGender()); binding.ageView.setText(""+UMApp.getInstance().getPrefs().getAge()); try{ if(!UMApp.getInstance().getPrefs().getPositiveDate().equals("")){ SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"); Date date= sdf.parse(UMApp.getInstance().getPrefs().getPositiveDate()); String dateStr = new SimpleDateFormat("dd-MM-yyyy").format(date); binding.positiveDateView.setText(""+dateStr); } }catch (Exception e){ e.printStackTrace(); } binding.addressView.setText(""+UMApp.getInstance().getPrefs().getAddress());
         // The checks run in order: oxygen, then heart rate, then symptoms. If symptomList is
         // still null the click does nothing and shows no message. Row i maps to
         // symptomList.getData().get(i), and a symptom counts only when the checked button's text
         // equals the fixed string in the loop, so rows with nothing checked are skipped. With no
         // matches the user gets an alert instead of the confirm dialog. After confirmation, a
         // null location blocks the post, and geolocation is sent as text, for example
         // "(23.02,72.57)".
         binding.submitButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { if (binding.oxygenInput.getText().toString().equals("")) { DialogUtils.showAlert("कृपया ऑक्सीजन सेचुरेशन % दर्ज करें", "" + getString(R.string.yes), null, SelfFollowUpActivity.this); } else if (binding.heartRateInput.getText().toString().equals("")) { DialogUtils.showAlert("कृपया हृदय गति दर दर्ज करें", "" + getString(R.string.yes), null, SelfFollowUpActivity.this); } else { if (symptomList != null) { int count = binding.symptomLayout.getChildCount(); selectedSymptoms = new JSONArray(); for (int i = 0; i < count; i++) { View view = binding.symptomLayout.getChildAt(i); RadioGroup rg = view.findViewById(R.id.rgRadio); int selectedId = rg.getCheckedRadioButtonId(); RadioButton rb = findViewById(selectedId); if (rb != null) { if (rb.getText().toString().equals("हाँ")) { selectedSymptoms.put(symptomList.getData().get(i).getId()); } } } if (selectedSymptoms.length() > 0) { DialogUtils.showConfirmDialog("क्या आप वाकई अपना अनुरोध सबमिट करना चाहते हैं?", getString(R.string.cancel_hindi), new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); } }, getString(R.string.yes), new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); if (location == null) { DialogUtils.showAlert(getString(R.string.progress_dialog_current_location_message), "" + getString(R.string.yes), null, SelfFollowUpActivity.this); return; } try { JSONObject jsonObject = new JSONObject(); jsonObject.put("positive_case_id", UMApp.getInstance().getPrefs().getPositiveCaseId()); jsonObject.put("other_detail", binding.otherInput.getText().toString().trim()); jsonObject.put("oxygen_saturation_percentage", binding.oxygenInput.getText().toString().trim()); jsonObject.put("heart_beat_rate", binding.heartRateInput.getText().toString().trim()); jsonObject.put("geolocation", "(" + location.latitude + "," + location.longitude + ")"); jsonObject.put("symptoms", selectedSymptoms); submitFollowUp(jsonObject); } catch (JSONException e) { e.printStackTrace(); } } }, SelfFollowUpActivity.this); } else { DialogUtils.showAlert("कृपया लक्षणों का विवरण चुनें", "" + getString(R.string.yes), null, SelfFollowUpActivity.this); } } } } }); binding.cancelButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { finish(); } }); loadSymptoms(); requestLocation(); }
      // for back press
      @Override public boolean onOptionsItemSelected(MenuItem item) { switch (item.getItemId()) { case android.R.id.home: onBackPressed(); return true; } return super.onOptionsItemSelected(item); }
    /**
     * Single-shot listener: it unregisters itself on the first fix, or when the screen is destroyed.
     */
    private LatLng location; private LocationManager locationManager; public LocationListener locationListener = new LocationListener() { @Override public void onLocationChanged(Location location) { locationManager.removeUpdates(this); SelfFollowUpActivity.this.location = new LatLng(location.getLatitude(), location.getLongitude()); } @Override public void onStatusChanged(String provider, int status, Bundle extras) { } @Override public void onProviderEnabled(String provider) { } @Override public void onProviderDisabled(String provider) { } }; @Override protected void onDestroy() { super.onDestroy(); if (locationManager != null) { locationManager.removeUpdates(locationListener); } }
    /**
     * If permission is missing, the system prompt is shown and this retries from
     * onRequestPermissionsResult. The fused last location can be null, so it falls back to
     * LocationManager. The location settings screen is opened with code 100, and returning from
     * it with location on asks again.
     */
    public void requestLocation() { if (hasLocationPermission(SelfFollowUpActivity.this)) { locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); boolean isGpsEnabled = com.obmeno.citizen.utils.AppUtils.isGpsEnabled(this); if (isGpsEnabled) { LocationServices.getFusedLocationProviderClient(this).getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() { @Override public void onSuccess(Location location) { handleLocation(location); } public void handleLocation(Location location) { if (location != null) { SelfFollowUpActivity.this.location = new LatLng(location.getLatitude(), location.getLongitude()); } else { useLastKnownLocation(); } } }); } else { Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); startActivityForResult(intent, 100); } } }
    /**
     * Returns false after raising the runtime prompt with request code 6009, which
     * onRequestPermissionsResult matches. Before API 23 the permission comes with the install, so
     * the method returns true.
     */
    public boolean hasLocationPermission(Activity activity) { if (Build.VERSION.SDK_INT >= 23) { if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) { ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 6009); return false; } return true; } else { return true; } }
    /**
     * Tries the last known GPS fix, then the network fix, and only if both are null asks for live
     * updates from GPS, or from the network if GPS is off. A 1 ms interval and a 0.01 m distance
     * let the first fix arrive at once, and the listener then unregisters itself. If neither
     * provider is enabled nothing happens and location stays null. This method needs
     * locationManager, which requestLocation sets first.
     */
    @SuppressLint("MissingPermission") public void useLastKnownLocation() { boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER); if (isGPSEnabled || isNetworkEnabled) { Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); if (location == null) { location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); if (location == null) { if (isGPSEnabled) { locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 0.01f, locationListener); } else { locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1, 0.01f, locationListener); } } else { this.location = new LatLng(location.getLatitude(), location.getLongitude()); } } else { this.location = new LatLng(location.getLatitude(), location.getLongitude()); } } }
    /**
     * Only request code 6009 is handled. Any other code falls through without action.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) { switch (requestCode) { case 6009: { if (permissions.length == 0) { // permissions request interrupted
                    return; } // If request is cancelled, the result arrays are empty.
                // A single non-granted entry clears allGranted. When every entry is granted the
                // lookup restarts through requestLocation.
                boolean allGranted = true; for (int grant : grantResults) { if (grant != PackageManager.PERMISSION_GRANTED) allGranted = false; } if (!allGranted) {
                    // The flag is set whether the user can still be asked (rationale true) or
                    // chose never to be asked again (rationale false and still not granted). So
                    // any permission that is still denied leads to the settings dialog.
                    boolean somePermissionPermanentlyDenied = false; for (String permission : permissions) { if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) { // denied
                            somePermissionPermanentlyDenied = true; } else { if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) { // set to never ask again
                                // The dialog's button opens the app details screen. Returning from
                                // it with code 105 retries the lookup in onActivityResult.
                                somePermissionPermanentlyDenied = true; } } } if (somePermissionPermanentlyDenied) { DialogUtils.showMessageDialog(getString(R.string.location_permission_msg), new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) { openAppSettings(); } }, this); } } else { requestLocation(); } return; } } }
      /**
       * The app settings screen (code 105) normally returns RESULT_CANCELED, so both result codes
       * retry. Back from the location settings (code 100) it asks again once location is on.
       * requestLocation re-checks the permission and prompts again if it is still missing.
       */
      @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) { super.onActivityResult(requestCode, resultCode, data); switch (requestCode) { case 100: if (com.obmeno.citizen.utils.AppUtils.isGpsEnabled(this)) { requestLocation(); } break; case 105: if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) { requestLocation(); } break; } }
      /**
       * The package URI points the details screen at this app. Request code 105 must match the
       * case in onActivityResult.
       */
      public void openAppSettings() { Intent intent = new Intent(); intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS); Uri uri = Uri.fromParts("package", getPackageName(), null); intent.setData(uri); startActivityForResult(intent, 105); }
    /**
     * On success, one row is inflated per symptom in list order, which the submit loop's index
     * mapping relies on. The row and both of its buttons are tagged with the index as text, such
     * as "0" and "1". A cancelled or failed fetch adds no rows and leaves symptomList null. An
     * empty list sets symptomList but adds no rows, so a submit then ends with the choose-symptoms
     * alert.
     */
    private void loadSymptoms() { symptomsTask = new DefaultFetchTask(this, new TaskCallbacks.ResultListener() { @SuppressLint("SetTextI18n") @Override public void onResult(boolean success, boolean cancelled) { if (cancelled) { return; } if (success) { symptomList = symptomsTask.getResult(); if (symptomList.getData().size() > 0) { Log.e("", ""); for (int i = 0; i < symptomList.getData().size(); i++) { View view = getLayoutInflater().inflate(R.layout.item_symptom, null); TextView txtTitle = view.findViewById(R.id.txtTitle); RadioButton rbYes = view.findViewById(R.id.rbYes); RadioButton rbNo = view.findViewById(R.id.rbNo); txtTitle.setText("" + symptomList.getData().get(i).getTitle()); view.setTag("" + i); rbYes.setTag("" + i); rbNo.setTag("" + i); binding.symptomLayout.addView(view); } } else { Log.e("", ""); } } } }, "Please wait...Fetching data", true); symptomsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); }
    /**
     * The payload has to be set before the task is executed. The reply's "success" field is read
     * as a string, and a JSON boolean true reads as "true". Both outcomes show an alert whose
     * button closes the screen, and the failure alert shows the server's "error" text. A reply
     * that is not JSON, or lacks a key, is only printed, and the screen stays open.
     */
    private void submitFollowUp(final JSONObject object) { submitTask = new JsonPostTask2(this, new TaskCallbacks.ResultListener() { @SuppressLint("SetTextI18n") @Override public void onResult(boolean success, boolean cancelled) { if (cancelled) { return; } if (success) { try { JSONObject jo = new JSONObject(submitTask.getResult()); if (jo.getString("success").equals("true")) { DialogUtils.showAlert("आपका विवरण सफलतापूर्वक जमा कर लिया गया है", "" + getString(R.string.yes), new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) { finish(); } }, SelfFollowUpActivity.this); } else { DialogUtils.showAlert("" + jo.getString("error"), getString(R.string.yes), new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) { finish(); } }, SelfFollowUpActivity.this); } } catch (JSONException e) { e.printStackTrace(); } } } }, "Please wait...", true); submitTask.setPayload(object); submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); }
    }
