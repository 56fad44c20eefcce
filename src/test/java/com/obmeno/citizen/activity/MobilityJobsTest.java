/*
 * Robolectric tests that drive the mobility screens (waste vehicle tracking, parking lots and
 * sites, smart parking, traffic, public toilets, unipole reports, the attendance map and
 * collection-route subscriptions) against the backend that StubBackend.start() brings up before
 * each test. Most tests enter through openTile, which opens the home screen and selects a menu
 * tile by name. Each screen is then built by hand with Screens.launch from the intent the previous
 * screen started. Location comes from locate, which puts a GPS fix on the shadow LocationManager.
 * Tests whose screen opens before the fix is needed replay it with simulateLocation after launch.
 * Subscription tests first sign a citizen in with citizen(), so the backend's store can be checked
 * for that user's records.
 */
package com.obmeno.citizen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obmeno.citizen.smartparking.activity.ParkingListActivity;
import com.obmeno.citizen.smartparking.activity.ParkingViewActivity;
import com.obmeno.citizen.smartparking.intro.SmartParkSplashActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.obmeno.citizen.PostingWebView;
import com.obmeno.citizen.Screens;
import com.obmeno.citizen.dialog.LocationDialog;
import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.api.response.IswmVehicleResponse;
import com.obmeno.citizen.model.MenuItem2;
import com.obmeno.citizen.model.VehicleInfo;
import com.obmeno.sanand.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class MobilityJobsTest {

	/**
	 * Replaced in start() before every test. Tests read its store back to check what the app sent,
	 * and add users to it.
	 */
	private StubBackend backend;

	@Before
	public void start() {
		// The backend is started before any screen opens, and fine and coarse location are
		// granted, so every test runs with location already allowed.
		backend = StubBackend.start();
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** Opens the home tile of the given menu name and returns the screen it started. */
	private static Intent openTile(String name) {
		// Launched with no intent. The await holds until the menu list is in the app's
		// preferences, because the loop below reads it.
		HomeActivity home = Screens.launch(HomeActivity.class, null);
		Screens.await(() -> UMApp.getInstance().getPrefs().getMenuList() != null);
		for (MenuItem2 item : UMApp.getInstance().getPrefs().getMenuList()) {
			// Matches on the item's name, not its title. Every matching item is selected, and with
			// no match nothing is selected, so the call below then returns whatever the shadow
			// gives when home started nothing.
			if (item.getName().equals(name)) home.onMenuItemSelected(item);
		}
		// getNextStartedActivity takes the intent off the queue, so a later call will not see it
		// again.
		return shadowOf(home).getNextStartedActivity();
	}

	private static GoogleMap map(android.support.v7.app.AppCompatActivity screen) {
		// The one-element array lets the lambda hand the map out. It is read right after
		// getMapAsync, so the result is null unless the callback has already run.
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		return map[0];
	}

	private static void pick(Spinner spinner, int count, int position) {
		// Waits until the spinner holds the expected number of entries and has a listener
		// attached, so the selection below reaches the screen's handler instead of a list that is
		// still loading.
		Screens.await(() -> spinner.getCount() == count && spinner.getOnItemSelectedListener() != null);
		// Passing false selects without animation.
		spinner.setSelection(position, false);
		Screens.await(() -> true);
	}

	@Test
	public void trackAWasteVehicleByZoneAndWard() {
		VTMSActivity vtms = Screens.launch(VTMSActivity.class, openTile("iswm_vehicle_tracking"));
		// a vehicle picked in one ward is not tracked once another ward is picked
		Spinner vehicles = vtms.findViewById(R.id.spvehicle);
		// Zone 1 and ward 1 of a three-entry list are picked, then vehicle 1, then ward 2, which
		// reloads the vehicle spinner held in vehicles.
		pick((Spinner) vtms.findViewById(R.id.spzone), 3, 1);
		pick((Spinner) vtms.findViewById(R.id.spward), 3, 1);
		pick(vehicles, 2, 1);
		pick((Spinner) vtms.findViewById(R.id.spward), 3, 2);
		// Position 1 holding vehicle 1102 shows that the new ward's list is in place before
		// tracking is tried.
		Screens.await(() -> ((VehicleInfo) vehicles.getItemAtPosition(1)).getVehicleId() == 1102L);
		vtms.onTrackVehicle(null);
		// Null means tracking started no screen.
		assertNull(shadowOf(vtms).getNextStartedActivity());
		// The second zone's ward spinner has two entries, so its count is 2 here, against 3 for
		// the first zone.
		pick((Spinner) vtms.findViewById(R.id.spzone), 3, 2);
		pick((Spinner) vtms.findViewById(R.id.spward), 2, 1);
		pick((Spinner) vtms.findViewById(R.id.spvehicle), 2, 1);
		vtms.onTrackVehicle(null);
		Intent shown = shadowOf(vtms).getNextStartedActivity();
		// The chosen vehicle travels to the map as a Serializable extra under
		// "extra.vehicle.info".
		assertEquals(2201L, ((VehicleInfo) shown.getSerializableExtra("extra.vehicle.info")).getVehicleId());

		VTMSMapActivity map = Screens.launch(VTMSMapActivity.class, shown);
		// The map's camera target latitude is checked to within 1e-6 degrees.
		assertEquals(22.9801, map(map).getCameraPosition().target.latitude, 1e-6);
	}

	/** Sets the device's GPS fix (high-accuracy mode, GPS on) and returns it. */
	private static Location locate(double lat, double lng) {
		Application app = RuntimeEnvironment.getApplication();
		// Both the secure location mode and the GPS provider are switched on, so a check of either
		// finds location enabled.
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// Timestamped with the current time rather than left at 0.
		fix.setTime(System.currentTimeMillis());
		// Stored as the last known GPS location. The returned fix lets a test replay it later
		// through simulateLocation.
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		return fix;
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	private static List<String> dialogTexts() {
		// Progress dialogs are passed over, so the call returns the dialog with the answer, not a
		// loading indicator shown while a request runs.
		Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		// Collects the texts of the dialog's whole window, title and buttons included.
		return Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	@Test
	public void parkingLotsComeDecryptedFromTheParkingServer() {
		ParkingActivity parking = Screens.launch(ParkingActivity.class, openTile("parking"));
		ListView lots = parking.findViewById(R.id.lvParking);
		// The list must hold both lots before the click at position 1 targets the second one.
		Screens.await(() -> lots.getAdapter().getCount() == 2);
		shadowOf(lots).performItemClick(1);
		List<String> info = dialogTexts();
		// The lot's details open in a dialog; its texts are printed if the check fails.
		assertTrue(info.toString(), info.contains("Lake Garden parking") && info.contains("50"));
	}

	@Test
	public void multiLevelParkingShowsTheVacanciesOfTheChosenSite() {
		MultiLevelParkingActivity parking = Screens.launch(MultiLevelParkingActivity.class, openTile("multi_level_parking"));
		// A null view is passed because the handler is called directly. The answer dialog is
		// expected to hold 22 and 3 among its texts.
		parking.onSecondMenuClick(null);
		List<String> info = dialogTexts();
		assertTrue(info.toString(), info.contains("22") && info.contains("3"));
	}

	@Test
	public void smartParkingListsTheNearestPlaceFirst() {
		// The fix is placed before the tile opens, so it is already the last known location when
		// the screens start.
		locate(23.1652, 79.9398);
		Intent splash = openTile("smart_parking");
		SmartParkSplashActivity intro = Screens.launch(SmartParkSplashActivity.class, splash);
		// Advances the main looper by two seconds, letting the splash's delayed work start the
		// list screen that is read next.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		ParkingListActivity list = Screens.launch(ParkingListActivity.class, shadowOf(intro).getNextStartedActivity());
		TextView header = list.findViewById(R.id.tv_date_name);
		Screens.await(() -> header.getText().toString().equals("Russel Chowk Parking"));
		// A distance of 0.0 km shows that the place listed first lies at the fix itself.
		assertEquals("0.0 km", ((TextView) list.findViewById(R.id.distance)).getText().toString());
		// Tapping rl_select_date opens the place's own screen, whose texts include its address.
		list.findViewById(R.id.rl_select_date).performClick();
		ParkingViewActivity place = Screens.launch(ParkingViewActivity.class, shadowOf(list).getNextStartedActivity());
		assertTrue(Screens.texts(place.getWindow().getDecorView()).contains("Russel Chowk, Napier Town"));
	}

	@Test
	public void trafficListsTheCongestedRoads() {
		// the device's own id (the launcher asked for the phone-state permission)
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.telephony.TelephonyManager.class)).setDeviceId("356938035643809");
		TrafficMapActivity traffic = Screens.launch(TrafficMapActivity.class, openTile("traffic"));
		// Road names arrive after the screen opens, so one is awaited and the other is then
		// checked directly.
		Screens.await(() -> Screens.texts(traffic.getWindow().getDecorView()).contains("Lake Road"));
		assertTrue(Screens.texts(traffic.getWindow().getDecorView()).contains("Bus Stand"));
	}

	@Test
	public void findANearbyToiletAndRateIt() {
		// locate turns GPS on and stores the fix; the next line turns GPS off again, so the screen
		// opens with location off.
		locate(22.9931, 72.3821);
		// location is off when the screen opens, and the user turns it on from the location prompt
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		GetLocationForToiletActivity where = Screens.launch(GetLocationForToiletActivity.class, openTile("public_near_by_toilet"));
		Intent prompt = shadowOf(where).getNextStartedActivity();
		// With GPS off, the first screen started is LocationDialog.
		assertEquals(LocationDialog.class.getName(), prompt.getComponent().getClassName());
		// GPS is switched on before the prompt's OK result is delivered, so the screen finds
		// location available when it handles the result.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(where).receiveResult(prompt, Activity.RESULT_OK, null);
		Screens.await(() -> true);
		where.findViewById(R.id.llLocation).performClick();
		where.findViewById(R.id.btnNext).performClick();
		// btnNext ends this screen and starts the listing, which is taken once the screen is
		// finishing.
		Screens.await(where::isFinishing);
		NearByToiletListingActivity listing = Screens.launch(NearByToiletListingActivity.class, shadowOf(where).getNextStartedActivity());
		assertTrue(Screens.texts(listing.getWindow().getDecorView()).toString(), Screens.texts(listing.getWindow().getDecorView()).contains("2 results found"));
		// The "feedback" action on row 0 opens feedback for that toilet, identified by the
		// toiletId extra.
		listing.onItemAction(0, "feedback");
		Intent toilet = shadowOf(listing).getNextStartedActivity();
		assertEquals("t1", toilet.getStringExtra("toiletId"));

		// The user id is set before the feedback screen opens, so the rating is sent under it.
		UMApp.getInstance().getPrefs().setUserId("7");
		NearByToiletFeedbackActivity feedback = Screens.launch(NearByToiletFeedbackActivity.class, toilet);
		// The visible no-comments view shows that the toilet had no feedback before this test.
		Screens.await(() -> feedback.findViewById(R.id.tvNoComments).getVisibility() == View.VISIBLE);
		((RatingBar) feedback.findViewById(R.id.ratingInFeedback)).setRating(4);
		((EditText) feedback.findViewById(R.id.etFeedbackComment)).setText("Clean and open late");
		// Submitting ends the screen. Relaunching with the same intent reloads the toilet's
		// feedback, which now holds the 4.0 rating and the comment.
		feedback.onClick(feedback.findViewById(R.id.ivSubmitFeedback));
		Screens.await(feedback::isFinishing);
		NearByToiletFeedbackActivity again = Screens.launch(NearByToiletFeedbackActivity.class, toilet);
		Screens.await(() -> Screens.texts(again.getWindow().getDecorView()).contains("Overall Rating (4.0)"));
		assertTrue(Screens.texts(again.getWindow().getDecorView()).contains("Clean and open late"));
	}

	@Test
	public void parkingSiteReportsOfAZone() {
		Location fix = locate(22.9931, 72.3821);
		DisplayZoneActivity zones = Screens.launch(DisplayZoneActivity.class, openTile("parking_site"));
		RecyclerView list = zones.findViewById(R.id.rvZones);
		Screens.await(() -> list.getChildCount() > 0);
		// Clicking the first zone row starts the reports screen with the parkingReport extra set
		// to true.
		list.getChildAt(0).findViewById(R.id.llMainZone).performClick();
		Intent reportsIntent = shadowOf(zones).getNextStartedActivity();
		assertTrue(reportsIntent.getBooleanExtra("parkingReport", false));
		DisplayFetchedReportsActivity reports = Screens.launch(DisplayFetchedReportsActivity.class, reportsIntent);
		Screens.await(() -> true);
		// The fix is replayed only after the reports screen has opened and had a pass. The site
		// name is awaited after that.
		shadowOf(locationManager()).simulateLocation(fix);
		Screens.await(() -> Screens.texts(reports.getWindow().getDecorView()).contains("Shree Parking Co"));
	}

	@Test
	public void parkingBookingOpensTheBookingPortal() {
		// The credentials go straight into the app's shared preferences, and commit writes them
		// before the tile opens.
		UMApp.getInstance().getPrefs().getSharedPreferences().edit().putString("username", "meera@sanand.online").putString("password", "s&p 42").commit();
		Screens.launch(ParkingWebViewActivity.class, openTile("jabalpur_smart_parking"));
		assertEquals("https://booking-portal.example:5155/UnitBooking/Login?APIKey=YOUR_API_KEY", PostingWebView.url);
		// The form body is URL-encoded: '@' in the username becomes %40, and '&' and the space in
		// the password become %26 and %20.
		assertEquals("username=meera%40sanand.online&password=s%26p%2042", PostingWebView.form);
	}

	@Test
	public void attendanceRecordOnTheMap() {
		// Built by hand, not from a tile. Notes and attendance id are empty strings.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GPSAttendanceMapActivity.class);
		intent.putExtra("extra.location", new LatLng(22.9931, 72.3821));
		intent.putExtra("extra.address", "Bus Stand, Sanand");
		intent.putExtra("extra.notes", "");
		intent.putExtra("extra.attendance.id", "");
		intent.putExtra("zone_name", "North Zone");
		intent.putExtra("ward_name", "Ward 1");
		GPSAttendanceMapActivity record = Screens.launch(GPSAttendanceMapActivity.class, intent);
		List<String> texts = Screens.texts(record.getWindow().getDecorView());
		// Zone and ward are shown together as "zone (ward)". With notes and id empty, the texts
		// are expected to include "Not Available".
		assertTrue(texts.toString(), texts.contains("North Zone (Ward 1)") && texts.contains("Not Available"));
		// The camera target longitude must match the passed LatLng.
		assertEquals(72.3821, map(record).getCameraPosition().target.longitude, 1e-6);
	}

	@Test
	public void trackAGarbageVehicleFromTheCollectionMenu() {
		locate(22.9931, 72.3821);
		ChildMenuListActivity menu = Screens.launch(ChildMenuListActivity.class, openTile("iswm"));
		// The collection tile opens a child menu whose entries travel in the "child_menu" extra.
		// The entry named choose_location is handled.
		for (MenuItem2 item : menu.getIntent().<MenuItem2>getParcelableArrayListExtra("child_menu")) {
			if (item.getName().equals("choose_location")) menu.handleMenuItem(item);
		}
		ISWMActivity iswm = Screens.launch(ISWMActivity.class, shadowOf(menu).getNextStartedActivity());
		pick((Spinner) iswm.findViewById(R.id.spzone), 3, 2);
		pick((Spinner) iswm.findViewById(R.id.spward), 2, 1);
		pick((Spinner) iswm.findViewById(R.id.spvehicle), 3, 2);
		// Waits until no dialog is showing, so a loading dialog from the vehicle list has closed
		// before tracking.
		Screens.await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		iswm.onTrackVehicle(null);
		Intent shown = shadowOf(iswm).getNextStartedActivity();
		// This screen passes IswmVehicleResponse.VehicleInfo, a different type from the model
		// VehicleInfo that VTMS uses. It is checked by name.
		assertEquals("GJ01 WT 503", ((IswmVehicleResponse.VehicleInfo) shown.getSerializableExtra("extra.vehicle.info")).getName());
		ISWMMapActivity map = Screens.launch(ISWMMapActivity.class, shown);
		assertEquals(22.9790, map(map).getCameraPosition().target.latitude, 1e-6);
	}

	@Test
	public void wasteVehiclesNearTheCurrentLocation() {
		Location fix = locate(22.9931, 72.3821);
		// Opened directly rather than from a tile.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VTMSActivity.class);
		VTMSActivity vtms = Screens.launch(VTMSActivity.class, intent);
		Screens.await(() -> true);
		// The fix is replayed after the screen has opened and had a pass, before the current
		// location is chosen.
		shadowOf(locationManager()).simulateLocation(fix);
		Screens.await(() -> true);
		vtms.onSelectCurrentLocation(null);
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
		// still take it.
		Screens.await(() -> shadowOf(vtms).peekNextStartedActivity() != null);
		// The result travels under "extra.location.info", and its toString gives the registration
		// text that is checked.
		VehicleInfo first = (VehicleInfo) shadowOf(vtms).getNextStartedActivity().getSerializableExtra("extra.location.info");
		assertEquals("GJ01 TX 1101", first.toString());
	}

	@Test
	public void advertisementUnipoleReportsOfAZone() {
		Location fix = locate(22.9931, 72.3821);
		DisplayZoneActivity zones = Screens.launch(DisplayZoneActivity.class, openTile("advertisement_unipole"));
		RecyclerView list = zones.findViewById(R.id.rvZones);
		Screens.await(() -> list.getChildCount() > 0);
		list.getChildAt(0).findViewById(R.id.llMainZone).performClick();
		DisplayFetchedReportsActivity reports = Screens.launch(DisplayFetchedReportsActivity.class, shadowOf(zones).getNextStartedActivity());
		Screens.await(() -> true);
		shadowOf(locationManager()).simulateLocation(fix);
		Screens.await(() -> Screens.texts(reports.getWindow().getDecorView()).contains("Station Road Unipole"));
		// These reports show distances with two decimals, unlike the 0.0 km in the smart parking
		// list. Here 0.00 km means the unipole lies at the fix.
		assertTrue(Screens.texts(reports.getWindow().getDecorView()).contains("0.00 km"));
	}

	/** A citizen signed in on the device (the stand-in knows the token). */
	private Store.User citizen() {
		// newCode(8) goes into both the email and the mobile, so each call can add a separate
		// account to the same store.
		Store.User user = backend.store.addUser("citizen" + backend.store.newCode(8) + "@city.in", "secret12", "98" + backend.store.newCode(8));
		// Signing in is skipped: the user's token is written straight into the app's preferences.
		UMApp.getInstance().getPrefs().setToken(user.token);
		return user;
	}

	/** ISWMActivity asked for the collection route at the device's place. */
	private static ISWMActivity findRouteAt(double lat, double lng) {
		Location fix = locate(lat, lng);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ISWMActivity.class);
		intent.putExtra("title", "Track garbage vehicle");
		ISWMActivity iswm = Screens.launch(ISWMActivity.class, intent);
		Screens.await(() -> true);
		// The fix is replayed after launch, then the route is asked for at the current location.
		// The method returns without waiting, so callers await either the started map or the
		// refusal text.
		shadowOf(locationManager()).simulateLocation(fix);
		Screens.await(() -> true);
		iswm.onSelectCurrentLocation(null);
		return iswm;
	}

	/** The map of the route serving the Station Road area, as ISWMActivity opens it. */
	private static ISWMMapActivity routeMap() {
		ISWMActivity iswm = findRouteAt(22.9931, 72.3821);
		// Peeking leaves the map intent queued for the launch below.
		Screens.await(() -> shadowOf(iswm).peekNextStartedActivity() != null);
		return Screens.launch(ISWMMapActivity.class, shadowOf(iswm).getNextStartedActivity());
	}

	/** Subscribes to the map's route under the given name and returns the answer shown. */
	private static List<String> subscribe(ISWMMapActivity map, String name) {
		// onSubscribeClick opens a dialog for the route name. The btnSubscribe pressed here is
		// found in that dialog, not the map's own btnSubscribe of the same id.
		map.onSubscribeClick(null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edRouteName)).setText(name);
		dialog.findViewById(R.id.btnSubscribe).performClick();
		// The answer is the next dialog that is not a progress dialog.
		return dialogTexts();
	}

	@Test
	public void findTheCollectionRouteAtTheCurrentPlace() {
		ISWMMapActivity map = routeMap();
		List<String> texts = Screens.texts(map.getWindow().getDecorView());
		// At this fix the route is expected to show a collection time of 10:30 AM and a distance
		// of 1.2 km.
		assertTrue(texts.toString(), texts.contains("10:30 AM") && texts.contains("Distance: 1.2 km"));
	}

	@Test
	public void theRoutesVehicleMovesAndItsTimeChangesOnTheLiveFeed() {
		ISWMActivity iswm = findRouteAt(22.9785, 72.3765);
		Screens.await(() -> shadowOf(iswm).peekNextStartedActivity() != null);
		ISWMMapActivity map = Screens.launch(ISWMMapActivity.class, shadowOf(iswm).getNextStartedActivity());
		// Both texts must be on screen at once before the looper is advanced.
		Screens.await(() -> Screens.texts(map.getWindow().getDecorView()).containsAll(List.of("10:48 AM", "Distance: 0.1 km")));
		// Four seconds of main-looper time let the screen's timed work run before the tap.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		// a tap on the truck at its last stored position centres the map on it
		android.graphics.Point truck = map(map).getProjection().toScreenLocation(new LatLng(22.9786, 72.3766));
		// The projection turns the stored position into a screen point. A single ACTION_UP there,
		// with down and event times and meta state all 0, stands for the tap.
		map.getSupportFragmentManager().findFragmentById(R.id.map).getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, truck.x, truck.y, 0));
		// The 1e-4 tolerance equals the gap between the fix and the truck's position.
		assertEquals(22.9786, map(map).getCameraPosition().target.latitude, 1e-4);
		assertEquals(72.3766, map(map).getCameraPosition().target.longitude, 1e-4);
	}

	@Test
	public void aPlaceWithoutACollectionRouteIsRefused() {
		ISWMActivity iswm = findRouteAt(23.05, 72.45);
		Screens.await(() -> Screens.texts(iswm.getWindow().getDecorView()).contains("No collection route serves this place"));
	}

	@Test
	public void subscribeToTheRouteAtThePlace() {
		Store.User user = citizen();
		ISWMMapActivity map = routeMap();
		assertTrue(subscribe(map, "Home").contains("You will be told when the vehicle comes to Home"));
		assertEquals("Unsubscribe", ((TextView) map.findViewById(R.id.btnSubscribe)).getText().toString());
		// findFirst().get() throws if the user has no subscription record.
		JsonObject kept = backend.store.records("iswm_subscription").stream().filter(s -> s.get("user_id").getAsInt() == user.id).findFirst().get();
		// Expected values are route 601, the title typed in, and the latitude of the fix that
		// routeMap placed.
		assertEquals("601 Home 22.9931", kept.get("route_id").getAsString() + " " + kept.get("title").getAsString() + " " + kept.get("latitude").getAsString());
	}

	@Test
	public void subscribedRoutesOpenOnTheMap() {
		citizen();
		subscribe(routeMap(), "Home");
		// The list of subscriptions is reached through the collection tile's child entry named
		// subscription.
		ChildMenuListActivity menu = Screens.launch(ChildMenuListActivity.class, openTile("iswm"));
		for (MenuItem2 item : menu.getIntent().<MenuItem2>getParcelableArrayListExtra("child_menu")) {
			if (item.getName().equals("subscription")) menu.handleMenuItem(item);
		}
		ISWMSubscriptionListActivity list = Screens.launch(ISWMSubscriptionListActivity.class, shadowOf(menu).getNextStartedActivity());
		RecyclerView routes = list.findViewById(R.id.rvRoutes);
		// Both the adapter count and the laid-out child count must be 1 before the row view can be
		// clicked.
		Screens.await(() -> routes.getAdapter().getItemCount() == 1 && routes.getChildCount() == 1);
		routes.getChildAt(0).performClick();
		Screens.await(() -> shadowOf(list).peekNextStartedActivity() != null);
		ISWMMapActivity map = Screens.launch(ISWMMapActivity.class, shadowOf(list).getNextStartedActivity());
		List<String> texts = Screens.texts(map.getWindow().getDecorView());
		// The map opened from the list shows the route's time and an Unsubscribe button, so it
		// knows the route is subscribed.
		assertTrue(texts.toString(), texts.contains("10:30 AM") && texts.contains("Unsubscribe"));
	}

	@Test
	public void unsubscribeFromTheRoute() {
		Store.User user = citizen();
		ISWMMapActivity map = routeMap();
		subscribe(map, "Home");
		// Pressing subscribe while subscribed shows a support AlertDialog, whose positive button
		// confirms the unsubscription.
		map.onSubscribeClick(null);
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(dialogTexts().contains("You are unsubscribed from this route"));
		// noneMatch holds only if no subscription record of this user is left in the store.
		assertTrue(backend.store.records("iswm_subscription").stream().noneMatch(s -> s.get("user_id").getAsInt() == user.id));
		assertEquals("Subscribe", ((TextView) map.findViewById(R.id.btnSubscribe)).getText().toString());
	}
}
