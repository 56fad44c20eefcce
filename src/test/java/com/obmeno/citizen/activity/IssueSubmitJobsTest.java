/*
 * End-to-end Robolectric tests that sign a citizen in and then drive the app's screens by calling
 * their click handlers, against a stub backend that records what each screen sends. Helpers launch
 * a screen, take the intent it started and open the next screen from it. Results are handed back
 * by hand with receiveResult, and each test ends by reading the last record of a kind from the
 * backend's store. The backend and user fields are rebuilt before each test, while Places.known is
 * static and so outlives a single test.
 */
package com.obmeno.citizen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obmeno.citizen.Screens;
import com.obmeno.citizen.UMApp;
import com.google.android.gms.maps.model.LatLng;
import com.obmeno.citizen.model.DraftIssue;
import com.obmeno.citizen.model.MenuItem2;
import com.obmeno.citizen.model.RWAOffice;
import com.obmeno.sanand.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import backend.Store;
import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class IssueSubmitJobsTest {

	/**
	 * Started afresh before each test; tests read what the app sent through backend.store.records.
	 */
	private StubBackend backend;
	/**
	 * The store's own user record, so changing a field here, such as token, changes what the
	 * backend holds for this citizen.
	 */
	private Store.User user;

	/** A signed-in citizen, through the app's sign-in screen, on a device with GPS on. */
	@Before
	public void signIn() throws Exception {
		backend = StubBackend.start();
		// Permissions are granted before any screen starts, so location, camera and storage
		// requests are already satisfied when screens launch.
		shadowOf(UMApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// High-accuracy mode plus an enabled GPS provider let the simulated fixes from fix() reach
		// the screens.
		Settings.Secure.putInt(UMApp.getInstance().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Screens.deviceStorage();
		// newCode makes the address differ between tests, because each test adds a new user to its
		// own backend.
		String email = "citizen" + backend.store.newCode(8) + "@city.in";
		user = backend.store.addUser(email, "secret12", "98" + backend.store.newCode(8));
		// Set after addUser and before sign-in; the SOS test expects the name "Asha Patel" in its
		// message.
		user.firstName = "Asha";
		user.lastName = "Patel";
		user.verified = true;
		SignInActivity signIn = Screens.launch(SignInActivity.class, new Intent());
		type(signIn, R.id.edEmail, email);
		type(signIn, R.id.edPassword, "secret12");
		// The handler ignores its view, so null stands in for the tapped button, as in every
		// on...Click call below.
		signIn.onSignInClick(null);
		// Sign-in is asynchronous; waiting until the screen finishes means each test starts
		// already signed in.
		Screens.await(signIn::isFinishing);
	}

	private static LocationManager locationManager() {
		return (LocationManager) UMApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Sets the text directly, without key events, so only the field's final content matters.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The home screen with its menu. */
	private static HomeActivity home() {
		// The menu list comes from preferences that fill in after launch; tile() loops over it and
		// would fail on null.
		HomeActivity home = Screens.launch(HomeActivity.class, new Intent());
		Screens.await(() -> UMApp.getInstance().getPrefs().getMenuList() != null);
		return home;
	}

	/** Chooses the home tile of the given menu name. */
	private static HomeActivity tile(HomeActivity home, String name) {
		// Every item with a matching name is selected; if none matches, nothing starts and the
		// following next() gets no intent.
		for (MenuItem2 item : UMApp.getInstance().getPrefs().getMenuList()) {
			if (item.getName().equals(name)) home.onMenuItemSelected(item);
		}
		return home;
	}

	private static HomeActivity tile(String name) {
		return tile(home(), name);
	}

	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		// Takes the oldest intent the screen started that is not yet consumed, so calls must
		// follow the order in which screens were opened.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The same intent is reused, so its extras reach the new screen as the app set them.
		return Screens.launch(screen, intent);
	}

	/** Waits for a dialog (not a progress dialog) that shows the text, and returns it. */
	private static Dialog dialog(String text) {
		// Progress dialogs are skipped because one may be the latest while a request runs. The
		// dialog's texts are joined and searched, so a part of a message is enough to match.
		Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				&& String.join("\n", Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())).contains(text));
		return ShadowDialog.getLatestDialog();
	}

	private static void ok(Dialog dialog) {
		// Screens use both the framework and the support AlertDialog; any other dialog type fails
		// the cast.
		if (dialog instanceof android.app.AlertDialog) ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		else ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted, such as finishing the screen, before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	private static void clickRow(AdapterView<?> list, String text) {
		// Waits until a row showing the text has been laid out. The position adds the first
		// visible position to the child index: a third child under first visible position 3 is
		// item 5.
		Screens.await(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				// The "|| true" ends the wait after the first click even when performItemClick
				// reports no handler.
				if (Screens.texts(row).contains(text)) return list.performItemClick(row, list.getFirstVisiblePosition() + i, 0) || true;
			}
			return false;
		});
	}

	/** Answers the camera intent that the click started with a photo written where it asked. */
	private static void takePhoto(Activity screen, Runnable click) throws IOException {
		click.run();
		// The click must have started the camera; the screen named its output file in
		// EXTRA_OUTPUT.
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Only the last path segment of the output Uri is kept, so the screen must have asked for
		// a file in the public Pictures directory.
		File shot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
		try (FileOutputStream out = new FileOutputStream(shot)) {
			// A 40 by 30 JPEG; the first test checks that the uploaded photo decodes 40 pixels
			// wide.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data because the photo already sits at the requested location.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
	}

	/** Picks Roads - Pothole on the category screen that the complaint form opens. */
	private static void chooseCategory(SubmitIssueActivity form) {
		form.onCategoryClick(null);
		SelectCategoryActivity categories = next(form, SelectCategoryActivity.class);
		clickRow(categories.findViewById(R.id.elvCategory), "Pothole");
		categories.onOptionsItemSelected(new RoboMenuItem(R.id.action_submit));
		// The picker ran as a separate launch, so its result code and intent are passed to the
		// form by hand, keyed by the picker class.
		shadowOf(form).receiveResult(new Intent(form, SelectCategoryActivity.class), shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
		// The form shows the parent category and the chosen subcategory joined with " - ".
		assertEquals("Roads - Pothole", ((TextView) form.findViewById(R.id.tvCategoryName)).getText().toString());
	}

	private static void fix(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// Stamped with the current time so the fix is fresh when the screen receives it.
		fix.setTime(System.currentTimeMillis());
		Screens.await(() -> true);
		// Delivered through the shadow LocationManager to listeners present at that moment, so
		// tests call this after the form has opened.
		shadowOf(locationManager()).simulateLocation(fix);
	}

	/**
	 * The device's geocoder, knowing the places a test gives it. Robolectric's own keeps its answers
	 * per Geocoder, and the screens make a new one for each lookup.
	 */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * Static because each lookup makes a new Geocoder; both methods ignore their arguments,
		 * including maxResults, and return this whole list.
		 */
		static final List<Address> known = new ArrayList<>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return known;
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			return known;
		}
	}

	private static long rows(Class<?> table) {
		try {
			// Counts the rows of the local table for the given model class.
			return UMApp.getInstance().getDbHelper().getAll(table).size();
		} catch (SQLException e) {
			// Rethrown unchecked so rows() can be used inside Screens.await lambdas.
			throw new AssertionError(e);
		}
	}

	private JsonObject last(String kind) {
		List<JsonObject> records = backend.store.records(kind);
		// Fails on an empty list, so tests read it only after a dialog has confirmed that
		// something was sent.
		return records.get(records.size() - 1);
	}

	@Test
	public void registerComplaintTileRaisesAComplaintWithPhotoCategoryAndPlace() throws IOException {
		HomeActivity home = tile("create_new_issue");
		SubmitIssueActivity form = next(home, SubmitIssueActivity.class);
		// The fix supplies the latitude, 22.9931, that the stored complaint must carry.
		fix(22.9931, 72.3821);
		chooseCategory(form);
		takePhoto(form, () -> form.onCameraClick(null));
		type(form, R.id.edAddress, "Station Road");
		type(form, R.id.edDescription, "Deep pothole near the bus stand");
		form.onSubmitIssueClick(null);

		Dialog done = dialog("Your Complaint No. is ");
		JsonObject issue = last("issues");
		// The dialog's text must hold the stored issue_number followed by a full stop.
		assertTrue(Screens.texts(done.getWindow().getDecorView()).toString().contains(issue.get("issue_number").getAsString() + "."));
		assertEquals("Pothole", issue.get("subcat_name").getAsString());
		assertEquals("Deep pothole near the bus stand", issue.get("description").getAsString());
		assertEquals(22.9931, issue.get("latitude").getAsDouble(), 1e-6);
		assertEquals(String.valueOf(user.id), issue.getAsJsonObject("user").get("_id").getAsString());
		// Downloads the stored photo back and checks it is the 40-pixel-wide image written by
		// takePhoto.
		byte[] photo = Screens.fetch(issue.getAsJsonObject("image_url").get("url").getAsString());
		assertEquals(40, BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
		ok(done);
		assertTrue(form.isFinishing());
	}

	@Test
	@Config(shadows = Places.class)
	public void complaintPlaceIsPickedOnTheMapBySearch() {
		// The only address the shadowed geocoder will return, for the search and for any reverse
		// lookup.
		Address place = new Address(Locale.ENGLISH);
		place.setAddressLine(0, "14 Lake View Road, Sanand");
		place.setLatitude(22.9871);
		place.setLongitude(72.3744);
		Places.known.add(place);
		SubmitIssueActivity form = next(tile("create_new_issue"), SubmitIssueActivity.class);
		fix(22.9931, 72.3821);
		chooseCategory(form);
		form.onSearchLocationClick(null);
		SearchLocationActivity picker = next(form, SearchLocationActivity.class);
		Toolbar bar = picker.findViewById(R.id.toolbar);
		// The search item only appears once the toolbar menu is inflated after launch.
		Screens.await(() -> bar.getMenu().findItem(R.id.action_search) != null);
		((SearchView) bar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("Lake View Road", true);
		picker.onSubmitClick(null);
		// The picked point comes from the searched address (22.9871), not from the GPS fix
		// (22.9931).
		assertEquals(22.9871, ((LatLng) shadowOf(picker).getResultIntent().getParcelableExtra("extra.location")).latitude, 1e-6);
		shadowOf(form).receiveResult(new Intent(form, SearchLocationActivity.class), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("14 Lake View Road, Sanand", ((TextView) form.findViewById(R.id.tvAddress)).getText().toString());
		type(form, R.id.edDescription, "Streetlight out");
		form.onSubmitIssueClick(null);
		ok(dialog("Your Complaint No. is "));
		assertEquals("14 Lake View Road, Sanand", last("issues").get("address").getAsString());
		assertEquals(72.3744, last("issues").get("longitude").getAsDouble(), 1e-6);
	}

	@Test
	public void rwaMembershipFromTheOtherTabThenAComplaintAtTheRwaOffice() {
		HomeActivity home = home();
		// The office list reads RWA offices from the local database, so the test waits until they
		// have been stored.
		Screens.await(() -> rows(RWAOffice.class) > 0);
		home.onOtherTabClick(null);
		ShadowLooper.idleMainLooper();
		clickRow(home.findViewById(R.id.lvMenu), "RWA membership");
		ValidateRWAMemebershipActivity membership = next(home, ValidateRWAMemebershipActivity.class);
		membership.onSelectOfficeClick(null);
		SelectRWAOfficeActivity offices = next(membership, SelectRWAOfficeActivity.class);
		clickRow(offices.findViewById(R.id.lvOffice), "Sector 1 community hall");
		shadowOf(membership).receiveResult(new Intent(membership, SelectRWAOfficeActivity.class), shadowOf(offices).getResultCode(), shadowOf(offices).getResultIntent());
		type(membership, R.id.edRWACode, "RWA7");
		// A wrong code is tried first; the screen must reject it and stay open for a second try.
		membership.onActivateClick(null);
		ok(dialog("The RWA code does not match this office"));
		type(membership, R.id.edRWACode, "RWA1");
		membership.onActivateClick(null);
		ok(dialog("Your membership of the RWA at Sector 1 community hall is active"));
		assertTrue(membership.isFinishing());
		assertEquals(String.valueOf(user.id), last("rwa_memberships").get("user_id").getAsString());

		SubmitIssueActivity form = next(tile(home, "rwa"), SubmitIssueActivity.class);
		// The rwa tile fills the address from the office of the active membership.
		assertEquals("Sector 1 community hall", ((EditText) form.findViewById(R.id.edAddress)).getText().toString());
		chooseCategory(form);
		type(form, R.id.edDescription, "Overflowing bins at the gate");
		form.onSubmitIssueClick(null);
		ok(dialog("Your Complaint No. is "));
		assertEquals("r1", last("issues").get("rwa_office_id").getAsString());
		// No fix is given here, so latitude 23.0 must come from the office rather than the device.
		assertEquals(23.0, last("issues").get("latitude").getAsDouble(), 1e-6);

		// A normal complaint made later in the same session must not carry the RWA office id.
		SubmitIssueActivity other = next(tile(home, "create_new_issue"), SubmitIssueActivity.class);
		fix(22.99, 72.38);
		chooseCategory(other);
		type(other, R.id.edAddress, "Station Road");
		type(other, R.id.edDescription, "Pothole");
		other.onSubmitIssueClick(null);
		ok(dialog("Your Complaint No. is "));
		assertEquals("Pothole", last("issues").get("description").getAsString());
		assertFalse(last("issues").has("rwa_office_id"));
	}

	@Test
	public void encroachmentComplaintGoesToTheOfficerOfTheChosenJurisdiction() {
		HomeActivity home = home();
		// The jurisdiction list fills in after home opens, and the form's spinner is built from
		// it.
		Screens.await(() -> UMApp.getInstance().getPrefs().getJurisdictions() != null);
		SubmitIssueActivity form = next(tile(home, "special task force encroachment drive"), SubmitIssueActivity.class);
		fix(22.99, 72.38);
		chooseCategory(form);
		Spinner jurisdictions = form.findViewById(R.id.spinPropertyType);
		// Position 1 is chosen by its text; the test expects "Municipal land" there.
		assertEquals("Municipal land", jurisdictions.getItemAtPosition(1));
		jurisdictions.setSelection(1);
		ShadowLooper.idleMainLooper();
		form.onConsultOfficerClick(null);
		SelectStatutoryOfficersActivity officers = next(form, SelectStatutoryOfficersActivity.class);
		RecyclerView list = officers.findViewById(R.id.rvStatutoryOfficers);
		// Exactly two officers are expected for the chosen jurisdiction; the first row joins the
		// name with its duties in brackets.
		Screens.await(() -> list.getChildCount() == 2);
		assertEquals("Kiran Shah(Encroachment removal,Land records)", Screens.texts(list.getChildAt(0)).get(0));
		assertEquals("Meera Desai", Screens.texts(list.getChildAt(1)).get(0));
		// Ticks the second officer's checkbox; the form then shows only that name.
		list.getChildAt(1).findViewById(R.id.cbChecked).performClick();
		officers.onOptionsItemSelected(new RoboMenuItem(R.id.action_submit));
		shadowOf(form).receiveResult(new Intent(form, SelectStatutoryOfficersActivity.class), shadowOf(officers).getResultCode(), shadowOf(officers).getResultIntent());
		assertEquals("Meera Desai", ((TextView) form.findViewById(R.id.tvConsultOfficer)).getText().toString());
		type(form, R.id.edDescription, "Stalls on the footpath");
		form.onSubmitIssueClick(null);
		ok(dialog("Your Complaint No. is "));
		assertEquals("Municipal land", last("issues").get("statutary_authority").getAsString());
		// The backend record is expected to hold this assignee value and the jurisdiction name.
		assertEquals("town_planning_officer", last("issues").get("assigned_user_id").getAsString());
	}

	@Test
	public void complaintMadeOfflineIsADraftThatTheDraftsTileSubmits() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) UMApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that connectivity can be restored later in the test.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		HomeActivity home = home();
		// With no active network the tile warns the citizen but still opens the form.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		tile(home, "create_new_issue");
		ok(dialog("No Internet or 3G Network"));
		SubmitIssueActivity form = next(home, SubmitIssueActivity.class);
		fix(23.0012, 72.3702);
		chooseCategory(form);
		type(form, R.id.edAddress, "Market Lane");
		type(form, R.id.edDescription, "Broken road after rain");
		form.onSubmitIssueClick(null);
		ok(dialog(form.getString(R.string.saved_as_draft_msg)));
		// The complaint went to the local drafts table and not to the backend.
		assertEquals(1, UMApp.getInstance().getDbHelper().getAll(DraftIssue.class).size());

		shadowOf(connectivity).setActiveNetworkInfo(online);
		DraftIssueListActivity drafts = next(tile("draft_issues"), DraftIssueListActivity.class);
		// Syncing first asks for confirmation, then submits each draft.
		drafts.onSyncReports(null);
		ok(dialog(drafts.getString(R.string.msg_sync_this_report)));
		Screens.await(() -> !backend.store.records("issues").isEmpty() && "Broken road after rain".equals(last("issues").get("description").getAsString()));
		// Advances the main looper a second so the summary dialog, shown after the upload, can
		// appear.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		dialog("1 complaints submitted, 0 failed.");
		// A draft that was submitted is deleted from the local table.
		assertEquals(0, UMApp.getInstance().getDbHelper().getAll(DraftIssue.class).size());
		assertEquals(23.0012, last("issues").get("latitude").getAsDouble(), 1e-6);
	}

	@Test
	public void complaintOfAnEndedSessionIsRefusedAndTheCitizenSignsInAgain() {
		// The backend now holds a token that differs from the one the app signed in with.
		user.token = "ended";
		Intent intent = new Intent(UMApp.getInstance(), SubmitIssueActivity.class);
		// Launched directly with the extras the complaint tile passes, rather than through home.
		intent.putExtra("channel_ids", "1");
		intent.putExtra("extra.menu.name", "create_new_issue");
		SubmitIssueActivity form = Screens.launch(SubmitIssueActivity.class, intent);
		fix(22.99, 72.38);
		chooseCategory(form);
		type(form, R.id.edAddress, "Station Road");
		type(form, R.id.edDescription, "Pothole");
		// Counted before submitting so the test can show the refused complaint stored nothing.
		int before = backend.store.records("issues").size();
		form.onSubmitIssueClick(null);
		ok(dialog("Please sign in again"));
		assertEquals(StartActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		// Refusal signs the citizen out as well as sending them to the start screen.
		assertFalse(UMApp.getInstance().getPrefs().isLoggedIn());
		assertEquals(before, backend.store.records("issues").size());
	}

	@Test
	public void feedbackTileSendsFeedbackToTheChosenDepartment() {
		WriteFeedbackActivity feedback = next(tile("feedback"), WriteFeedbackActivity.class);
		feedback.onDepartmentClick(null);
		SelectDepartmentActivity departments = next(feedback, SelectDepartmentActivity.class);
		// Sanitation is a sub-department; the thank-you message names its parent, the Health
		// department.
		clickRow(departments.findViewById(R.id.elvDepartment), "Sanitation");
		departments.onOptionsItemSelected(new RoboMenuItem(R.id.action_submit));
		shadowOf(feedback).receiveResult(new Intent(feedback, SelectDepartmentActivity.class), shadowOf(departments).getResultCode(), shadowOf(departments).getResultIntent());
		type(feedback, R.id.edComment, "Drains near the school are clogged");
		feedback.onSubmitClick(null);
		ok(dialog("Thank you. Your feedback was sent to the Health department"));
		assertTrue(feedback.isFinishing());
		JsonObject sent = last("feedbacks");
		assertEquals("sd1", sent.get("sub_department_id").getAsString());
		// The feedback carries the mobile number the user was created with in signIn.
		assertEquals(user.mobile, sent.get("mobile_phone").getAsString());
		assertEquals("Drains near the school are clogged", sent.get("content").getAsString());
	}

	@Test
	public void drainageTileSendsTheRequestWithItsPhoto() throws IOException {
		DrainageFormActivity form = next(tile("drainage"), DrainageFormActivity.class);
		takePhoto(form, () -> form.onCameraClick(null));
		type(form, R.id.edName, "Asha Patel");
		type(form, R.id.edFatherHusbandName, "Ramesh Patel");
		type(form, R.id.edAddress, "12 Lake View");
		type(form, R.id.edMobileNumber, "9898012345");
		type(form, R.id.edSidePlan, "Plot 12");
		form.onSubmitClick(null);
		ok(dialog("is registered"));
		assertTrue(form.isFinishing());
		JsonObject request = last("drainage_requests");
		// Drainage requests are sent as form fields, so keys keep their bracketed names.
		assertEquals("Ramesh Patel", request.get("drainage_request[middle_name]").getAsString());
		assertEquals("9898012345", request.get("drainage_request[mobile_number]").getAsString());
		// photo_size is what the backend recorded for the uploaded photo; any positive size
		// passes.
		assertTrue(request.get("photo_size").getAsInt() > 0);
	}

	@Test
	public void sosTileSetsUpContactsThenSendsTheAlert() {
		HandleSosActivity contacts = next(tile("sos"), HandleSosActivity.class);
		type(contacts, R.id.edContact1, "9812345678");
		contacts.onSaveClick(null);
		HelpActivity help = next(contacts, HelpActivity.class);
		// The message is prefilled with the signed-in citizen's name from signIn.
		assertTrue(((EditText) help.findViewById(R.id.edMessage)).getText().toString().contains("Asha Patel needs help"));
		help.onSendClick(null);
		ok(dialog(help.getString(R.string.msg_sos_sent)));
		assertTrue(help.isFinishing());
		// The contact saved on the setup screen is sent with the alert.
		assertEquals("9812345678", last("sos").get("sos_data[contact_no1]").getAsString());
	}

	@Test
	public void feedbackCompetitionTileSendsAFilmEntry() {
		FeedbackCompetationActivity entry = next(tile("feedback_competition"), FeedbackCompetationActivity.class);
		type(entry, R.id.edName, "Asha Patel");
		type(entry, R.id.edMobileNumber, "9812345678");
		type(entry, R.id.edFilmUrl, "https://video.example/clean-city");
		entry.onSubmitClick(null);
		ok(dialog(entry.getString(R.string.msg_entry_sent)));
		// Participations are also sent as bracketed form fields.
		assertEquals("https://video.example/clean-city", last("participations").get("participate[short_film_url]").getAsString());
	}

	@Test
	public void airPollutionFeedbackGoesWithPhotoAndSatisfaction() throws IOException {
		Intent intent = new Intent(UMApp.getInstance(), AirPollutionFeedbackActivity.class);
		// The screen is launched directly with a title extra, not from a home tile.
		intent.putExtra("title", "Give your feedback");
		AirPollutionFeedbackActivity form = Screens.launch(AirPollutionFeedbackActivity.class, intent);
		type(form, R.id.edName, "Asha Patel");
		type(form, R.id.edPhoneNumber, "9812345678");
		type(form, R.id.edArea, "Sector 4");
		takePhoto(form, () -> form.onCameraClick(null));
		type(form, R.id.edComment, "Smoke from the brick kiln");
		// The satisfaction level is chosen by passing the view tagged with its name.
		form.onChangeSatisfactionLevel(form.getWindow().getDecorView().findViewWithTag("Dissatisfied"));
		form.onSubmitClick(null);
		ok(dialog("Thank you, Asha Patel"));
		JsonObject sent = last("feedbacks");
		// The tag of the chosen view is sent as the feedback type.
		assertEquals("Dissatisfied", sent.get("feedback[feedback_type]").getAsString());
		assertTrue(sent.get("photo_size").getAsInt() > 0);
	}
}
