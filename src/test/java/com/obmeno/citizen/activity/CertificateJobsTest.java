package com.obmeno.citizen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.obmeno.citizen.Screens;
import com.obmeno.sanand.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class CertificateJobsTest {

	private static final Path STORAGE = Paths.get("target", "external-storage").toAbsolutePath();
	private StubBackend backend;
	private HomeActivity home;

	/** A signed-in citizen on the home screen. */
	@Before
	public void signInAndGoHome() {
		backend = StubBackend.start();
		String email = "citizen" + backend.store.users.size() + "@city.in";
		backend.store.addUser(email, "secret1", "9800000" + (100 + backend.store.users.size())).verified = true;
		SignInActivity signIn = Screens.launch(SignInActivity.class, null);
		type(signIn, R.id.edEmail, email);
		type(signIn, R.id.edPassword, "secret1");
		signIn.onSignInClick(null);
		Screens.await(signIn::isFinishing);
		home = Screens.launch(HomeActivity.class, new Intent(signIn, HomeActivity.class));
	}

	/** Waits for the screen to start the given activity, passing over the others it started. */
	private static Intent next(Activity from, Class<?> screen) {
		ShadowActivity shadow = shadowOf(from);
		Intent[] found = new Intent[1];
		Screens.await(() -> {
			for (Intent intent; found[0] == null && (intent = shadow.getNextStartedActivity()) != null; ) {
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) found[0] = intent;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Taps the home tile with this title and opens the screen it starts. */
	private <T extends Activity> T tile(String title, Class<T> screen) {
		GridView grid = home.findViewById(R.id.gvHomeMenu);
		int[] at = {-1};
		Screens.await(() -> {
			for (int i = 0; i < grid.getCount() && at[0] < 0; i++) {
				if (Screens.texts(grid.getAdapter().getView(i, null, grid)).contains(title)) at[0] = i;
			}
			return at[0] >= 0;
		});
		grid.performItemClick(null, at[0], 0);
		return Screens.launch(screen, next(home, screen));
	}

	/** Taps the entry of a tile's child menu with this title and opens the screen it starts. */
	private <T extends Activity> T child(String tile, String title, Class<T> screen) {
		ChildMenuListActivity menu = tile(tile, ChildMenuListActivity.class);
		ExpandableListView list = menu.findViewById(R.id.elvChildMenu);
		for (int i = 0; i < list.getCount(); i++) {
			if (Screens.texts(list.getAdapter().getView(i, null, list)).contains(title)) list.performItemClick(null, i, i);
		}
		return Screens.launch(screen, next(menu, screen));
	}

	/** Picks this date in the date picker the screen just opened. */
	private static void pickDate(int year, int month, int day) {
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Takes a photo with the camera button: the camera app writes the picture where the screen asked. */
	private static void photo(Activity screen, int cameraButton) throws Exception {
		// the device's pictures folder lies on its external storage, where the app's FileProvider looks
		ShadowEnvironment.setExternalStorageDirectory(STORAGE);
		ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE);
		shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		screen.findViewById(cameraButton).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // content://<provider>/external_files/<path>
		try (OutputStream out = new FileOutputStream(STORAGE.resolve(target.getPath().substring("/external_files/".length())).toFile())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		boolean[] saved = {false};
		AsyncTask.execute(() -> saved[0] = true); // after the screen's own save, on the same serial executor
		Screens.await(() -> saved[0]);
	}

	/** The message of the dialog the screen shows once its task came back. */
	private static String dialogMessage() {
		Screens.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		return Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0);
	}

	private JsonObject lastCertificate() {
		List<JsonObject> certificates = backend.store.records("certificates");
		return certificates.get(certificates.size() - 1);
	}

	@Test
	public void birthDetailsTileShowsThePickedBirthDate() {
		BirthDetailsActivity details = tile("Birth certificate", BirthDetailsActivity.class);
		details.onShowDatePickerDialog(null);
		pickDate(1990, 2, 5);
		assertTrue(Screens.texts(details.getWindow().getDecorView()).contains("Mar 05, 1990"));
	}

	@Test
	public void birthCertificateApplicationIsKeptAndCanBeTracked() throws Exception {
		BirthRegistrationApplyActivity apply = child("Birth Certificate", "Apply for a birth certificate", BirthRegistrationApplyActivity.class);
		apply.onDatePickerClick(null);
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
		apply.onSubmitClick(null);

		String message = dialogMessage();
		JsonObject record = lastCertificate();
		String number = record.get("registration_number").getAsString();
		assertEquals("Your application is received. Registration number: " + number, message);
		assertEquals("Female", record.get("gender").getAsString());
		assertTrue(record.getAsJsonObject("hospital_acknowledgment").has("url"));

		GetRegistrationNumberActivity track = child("Birth Certificate", "Track an application", GetRegistrationNumberActivity.class);
		type(track, R.id.edRegNumber, number);
		track.onSubmitClick(null);
		DisplayBirthDetailActivity shown = Screens.launch(DisplayBirthDetailActivity.class, next(track, DisplayBirthDetailActivity.class));
		Screens.await(() -> Screens.texts(shown.getWindow().getDecorView()).contains("Diya Shah"));
		List<String> texts = Screens.texts(shown.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Application received") && texts.contains("15-Jan-2020") && texts.contains("दिया शाह"));
	}
}
