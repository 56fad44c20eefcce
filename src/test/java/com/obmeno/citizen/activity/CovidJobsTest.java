package com.obmeno.citizen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.obmeno.citizen.Screens;
import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.utils.AppPreferences;
import com.obmeno.citizen.utils.DbHelper;
import com.obmeno.sanand.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import backend.Store;
import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class CovidJobsTest {

	private StubBackend backend;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startBackend() {
		backend = StubBackend.start();
	}

	private static List<String> shown(Dialog dialog) {
		return dialog == null ? List.of() : Screens.texts(dialog.getWindow().getDecorView());
	}

	private static List<String> shown(Activity screen) {
		return Screens.texts(screen.getWindow().getDecorView());
	}

	/** A signed-in citizen on a device provisioned with the face service's keys, collection and bucket. */
	private Store.User signIn() {
		Store.User user = backend.store.addUser("ravi" + System.nanoTime() + "@city.in", "ravi123", "9876500000");
		user.firstName = "Ravi";
		user.lastName = "Kumar";
		AppPreferences prefs = UMApp.getInstance().getPrefs();
		prefs.setToken(user.token);
		prefs.setUserId(String.valueOf(user.id));
		prefs.setFirstName(user.firstName);
		prefs.setLastName(user.lastName);
		prefs.setLoggedIn(true);
		new DbHelper(app).getWritableDatabase().execSQL("insert into " + DbHelper.TABLE_NAME + " (access_key, secret_key, collection_id, token) values (?, ?, ?, ?)",
				new Object[] {"AKIDCITY", "city-secret", "quarantine-faces", "city-media"});
		return user;
	}

	/** Covid-19: the mobile verified by OTP, then "yes, a quarantine patient" with a selfie from the camera screen. */
	private Covid19Activity registerWithSelfie(Store.User user) {
		Covid19Activity covid = Screens.launch(Covid19Activity.class, new Intent(app, Covid19Activity.class));
		((EditText) covid.findViewById(R.id.edtMobile)).setText("9876505678");
		covid.findViewById(R.id.btn_submit).performClick();
		Screens.await(() -> shown(ShadowDialog.getLatestDialog()).contains("An OTP was sent to 9876505678"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		((EditText) covid.findViewById(R.id.edtOTP)).setText(user.code);
		covid.findViewById(R.id.btn_submit).performClick();
		Screens.await(() -> shown(covid).contains("Mobile No : 9876505678"));
		((RadioButton) covid.findViewById(R.id.radioYes)).setChecked(true);
		covid.selectSelfie(null);
		Intent camera = shadowOf(covid).getNextStartedActivityForResult().intent;
		CamActivity cam = Screens.launch(CamActivity.class, camera);
		cam.captureClick(null);
		assertTrue(cam.isFinishing());
		shadowOf(covid).receiveResult(camera, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
		covid.findViewById(R.id.btnQuarantineSubmit).performClick();
		Screens.await(covid::isFinishing);
		return covid;
	}

	@Test
	public void covidRegistrationWithASelfieKeepsTheIndexedFaceAsThePatientsId() {
		Store.User user = signIn();
		registerWithSelfie(user);
		List<JsonObject> registrations = backend.store.records("quarantine");
		JsonObject registration = registrations.get(registrations.size() - 1);
		assertEquals(String.valueOf(user.id), registration.get("user_id").getAsString());
		assertTrue(registration.get("face_photo_bytes").getAsInt() > 0);
		assertEquals(registration.get("face_id").getAsString(), UMApp.getInstance().getPrefs().getUserId());
		assertTrue(UMApp.getInstance().getPrefs().isQuarantined());
	}
}
