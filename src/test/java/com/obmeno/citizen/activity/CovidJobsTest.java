/*
 * Robolectric tests for the covid home-isolation jobs: a registration whose mobile is checked by
 * OTP and whose selfie the stub face service indexes, attendance that checks the face before
 * sending the place, the attendance log's counts, a self follow-up with vitals and symptoms, and
 * the security PIN lock with its reset by SMS code. signIn writes the session straight into
 * AppPreferences and puts a row of face service settings into the DbHelper table, so no test goes
 * through the sign-in screen. Camera results are delivered with receiveResult, either from a real
 * CamActivity run or from a temporary file named in a "path" extra. Location is driven through the
 * LocationManager shadow: locationOn turns it on and fix sends a fix.
 */
package com.obmeno.citizen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obmeno.citizen.Screens;
import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.MenuItem2;
import com.obmeno.citizen.utils.AppPreferences;
import com.obmeno.citizen.utils.DbHelper;
import com.obmeno.sanand.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import backend.Store;
import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class CovidJobsTest {

	private StubBackend backend;
	/**
	 * The Robolectric application, used as the context for intents, permissions, settings and the
	 * database.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startBackend() {
		backend = StubBackend.start();
	}

	private static List<String> shown(Dialog dialog) {
		// A null dialog gives an empty list, so a wait can poll before any dialog has opened.
		return dialog == null ? List.of() : Screens.texts(dialog.getWindow().getDecorView());
	}

	private static List<String> shown(Activity screen) {
		return Screens.texts(screen.getWindow().getDecorView());
	}

	/** A signed-in citizen on a device provisioned with the face service's keys, collection and bucket. */
	private Store.User signIn() {
		// nanoTime makes each address new even when several users are added in one store.
		Store.User user = backend.store.addUser("ravi" + System.nanoTime() + "@city.in", "ravi123", "9876500000");
		user.firstName = "Ravi";
		user.lastName = "Kumar";
		AppPreferences prefs = UMApp.getInstance().getPrefs();
		// The session is written field by field, as a completed sign-in would leave it.
		prefs.setToken(user.token);
		prefs.setUserId(String.valueOf(user.id));
		prefs.setFirstName(user.firstName);
		prefs.setLastName(user.lastName);
		prefs.setLoggedIn(true);
		try (DbHelper keys = new DbHelper(app)) {
			// One row with bound parameters; the helper is closed when the block ends.
			keys.getWritableDatabase().execSQL("insert into " + DbHelper.TABLE_NAME + " (access_key, secret_key, collection_id, token) values (?, ?, ?, ?)",
					new Object[] {"AKIDCITY", "city-secret", "quarantine-faces", "city-media"});
		}
		return user;
	}

	private Covid19Activity registerWithSelfie(Store.User user) {
		Covid19Activity covid = submitWithSelfie(user);
		// The screen finishing marks the registration as done.
		Screens.await(covid::isFinishing);
		return covid;
	}

	/** Covid-19: the mobile verified by OTP, then "yes, a quarantine patient" with a selfie from the camera screen, submitted. */
	private Covid19Activity submitWithSelfie(Store.User user) {
		Covid19Activity covid = Screens.launch(Covid19Activity.class, new Intent(app, Covid19Activity.class));
		((EditText) covid.findViewById(R.id.edtMobile)).setText("9876505678");
		covid.findViewById(R.id.btn_submit).performClick();
		// Waits for the OTP notice sent to the typed mobile.
		Screens.await(() -> shown(ShadowDialog.getLatestDialog()).contains("An OTP was sent to 9876505678"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the dialog's button work run before the OTP is typed.
		ShadowLooper.idleMainLooper();
		((EditText) covid.findViewById(R.id.edtOTP)).setText(user.code);
		covid.findViewById(R.id.btn_submit).performClick();
		// The verified mobile appears on the screen once the OTP is accepted.
		Screens.await(() -> shown(covid).contains("Mobile No : 9876505678"));
		((RadioButton) covid.findViewById(R.id.radioYes)).setChecked(true);
		covid.selectSelfie(null);
		Intent camera = shadowOf(covid).getNextStartedActivity();
		CamActivity cam = Screens.launch(CamActivity.class, camera);
		cam.captureClick(null);
		assertTrue(cam.isFinishing());
		// The camera screen's own result code and data are handed back to the covid screen, as the
		// system would deliver them.
		shadowOf(covid).receiveResult(camera, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
		covid.findViewById(R.id.btnQuarantineSubmit).performClick();
		return covid;
	}

	/** Opens the home screen, waits for the menu and clicks the tile with the given title: its child menu. */
	private static ChildMenuListActivity menu(String tile) {
		HomeActivity home = Screens.launch(HomeActivity.class, null);
		GridView grid = home.findViewById(R.id.gvHomeMenu);
		// The menu counts as loaded once the grid holds more than 20 tiles.
		Screens.await(() -> grid.getCount() > 20);
		for (int i = 0; i < grid.getCount(); i++) {
			View view = grid.getAdapter().getView(i, null, grid);
			// Every tile whose view shows the title is clicked.
			if (Screens.texts(view).contains(tile)) grid.performItemClick(view, i, i);
		}
		return Screens.launch(ChildMenuListActivity.class, shadowOf(home).getNextStartedActivity());
	}

	private static void pick(ChildMenuListActivity menu, String item) {
		for (MenuItem2 each : menu.getIntent().<MenuItem2>getParcelableArrayListExtra("child_menu")) {
			// Child items are matched by title here, not by name.
			if (each.getTitle().equals(item)) menu.handleMenuItem(each);
		}
	}

	/** Location allowed and on at high accuracy, no mock locations. */
	private LocationManager locationOn() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// High accuracy mode with mock locations not allowed, so the location checks the screens
		// make pass.
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
		LocationManager locations = app.getSystemService(LocationManager.class);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return locations;
	}

	private static void fix(LocationManager locations, double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// The fix is stamped with the current time.
		fix.setTime(System.currentTimeMillis());
		// The shadow delivers the fix to every registered listener.
		shadowOf(locations).simulateLocation(fix);
	}

	/** The camera screen returns a photo with these bytes. */
	private void photo(Activity to, Intent camera, byte[] bytes) throws Exception {
		// A temporary file in the app's files directory; only its path is passed back.
		File photo = File.createTempFile("face", ".jpg", app.getFilesDir());
		Files.write(photo.toPath(), bytes);
		shadowOf(to).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
	}

	@Test
	public void covidRegistrationWithASelfieKeepsTheIndexedFaceAsThePatientsId() {
		Store.User user = signIn();
		registerWithSelfie(user);
		List<JsonObject> registrations = backend.store.records("quarantine");
		JsonObject registration = registrations.get(registrations.size() - 1);
		assertEquals(String.valueOf(user.id), registration.get("user_id").getAsString());
		// The store keeps only the size of the photo, which must not be empty.
		assertTrue(registration.get("face_photo_bytes").getAsInt() > 0);
		// After registering, the user id in the preferences equals the face id the face service
		// gave.
		assertEquals(registration.get("face_id").getAsString(), UMApp.getInstance().getPrefs().getUserId());
		assertTrue(UMApp.getInstance().getPrefs().isQuarantined());
	}

	@Test
	public void selfieTheFaceServiceCannotIndexIsReported() throws Exception {
		List<JsonObject> registrations = backend.store.records("quarantine");
		int before = registrations.size();
		Covid19Activity covid = submitWithSelfie(signIn());
		// Waits up to ten seconds, in 20 ms steps, for the registration to reach the store before
		// the network is cut.
		for (long end = System.currentTimeMillis() + 10_000; registrations.size() == before && System.currentTimeMillis() < end; ) Thread.sleep(20);
		// the registration is in, and the network drops before the selfie reaches the face service
		Screens.offline(() -> Screens.await(() -> shown(ShadowDialog.getLatestDialog()).contains(covid.getString(R.string.error_unknown))));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The screen finishes after the error, without marking the user quarantined.
		assertTrue(covid.isFinishing());
		assertFalse(UMApp.getInstance().getPrefs().isQuarantined());
	}

	@Test
	public void markAttendanceChecksTheFaceThenSendsThePlace() throws Exception {
		registerWithSelfie(signIn());
		String faceId = UMApp.getInstance().getPrefs().getUserId();
		byte[] face = null;
		// The bytes stored for the user's indexed face are taken back, so the second photo matches
		// it.
		for (JsonObject each : backend.store.records("faces")) if (each.get("FaceId").getAsString().equals(faceId)) face = Base64.getDecoder().decode(each.get("bytes").getAsString());
		LocationManager locations = locationOn();
		ChildMenuListActivity menu = menu("Home isolation");
		pick(menu, "Mark attendance");
		Intent camera = shadowOf(menu).getNextStartedActivity();
		assertEquals(CamActivity.class.getName(), camera.getComponent().getClassName());
		// Three arbitrary bytes do not match the stored face, so verification fails.
		photo(menu, camera, new byte[] {1, 2, 3});
		Screens.await(() -> shown(ShadowDialog.getLatestDialog()).contains("Your face verification is failed please try again."));
		photo(menu, camera, face);
		Screens.await(() -> shown(ShadowDialog.getLatestDialog()).contains("Ravi Kumar Your face has been verified successfully."));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The GPS screen is started from the menu after the success dialog is closed.
		AcquiringGPSLocationActivity gps = Screens.launch(AcquiringGPSLocationActivity.class, shadowOf(menu).getNextStartedActivity());
		// The fix is sent after the GPS screen opens, so it is there to receive it.
		fix(locations, 22.995, 72.385);
		ShadowLooper.idleMainLooper();
		gps.btnNextClick(null);
		MarkAttendanceActivity mark = Screens.launch(MarkAttendanceActivity.class, shadowOf(gps).getNextStartedActivity());
		((EditText) mark.findViewById(R.id.editNotes)).setText("At home");
		mark.btnMarkAttendanceClick(null);
		Screens.await(() -> shown(ShadowDialog.getLatestDialog()).toString().contains("Your attendance is marked at"));
		List<JsonObject> attendances = backend.store.records("attendances");
		JsonObject attendance = attendances.get(attendances.size() - 1);
		// The store names the ward for this place, and the notes and the face check are kept with
		// it.
		assertEquals("Ward 2", attendance.get("ward_name").getAsString());
		assertEquals("At home", attendance.get("notes").getAsString());
		assertTrue(attendance.get("is_selfie_verified").getAsBoolean());
	}

	@Test
	public void attendanceLogCountsTheDaysAtHomeAndElsewhere() {
		signIn();
		UMApp.getInstance().getPrefs().setQuarantined(true);
		locationOn();
		List<JsonObject> attendances = backend.store.records("attendances");
		// Two attendances with the same latitude and different longitudes: the log expects one at
		// the registered place and one elsewhere.
		for (double lng : new double[] {72.385, 72.375}) {
			Location place = new Location(LocationManager.GPS_PROVIDER);
			place.setLatitude(22.995);
			place.setLongitude(lng);
			int before = attendances.size();
			// The extras stand for a face already verified, so no camera or GPS screen is needed.
			MarkAttendanceActivity mark = Screens.launch(MarkAttendanceActivity.class, new Intent(app, MarkAttendanceActivity.class).putExtra("extra.location", place)
					.putExtra("type", "mark_attendance_with_face_recoginition").putExtra("is_selfie_verified", true).putExtra("address", ""));
			mark.btnMarkAttendanceClick(null);
			// Each pass waits for its own record before the next starts.
			Screens.await(() -> attendances.size() == before + 1);
		}
		ChildMenuListActivity menu = menu("Home isolation");
		pick(menu, "My attendance log");
		AttendanceLogActivity log = Screens.launch(AttendanceLogActivity.class, shadowOf(menu).getNextStartedActivity());
		ListView list = log.findViewById(R.id.lvAttendanceLog);
		// Both attendances must be listed.
		Screens.await(() -> list.getCount() == 2);
		assertEquals("1", ((TextView) log.findViewById(R.id.tvInOfficeLocationCount)).getText().toString());
		assertEquals("1", ((TextView) log.findViewById(R.id.tvOtherLocationCount)).getText().toString());
		// Row 1 shows the time of the newest attendance.
		assertEquals(attendances.get(attendances.size() - 1).get("time").getAsString(), ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.textTime)).getText().toString());
	}

	@Test
	public void selfFollowUpSendsTheVitalsAndTheSymptomsAnsweredYes() {
		signIn();
		UMApp.getInstance().getPrefs().setQuarantined(true);
		LocationManager locations = locationOn();
		ChildMenuListActivity menu = menu("Home isolation");
		pick(menu, "Self follow-up");
		// location is off when the screen opens: it sends the user to the location settings
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		SelfFollowUpActivity followUp = Screens.launch(SelfFollowUpActivity.class, shadowOf(menu).getNextStartedActivity());
		Intent settings = shadowOf(followUp).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		ViewGroup symptoms = followUp.findViewById(R.id.llSymptom);
		// Three symptoms arrive from the backend.
		Screens.await(() -> symptoms.getChildCount() == 3);
		assertTrue(shown(followUp).containsAll(List.of("Self follow-up", "Fever", "Dry cough", "Shortness of breath")));
		((EditText) followUp.findViewById(R.id.txtOxygen)).setText("94");
		((EditText) followUp.findViewById(R.id.txtHart)).setText("88");
		// Yes, no, yes: the rows answered yes are sent as [1,3].
		symptoms.getChildAt(0).findViewById(R.id.rbYes).performClick();
		symptoms.getChildAt(1).findViewById(R.id.rbNo).performClick();
		symptoms.getChildAt(2).findViewById(R.id.rbYes).performClick();
		// a submit before any fix is refused
		followUp.findViewById(R.id.btnSubmit).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Screens.await(() -> shown(ShadowDialog.getLatestDialog()).contains(followUp.getString(R.string.progress_dialog_current_location_message)));
		// back from the settings with location still off, the screen stays; with location on, the first fix is taken
		shadowOf(followUp).receiveResult(settings, Activity.RESULT_CANCELED, null);
		// Back from the settings with location still off, nothing new is started.
		assertNull(shadowOf(followUp).getNextStartedActivity());
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(followUp).receiveResult(settings, Activity.RESULT_CANCELED, null);
		// With the provider on, the second return registers one location listener.
		Screens.await(() -> shadowOf(locations).getLocationUpdateListeners().size() == 1);
		// another such screen, left before any fix, stops asking for one
		ActivityController<SelfFollowUpActivity> left = Robolectric.buildActivity(SelfFollowUpActivity.class, followUp.getIntent()).setup();
		Screens.await(() -> shadowOf(locations).getLocationUpdateListeners().size() == 2);
		left.destroy();
		// Destroying that screen removes its listener, leaving only the first.
		assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
		fix(locations, 22.985, 72.375);
		followUp.findViewById(R.id.btnSubmit).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Screens.await(() -> shown(ShadowDialog.getLatestDialog()).contains("आपका विवरण सफलतापूर्वक जमा कर लिया गया है"));
		List<JsonObject> followUps = backend.store.records("follow_ups");
		JsonObject sent = followUps.get(followUps.size() - 1);
		// Only the symptoms answered yes are sent.
		assertEquals("[1,3]", sent.get("symptoms").toString());
		assertEquals("94", sent.get("oxygen_saturation_percentage").getAsString());
		// The place sent is the fix above, in parentheses.
		assertEquals("(22.985,72.375)", sent.get("geolocation").getAsString());
	}

	/** Types the PIN into the lock screen's four digit fields, one after the other as the focus moves on. */
	private static void type(CheckSecurityCodeActivity lock, String pin) {
		int[] digits = {R.id.editTextone, R.id.editTexttwo, R.id.editTextthree, R.id.editTextfour};
		// Focus starts on the first field; the fields move focus on as each digit is typed.
		lock.findViewById(digits[0]).requestFocus();
		// One character per field: "4321" puts 4, 3, 2 and 1 in the four fields.
		for (int i = 0; i < 4; i++) ((EditText) lock.findViewById(digits[i])).setText(pin.substring(i, i + 1));
		// The shadow is told which view holds focus after the typing.
		shadowOf(lock).setCurrentFocus(lock.getWindow().getDecorView().findFocus());
	}

	@Test
	public void lockScreenRefusesAWrongPinAndOpensForTheStoredOne() {
		signIn();
		UMApp.getInstance().getPrefs().setSecurityPin("4321");
		CheckSecurityCodeActivity lock = Screens.launch(CheckSecurityCodeActivity.class, new Intent(app, CheckSecurityCodeActivity.class));
		// The lock screen shows the stored name in capitals.
		assertTrue(shown(lock).contains("RAVI KUMAR"));
		type(lock, "1234");
		lock.btnVerifyClick(null);
		// A PIN other than the stored one gives the mismatch alert and leaves the screen open.
		assertTrue(shown(ShadowDialog.getLatestDialog()).contains(lock.getString(R.string.security_pin_match_alert)));
		type(lock, "4321");
		lock.btnVerifyClick(null);
		// The stored PIN finishes the lock screen.
		assertTrue(lock.isFinishing());
	}

	@Test
	public void forgottenPinIsResetAfterTheSmsCode() {
		Store.User user = signIn();
		// The reset needs the mobile in the preferences to send the code to.
		UMApp.getInstance().getPrefs().setMobileNumber(user.mobile);
		CheckSecurityCodeActivity lock = Screens.launch(CheckSecurityCodeActivity.class, new Intent(app, CheckSecurityCodeActivity.class));
		String oldCode = user.code;
		lock.resetSecurityPinClick(null);
		VerifyOTPActivity verify = Screens.launch(VerifyOTPActivity.class, shadowOf(lock).getNextStartedActivity());
		// Waits until the store holds a new code, the one sent for this reset.
		Screens.await(() -> !user.code.equals(oldCode));
		assertTrue(shown(verify).contains(user.mobile));
		((EditText) verify.findViewById(R.id.edVerificationCode)).setText(user.code);
		((EditText) verify.findViewById(R.id.edSecurityCode)).setText("2580");
		verify.onSubmitCodeClick(null);
		Screens.await(() -> shown(ShadowDialog.getLatestDialog()).contains("Your mobile number is verified"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(verify.isFinishing());
		// The new PIN replaces the old one in the preferences.
		assertEquals("2580", UMApp.getInstance().getPrefs().getSecurityPin());
	}
}
