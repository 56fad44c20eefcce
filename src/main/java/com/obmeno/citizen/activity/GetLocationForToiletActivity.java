/*
 * Lets the user pick a point, either the device's own location or a place chosen through Places
 * autocomplete, then fetches nearby toilets for that point and opens the listing screen with them.
 * A GoogleApiClient is connected in onStart and disconnected in onStop. Once it connects,
 * onConnected checks permission, seeds currentLatLng from the last known location and subscribes
 * to fused location updates, which onPause removes and onResume adds again. An autocomplete pick
 * arrives through onActivityResult as selectedLatLng, and the Next button prefers it over
 * currentLatLng. Missing permission leads to a rationale dialog, a go-to-settings dialog or a
 * direct request, chosen by a flag kept in the app's prefs.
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
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.dialog.LocationDialog;
import com.obmeno.citizen.model.ToiletSearchResponse;
import com.obmeno.citizen.task.ToiletFetchTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.utils.DialogUtils;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.sanand.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * The activity registers itself as the click listener for its three views, as the client's
 * connection callbacks and as the fused location listener, so all of these events arrive on this
 * one instance.
 */
public class GetLocationForToiletActivity extends AppCompatActivity implements
		View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		LocationListener {

	/**
	 * Built in initViews, which runs from onCreate, so it exists before onStart, onResume, onPause
	 * and onStop dereference it.
	 */
	private GoogleApiClient apiClient;

	private TextView locationView;

	private LinearLayout locationLayout;

	private LinearLayout searchLocationLayout;

	private Button nextButton;

	private ToiletFetchTask toiletFetchTask;

	/**
	 * Request code for the autocomplete screen; onActivityResult acts only on results carrying
	 * this code.
	 */
	private int autocompleteRequestCode = 10;

	/**
	 * Request code for LocationDialog; onActivityResult does not check for it, so that dialog's
	 * result is not read here.
	 */
	private int locationDialogRequestCode = 89;

	public String locationRationaleMessage = "We can not access location service so we can not full fill this request "
			+ "if you want to make this request please let us use your location.";

	public String permissionDeniedMessage = "Sorry, You have declined to let us use location and also suggested "
			+ "us to never bother you again for this permission. now you have to assign permissions from settings, "
			+ "so you want to give us permission?";

	public int permissionRequestCode = 100;

	private LocationRequest locationRequest;

	/**
	 * Stays null until a cached or live fix arrives, and is only ever replaced by a newer non-null
	 * fix after that.
	 */
	private LatLng currentLatLng = null;

	/**
	 * Set from the autocomplete pick and, when non-null, always wins over currentLatLng on Next.
	 */
	private LatLng selectedLatLng = null;

	/**
	 * Set only by tapping the current-location row while a fix exists; once it is true, the next
	 * location update unsubscribes.
	 */
	private boolean useCurrentLocation = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_location_for_toilet);
		initViews();
	}

	private void initViews() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		TextView actionBarTitle = (TextView) findViewById(R.id.tvActionBarTitle);
		actionBarTitle.setText(getString(R.string.location));

		locationView = (TextView) findViewById(R.id.tvLocation);
		locationLayout = (LinearLayout) findViewById(R.id.llLocation);
		nextButton = (Button) findViewById(R.id.btnNext);
		searchLocationLayout = (LinearLayout) findViewById(R.id.llSearchLocation);

		// The request must exist before the client is built and connected, because onConnected
		// passes it to requestLocationUpdates.
		createLocationRequest();
		buildApiClient();

		// Next, current location and search work whether or not LocationDialog is shown first.
		nextButton.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		searchLocationLayout.setOnClickListener(this);
		// LocationDialog opens when GPS is off or the mode is anything other than 3; the three
		// listeners were set just above, so the screen still works if the user backs out of it.
		int mode = AppUtils.getLocationMode(this);
		boolean enabled = AppUtils.isGpsEnabled((Context) this);
		// mode 3 is high accuracy
		if (!enabled || mode != 3) {
			startActivityForResult(new Intent(this, LocationDialog.class), locationDialogRequestCode);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNext:
			// Next needs either the current-location flag or a picked place. For example, with
			// neither set the alert shows and no fetch starts; with only the flag set,
			// currentLatLng is used, and it cannot be null because the flag is only raised after a
			// fix exists.
			if(!useCurrentLocation && (selectedLatLng == null)){
				showAlert(getString(R.string.please_select_location_alert));
				return;
			}
			fetchNearbyToilets(selectedLatLng == null ? currentLatLng : selectedLatLng);
			break;
		case R.id.llLocation:
			// A tap before any fix has arrived does nothing, so the user has to tap again later or
			// search for a place instead.
			if(currentLatLng != null){
				useCurrentLocation = true;
			}
			break;
		case R.id.llSearchLocation:
			// Set the fields to specify which types of place data to
			// return after the user has made a selection.
			List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);
			// Start the autocomplete intent.
			Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).setTypeFilter(
					TypeFilter.REGIONS).setLocationBias(
					RectangularBounds.newInstance(new LatLng(28.38, 77.0), new LatLng(28.79,
							77.5))).build(this);
			startActivityForResult(intent, autocompleteRequestCode);
			break;
		}
	}

	/**
	 * this is to show alert for msg
	 * 
	 * @param msg
	 */
	private void showAlert(String msg) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setMessage(msg).setPositiveButton(getString(R.string.ok), null);
		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Asks for high-accuracy fixes about every 5000 ms, and accepts them as often as every 500 ms
	 * when another client already receives them.
	 */
	private void createLocationRequest() {
		locationRequest = LocationRequest.create();
		locationRequest.setInterval(5000L);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setFastestInterval(500L);
	}

	protected synchronized void buildApiClient() {
		// addApiIfAvailable adds the location API only when the device can provide it, so
		// connecting does not fail outright when it is absent.
		apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApiIfAvailable(LocationServices.API).build();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, including LocationDialog and the settings screen, fall
		// through without action, and a cancelled search leaves the earlier selection unchanged.
		if (requestCode == autocompleteRequestCode) {
			if (resultCode == RESULT_OK) {
				Place place = Autocomplete.getPlaceFromIntent(data);
				Logger.log("Place: " + place.getName());
				locationView.setText(place.getName());
				// Overwrites any earlier pick; the label above is updated too, so the text shown
				// matches the point Next will use.
				selectedLatLng = place.getLatLng();
			} else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
				Status status = Autocomplete.getStatusFromIntent(data);
				Logger.log(status.getStatusMessage());
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Connecting triggers onConnected or onConnectionFailed, and onStop's disconnect ends the
		// session this call opens.
		apiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		apiClient.disconnect();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// removeLocationUpdates does nothing while the client is not connected, so a pause before
		// the connection completes does not call the fused API.
		removeLocationUpdates();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On a resume before the connection completes, this is skipped and onConnected subscribes
		// instead.
		if (apiClient.isConnected()) {
			requestLocationUpdates();
		}
	}

	/**
	 * this is to fetch nearby toilets
	 * 
	 * @param latLng
	 */
	private void fetchNearbyToilets(LatLng latLng) {

		// The callback gives up when the activity is finishing or the task was cancelled. On
		// success it passes the toilet list as a Serializable extra and finishes, so Back skips
		// this screen; on failure it does nothing and the user stays here.
		toiletFetchTask = new ToiletFetchTask(this, "Please wait...Fetching Nearby Toilets.",
				new TaskCallbacks.ResultListener() {

					@Override
					public void onResult(boolean success, boolean isCancel) {
						if (isFinishing())
							return;
						if (isCancel)
							return;

						ToiletSearchResponse data = toiletFetchTask.getResponse();
						if (success) {
							Intent intent = new Intent(GetLocationForToiletActivity.this,
									NearByToiletListingActivity.class);
							intent.putExtra("nearByToiletList", (Serializable) data.getToiletList());
							startActivity(intent);
							finish();

						}

					}
				}, true);
		// Receives selectedLatLng, or currentLatLng when nothing was picked, as chosen in onClick.
		toiletFetchTask.setLatLng(latLng);
		toiletFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Permission is asked for only when both fine and coarse are denied; either one alone lets
		// the code below run.
		if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED 
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
			requestLocationPermission();
			return;
		}

		// Can be null when no fix is cached, and then currentLatLng keeps its earlier value until
		// the first update arrives.
		Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);

		if (location != null) {
			currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
		}
		requestLocationUpdates();
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			// Each fix replaces the last. After the user chose current location, the first fix
			// stops updates so currentLatLng stays put, though onResume subscribes again.
			currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			if (useCurrentLocation)
				removeLocationUpdates();
		}

	}

	protected void removeLocationUpdates() {
		if (apiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
		}
	}

	protected void requestLocationUpdates() {
		// Either permission is enough to subscribe; otherwise the permission flow starts.
		if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED 
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
			LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
		}else {
			requestLocationPermission();
		}
	}

	/**
	 * Chooses among three paths for getting permission. For example, on the first ask the
	 * rationale check is false and the flag is unset, so the system prompt shows directly. After
	 * one denial the rationale check is true, which sets the flag and shows the Yes/No dialog.
	 * After a denial with don't-ask-again the rationale check is false but the flag is set, so the
	 * settings dialog shows.
	 */
	private void requestLocationPermission(){
		int permissionFine = ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION);
		int permissionCoarse = ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION);

		if (permissionFine != PackageManager.PERMISSION_GRANTED 
				|| permissionCoarse != PackageManager.PERMISSION_GRANTED) {
			// Answering Yes asks for both permissions at once, and No simply closes the dialog.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
				UMApp.getInstance().getPrefs().setLocationRationaleShown(true);
				DialogUtils.showConfirmDialog(locationRationaleMessage, "Yes",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						ActivityCompat.requestPermissions(GetLocationForToiletActivity.this,
								new String[] {
										Manifest.permission.ACCESS_FINE_LOCATION,
								Manifest.permission.ACCESS_COARSE_LOCATION }, permissionRequestCode);

					}
				}, "No", null, this);
			} else if (UMApp.getInstance().getPrefs().isLocationRationaleShown()) {
				// the user chose not to be asked again, so permissions must be granted from settings
				DialogUtils.showConfirmDialog(permissionDeniedMessage, "Yes",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						openAppSettings(GetLocationForToiletActivity.this, permissionRequestCode);
					}
				}, "No", null, this);
			} else {
				// Clearing the flag here lets a later denial lead back to the rationale path
				// rather than to the settings dialog.
				UMApp.getInstance().getPrefs().setLocationRationaleShown(false);
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION }, permissionRequestCode);
			}
		}
	}

	/**
	 * Opens this package's app-details settings page, where the user can grant location by hand;
	 * context must be an Activity because of the cast used to start it.
	 */
	private static void openAppSettings(Context context, int requestCode) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", context.getPackageName(), null);
		intent.setData(uri);
		((Activity) context).startActivityForResult(intent, requestCode);

	}
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// When Play services can fix the problem, its resolution screen opens; otherwise an error
		// dialog is shown. The code 9000 is used for both, and onActivityResult does not check for
		// it.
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

	private void showPlayServicesError(int errorCode) {
		Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, 9000);
		// getErrorDialog returns null for some error codes, and then nothing is shown.
		if (dialog != null) {
			dialog.show();
		}
	}

}
