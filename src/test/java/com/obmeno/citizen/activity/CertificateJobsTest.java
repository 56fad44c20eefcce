/*
 * End-to-end Robolectric tests for the certificate jobs. Each test starts from a citizen signed in
 * against the stub backend, drives the screens through their own views and click handlers, and
 * checks both what the screens show and the records the backend store keeps. The helpers chain
 * together: tile and child tap the home grid and a child menu and launch whatever activity was
 * started, found by next; type, pickDate, choose and photo fill a form; track opens a details
 * screen; shown and dialogMessage wait for results that arrive from background work. A submission
 * is first tried inside Screens.offline to check the form survives the failure, then sent for
 * real. Results are read back as the newest record of a store collection, so each check assumes
 * its own submission was the last one stored.
 */
package com.obmeno.citizen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obmeno.citizen.Screens;
import com.obmeno.sanand.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class CertificateJobsTest {

	/**
	 * A fresh stub backend for each test; the assertions read its in-memory store directly.
	 */
	private StubBackend backend;
	/**
	 * Every navigation through tile and child begins on this screen, so it must stay the screen
	 * the taps go to.
	 */
	private HomeActivity home;

	/** A signed-in citizen on the home screen. */
	@Before
	public void signInAndGoHome() {
		// The backend exists before the user is added and before any screen opens.
		backend = StubBackend.start();
		String email = "citizen" + backend.store.users.size() + "@city.in";
		// The arguments are evaluated before addUser runs, so the count is still the old one: with
		// 3 users the mobile is 9800000103. The account is marked verified before the sign-in
		// screen sees it.
		backend.store.addUser(email, "secret1", "9800000" + (100 + backend.store.users.size())).verified = true;
		SignInActivity signIn = Screens.launch(SignInActivity.class, null);
		type(signIn, R.id.edEmail, email);
		type(signIn, R.id.edPassword, "secret1");
		signIn.onSignInClick(null);
		// Finishing the sign-in screen is the sign that the sign-in request came back.
		Screens.await(signIn::isFinishing);
		// Home is launched with an intent built here rather than one taken from what sign-in
		// started.
		home = Screens.launch(HomeActivity.class, new Intent(signIn, HomeActivity.class));
	}

	/** Waits for the screen to start the given activity, passing over the others it started. */
	private static Intent next(Activity from, Class<?> screen) {
		ShadowActivity shadow = shadowOf(from);
		// A one-element array lets the waiting lambda hand its result out.
		Intent[] found = new Intent[1];
		Screens.await(() -> {
			// Each poll removes an intent from the shadow's queue, so intents for other screens
			// are dropped for good and later calls cannot see them. The loop stops at the first
			// match and leaves any later intents queued.
			for (Intent intent; found[0] == null && (intent = shadow.getNextStartedActivity()) != null; ) {
				// Implicit intents, which have no component, are skipped.
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) found[0] = intent;
			}
			// False until a match shows up; await keeps polling while the screen goes on starting
			// activities.
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * setText replaces the whole text in one step without key events; text watchers are still
	 * notified.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Taps the home tile with this title and opens the screen it starts. */
	private <T extends Activity> T tile(String title, Class<T> screen) {
		GridView grid = home.findViewById(R.id.gvHomeMenu);
		// Minus one means the title has not been found yet.
		int[] at = {-1};
		Screens.await(() -> {
			for (int i = 0; i < grid.getCount() && at[0] < 0; i++) {
				// A fresh row view is built for each position and its texts are searched. The grid
				// fills only once the menu has loaded, so the search repeats until it does.
				if (Screens.texts(grid.getAdapter().getView(i, null, grid)).contains(title)) at[0] = i;
			}
			return at[0] >= 0;
		});
		// No view is passed; the grid's item listener acts on position at[0].
		grid.performItemClick(null, at[0], 0);
		// The started intent is taken from home, so the tile must start its screen from that
		// activity.
		return Screens.launch(screen, next(home, screen));
	}

	/** Taps the entry of a tile's child menu with this title and opens the screen it starts. */
	private <T extends Activity> T child(String tile, String title, Class<T> screen) {
		ChildMenuListActivity menu = tile(tile, ChildMenuListActivity.class);
		ExpandableListView list = menu.findViewById(R.id.elvChildMenu);
		// Every entry whose row shows the title is clicked, not only the first.
		for (int i = 0; i < list.getCount(); i++) {
			if (Screens.texts(list.getAdapter().getView(i, null, list)).contains(title)) list.performItemClick(null, i, i);
		}
		return Screens.launch(screen, next(menu, screen));
	}

	/** Picks this date in the date picker the screen just opened, as a user can: only a day it offers. */
	private static void pickDate(int year, int month, int day) {
		// The cast assumes the most recent dialog is the picker the screen opened.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here, so (1990, 2, 5) is the start of 5 March 1990, local time.
		long dayStart = new GregorianCalendar(year, month, day).getTimeInMillis();
		// The day counts as offered if part of it falls on or after the minimum and it starts no
		// later than the maximum. A minimum at 10:00 on that same day still passes, because it is
		// earlier than the next midnight.
		assertTrue("the picker offers this day", picker.getDatePicker().getMinDate() < dayStart + TimeUnit.DAYS.toMillis(1)
				&& dayStart <= picker.getDatePicker().getMaxDate());
		picker.updateDate(year, month, day);
		// The positive button hands the date to the screen's listener.
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Runs work the screen posted, so the field shows the date before the caller reads it.
		ShadowLooper.idleMainLooper();
	}

	/** Takes a photo with the camera button: the camera app writes the picture where the screen asked. */
	private static void photo(Activity screen, int cameraButton) throws Exception {
		Screens.deviceStorage();
		// Granted on the application shadow before the tap, so every permission check the screen
		// makes succeeds.
		shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		screen.findViewById(cameraButton).performClick();
		// The camera request is the next activity started for a result; its EXTRA_OUTPUT extra
		// says where the screen expects the picture.
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // content://<provider>/external_files/<path>
		// The provider prefix is cut from the URI path and the rest is resolved under external
		// storage, so /external_files/Pictures/a.jpg becomes Pictures/a.jpg in that directory. The
		// picture is 40 by 30 pixels; the birth test checks that width on the uploaded copy.
		try (OutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory().toPath().resolve(target.getPath().substring("/external_files/".length())).toFile())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// RESULT_OK with no data, the way a camera app answers when it was given an output URI.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		// Set only by the task queued below, so when it turns true every task queued before it has
		// run.
		boolean[] saved = {false};
		AsyncTask.execute(() -> saved[0] = true); // after the screen's own save, on the same serial executor
		Screens.await(() -> saved[0]);
	}

	/** Taps a form field and picks the answer at this position in the dialog it opens. */
	private static String choose(Activity screen, int field, int answers, int position) {
		// The tap opens a dialog whose RadioGroup holds the answers.
		screen.findViewById(field).performClick();
		((RadioGroup) ShadowDialog.getLatestDialog().findViewById(answers)).getChildAt(position).performClick();
		// The field is read back after the pick, so the caller sees what the screen wrote into it:
		// position 1 of the gender answers gives "Female".
		return ((TextView) screen.findViewById(field)).getText().toString();
	}

	/** Types a registration number on the track screen and opens the details screen it starts. */
	private static <T extends Activity> T track(GetRegistrationNumberActivity track, String number, Class<T> screen) {
		type(track, R.id.edRegNumber, number);
		// The handler ignores the view it is given, so null is passed.
		track.onSubmitClick(null);
		return Screens.launch(screen, next(track, screen));
	}

	/** Waits until the screen shows this text, then gives all it shows. */
	private static List<String> shown(Activity screen, String text) {
		// Details load in the background, so the texts are read only once the awaited text is
		// there.
		Screens.await(() -> Screens.texts(screen.getWindow().getDecorView()).contains(text));
		return Screens.texts(screen.getWindow().getDecorView());
	}

	/** The message of the dialog the screen shows once its task came back. */
	private static String dialogMessage() {
		// The instanceof check on the support AlertDialog lets a progress dialog, which is a
		// different class, go by while the request runs.
		Screens.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		// The first text in the dialog's view is taken as the message, which holds only while the
		// dialog shows no title above it.
		return Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0);
	}

	/** Sent while the network is down, the form says so and stays filled in. */
	private static void sentOffline(Activity form, Runnable send) {
		Screens.offline(() -> {
			send.run();
			// The failure must be reported while the network is still down.
			assertEquals(form.getString(R.string.error_unknown), dialogMessage());
		});
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse(form.isFinishing());
	}

	private JsonObject lastCertificate() {
		List<JsonObject> certificates = backend.store.records("certificates");
		// Throws on an empty collection, so callers use it only after a submission.
		return certificates.get(certificates.size() - 1);
	}

	@Test
	public void birthAndDeathTilesFillTheirFormsFromThePickers() {
		BirthDetailsActivity birth = tile("Birth certificate", BirthDetailsActivity.class);
		birth.onShowDatePickerDialog(null);
		// Month 2 is March, shown as "Mar 05, 1990".
		pickDate(1990, 2, 5);
		assertTrue(Screens.texts(birth.getWindow().getDecorView()).contains("Mar 05, 1990"));
		DeathDetailsActivity death = tile("Death certificate", DeathDetailsActivity.class);
		death.onShowDatePickerDialog(null);
		pickDate(2021, 10, 3);
		assertTrue(Screens.texts(death.getWindow().getDecorView()).contains("Nov 03, 2021"));
		BirthRegistrationActivity birthForm = tile("Birth registration", BirthRegistrationActivity.class);
		// Position 1 of the gender answers is Female, and position 1 of the place answers is
		// Village.
		assertEquals("Female", choose(birthForm, R.id.tv_gender, R.id.radios_gender, 1));
		assertEquals("Village", choose(birthForm, R.id.tv_city_village, R.id.radios, 1));
		birthForm.findViewById(R.id.tv_date_of_birth).performClick();
		pickDate(2019, 6, 1);
		assertEquals("Jul 01, 2019", ((TextView) birthForm.findViewById(R.id.tv_date_of_birth)).getText().toString());
		assertEquals(View.VISIBLE, openBirthPlace(birthForm));
		DeathRegistrationActivity deathForm = tile("Death registration", DeathRegistrationActivity.class);
		assertEquals("Male", choose(deathForm, R.id.tv_gender, R.id.radios_gender, 0));
		assertEquals("City", choose(deathForm, R.id.tv_information_city_village, R.id.radios, 0));
		deathForm.findViewById(R.id.tv_date_of_birth).performClick();
		pickDate(2024, 2, 10);
		assertEquals("Mar 10, 2024", ((TextView) deathForm.findViewById(R.id.tv_date_of_birth)).getText().toString());
		assertEquals(View.VISIBLE, openBirthPlace(deathForm));
	}

	/** Presses the birth place section's arrow once and gives the section's visibility. */
	private static int openBirthPlace(Activity form) {
		// Only a down event is sent, with no up; the test expects that alone to open the section.
		form.findViewById(R.id.iv_expand_birth_place).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		return form.findViewById(R.id.linear_birth_place).getVisibility();
	}

	@Test
	public void birthCertificateApplicationIsKeptAndCanBeTracked() throws Exception {
		BirthRegistrationApplyActivity apply = child("Birth Certificate", "Apply for a birth certificate", BirthRegistrationApplyActivity.class);
		apply.onDatePickerClick(null);
		// Month 0 is January, so the details screen later shows 15-Jan-2020.
		pickDate(2020, 0, 15);
		((RadioGroup) apply.findViewById(R.id.rgGender)).getChildAt(1).performClick();
		type(apply, R.id.etChildName, "Diya Shah");
		type(apply, R.id.etChildNameHindi, "दिया शाह");
		type(apply, R.id.etFatherName, "Karan Shah");
		type(apply, R.id.etMotherName, "Meera Shah");
		type(apply, R.id.etHospitalName, "Civil Hospital Sanand");
		type(apply, R.id.etAddress, "3 Lake Road, Sanand");
		photo(apply, R.id.tvAttachmentCameraClick);
		photo(apply, R.id.tvDischargeCameraClick);
		// The offline try comes first; the next line sends the same form again once the network is
		// back.
		sentOffline(apply, () -> apply.onSubmitClick(null));
		apply.onSubmitClick(null);

		String message = dialogMessage();
		JsonObject record = lastCertificate();
		// The number the store gave is the one the success message must quote and the one tracked
		// below.
		String number = record.get("registration_number").getAsString();
		assertEquals("Your application is received. Registration number: " + number, message);
		assertEquals("Female", record.get("gender").getAsString());
		byte[] photo = Screens.fetch(record.getAsJsonObject("hospital_acknowledgment").get("url").getAsString());
		// The uploaded picture is fetched and decoded, and its width of 40 matches the bitmap
		// photo() wrote.
		assertEquals(40, BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());

		DisplayBirthDetailActivity shown = track(child("Birth Certificate", "Track an application", GetRegistrationNumberActivity.class),
				number, DisplayBirthDetailActivity.class);
		List<String> texts = shown(shown, "Diya Shah");
		assertTrue(texts.toString(), texts.contains("Application received") && texts.contains("15-Jan-2020") && texts.contains("दिया शाह"));
		assertTrue(texts.contains("Female"));
		// An application that is only received offers no certificate to download.
		assertEquals(View.GONE, shown.findViewById(R.id.downloadCertificate).getVisibility());
	}

	@Test
	public void unknownRegistrationNumberOrNoNetworkIsReportedWhenTracking() {
		String[] tiles = {"Birth Certificate", "Death Certificate", "Marriage Certificates"};
		Class<?>[] screens = {DisplayBirthDetailActivity.class, DisplayDeathDetailActivity.class, DisplayMarriageDetailActivity.class};
		// Each certificate type has its own details screen; screens[i] is paired with tiles[i].
		for (int i = 0; i < tiles.length; i++) {
			String tile = tiles[i];
			Class<? extends Activity> screen = screens[i].asSubclass(Activity.class);
			Screens.offline(() -> {
				Activity shown = track(child(tile, "Track an application", GetRegistrationNumberActivity.class), "X9999", screen);
				// Offline, each details screen reports the generic error for the same unknown
				// number.
				assertEquals(shown.getString(R.string.error_unknown), dialogMessage());
			});
			// Dismissed so the next tile's dialog is the latest one.
			ShadowDialog.getLatestDialog().dismiss();
		}
		track(child("Birth Certificate", "Track an application", GetRegistrationNumberActivity.class), "B9999", DisplayBirthDetailActivity.class);
		// Online, an unknown number is reported by number instead.
		assertEquals("No application with registration number B9999", dialogMessage());
	}

	@Test
	public void deathCertificateApplicationIsKept() throws Exception {
		DeathCertificateApply apply = child("Death Certificate", "Apply for a death certificate", DeathCertificateApply.class);
		apply.onDatePickerClick(null);
		// Month 1 is February.
		pickDate(2024, 1, 10);
		((RadioGroup) apply.findViewById(R.id.rgGender)).getChildAt(0).performClick();
		type(apply, R.id.etDeceasedName, "Ramesh Joshi");
		type(apply, R.id.etDeceasedFatherName, "Hari Joshi");
		type(apply, R.id.etDeathPlace, "Sanand General Hospital");
		type(apply, R.id.etPlaceofCreamation, "Sanand crematorium");
		type(apply, R.id.etHomeAddress, "9 Market Road, Sanand");
		photo(apply, R.id.tvAttachmentCameraClick);
		photo(apply, R.id.tvDischargeCameraClick);
		sentOffline(apply, () -> apply.onSubmitClick(null));
		apply.onSubmitClick(null);

		String message = dialogMessage();
		JsonObject record = lastCertificate();
		assertEquals("Your application is received. Registration number: " + record.get("registration_number").getAsString(), message);
		// The four fields are joined into one string so a single assertion shows every mismatch;
		// the stored certificate type for this application is "2".
		assertEquals("Ramesh Joshi|Sanand General Hospital|Sanand crematorium|2", record.get("name").getAsString() + "|" + record.get("place").getAsString()
				+ "|" + record.get("cremation_place").getAsString() + "|" + record.get("certificate_type").getAsString());
		assertTrue(record.getAsJsonObject("aadhar_card").has("url") && record.getAsJsonObject("hospital_acknowledgment").has("url"));
	}

	@Test
	public void issuedDeathCertificateIsShownDownloadedAndCommentedOn() {
		// No test here submits D1001, so the stub store must already hold it as an issued
		// certificate.
		DisplayDeathDetailActivity shown = track(child("Death Certificate", "Track an application", GetRegistrationNumberActivity.class),
				"D1001", DisplayDeathDetailActivity.class);
		List<String> texts = shown(shown, "Kantilal Desai");
		assertTrue(texts.toString(), texts.contains("03-Nov-2021") && texts.contains("Sanand crematorium") && texts.contains("Certificate issued"));
		shown.findViewById(R.id.downloadCertificate).performClick();
		// Download starts an activity whose data is the certificate's file URL.
		assertEquals("https://files.example/certificates/D1001.pdf", shadowOf(shown).getNextStartedActivity().getDataString());

		shown.findViewById(R.id.tvSendFeedback).performClick();
		CertificateFeedbackActivity feedback = Screens.launch(CertificateFeedbackActivity.class, next(shown, CertificateFeedbackActivity.class));
		type(feedback, R.id.edComment, "Issued quickly and correctly");
		feedback.onSubmitFeedbackClick(null);
		assertEquals("Thank you for your feedback", dialogMessage());
		List<JsonObject> stored = backend.store.records("certificate_feedback");
		JsonObject comment = stored.get(stored.size() - 1);
		// The comment is stored with the certificate's id and type, both "2" for this one.
		assertEquals("2/2: Issued quickly and correctly", comment.get("certificate_id").getAsString() + "/" + comment.get("certificate_type").getAsString()
				+ ": " + comment.get("content").getAsString());
	}

	@Test
	public void marriageCertificateApplicationIsKeptAndCanBeTracked() throws Exception {
		MarriageCertificateOtherDetailsActivity other = child("Marriage Certificates", "Apply for a marriage certificate",
				MarriageCertificateOtherDetailsActivity.class);
		other.findViewById(R.id.etMarriageDate).performClick();
		// Month 4 is May, shown later as 20-May-2023.
		pickDate(2023, 4, 20);
		type(other, R.id.etmarriagePlace, "Town Hall");
		type(other, R.id.etDistrict, "Ahmedabad");
		other.findViewById(R.id.etSubmissionDate).performClick();
		// The visit day is ten days from the day the test runs; pickDate asserts the picker offers
		// it.
		Calendar visit = Calendar.getInstance();
		visit.add(Calendar.DAY_OF_MONTH, 10);
		pickDate(visit.get(Calendar.YEAR), visit.get(Calendar.MONTH), visit.get(Calendar.DAY_OF_MONTH));
		photo(other, R.id.tvAttachmentCameraClick);
		other.onSubmitClick(null);

		MarriageCertificateGroomDetailsActivity couple = Screens.launch(MarriageCertificateGroomDetailsActivity.class,
				next(other, MarriageCertificateGroomDetailsActivity.class));
		type(couple, R.id.etGroomeName, "Arjun Rao");
		couple.onDatePickerClick(null);
		pickDate(1993, 2, 15);
		// 30 is the number of whole years from 15 March 1993 to the marriage date picked above, 20
		// May 2023.
		assertEquals("30", ((EditText) couple.findViewById(R.id.etGroomeAge)).getText().toString());
		photo(couple, R.id.tvAttachmentCameraClick);
		type(couple, R.id.etBrideName, "Kavya Iyer");
		type(couple, R.id.etBrideAge, "27");
		// a picked image that is no longer on the device is refused, and the bride's photo stays to add
		couple.findViewById(R.id.tvAttchmnentGalleryClick1).performClick();
		Intent gallery = shadowOf(couple).getNextStartedActivityForResult().intent;
		// The file is never created, so the pick names a path that is not on the device.
		Uri gone = Uri.fromFile(new File(couple.getFilesDir(), "gone.jpg"));
		RoboCursor galleryRow = new RoboCursor();
		galleryRow.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		galleryRow.setResults(new Object[][] {{gone.getPath()}});
		// The cursor answers a MediaStore DATA query for this URI with the missing file's path.
		shadowOf(couple.getContentResolver()).setCursor(gone, galleryRow);
		shadowOf(couple).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(gone));
		assertEquals(couple.getString(R.string.error_unknown), dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();
		// The camera and gallery row stays visible, so the bride's photo can still be added.
		assertEquals(View.VISIBLE, couple.findViewById(R.id.llCameraGallery1).getVisibility());
		photo(couple, R.id.tvAttachmentCameraClick1);
		((CheckBox) couple.findViewById(R.id.declarationCheckbox)).setChecked(true);
		// Offline first, then the same form is sent again on the next line.
		sentOffline(couple, () -> couple.onNextClick(null));
		couple.onNextClick(null);

		String message = dialogMessage();
		String number = lastCertificate().get("registration_number").getAsString();
		assertEquals("Your application is received. Registration number: " + number, message);

		DisplayMarriageDetailActivity shown = track(child("Marriage Certificates", "Track an application", GetRegistrationNumberActivity.class),
				number, DisplayMarriageDetailActivity.class);
		assertTrue(shown(shown, "Arjun Rao").containsAll(Arrays.asList("30", "15-Mar-1993")));
		// Each next click moves the details one page on: groom, then bride, then the other
		// details.
		shown.onNextClick(null);
		assertTrue(Screens.texts(shown.getWindow().getDecorView()).containsAll(Arrays.asList("Kavya Iyer", "27")));
		shown.onNextClick(null);
		List<String> texts = Screens.texts(shown.getWindow().getDecorView());
		// Formats the visit day as day, short month and year in the US locale, the same form as
		// 20-May-2023.
		String visitDay = String.format(Locale.US, "%1$td-%1$tb-%1$tY", visit);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("20-May-2023", "Town Hall", "Ahmedabad", visitDay)));
		assertEquals(View.VISIBLE, shown.findViewById(R.id.proof).getVisibility());
	}

	@Test
	public void tooShortFeedbackIsNotSent() {
		int before = backend.store.records("certificate_feedback").size();
		// The certificate extras are given directly, so no tracked certificate is needed to open
		// the screen.
		Intent intent = new Intent(home, CertificateFeedbackActivity.class).putExtra("certificate_type", "1").putExtra("certificate_id", "1");
		CertificateFeedbackActivity feedback = Screens.launch(CertificateFeedbackActivity.class, intent);
		// The surrounding spaces are kept in the text; the screen must still refuse it as too
		// short.
		type(feedback, R.id.edComment, " good ");
		feedback.onSubmitFeedbackClick(null);
		assertEquals(feedback.getString(R.string.alert_content_too_short), dialogMessage());
		// Nothing was stored: the count is the same as before the submit.
		assertEquals(before, backend.store.records("certificate_feedback").size());
	}
}
