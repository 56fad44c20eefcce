package com.obmeno.citizen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obmeno.citizen.Screens;
import com.obmeno.citizen.UMApp;
import com.obmeno.sanand.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import backend.Store;
import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class IssueTrackJobsTest {

	private StubBackend backend;
	private Store.User user;

	/** A signed-in citizen, through the app's sign-in screen. */
	@Before
	public void signIn() {
		backend = StubBackend.start();
		shadowOf(UMApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		String email = "citizen" + backend.store.newCode(8) + "@city.in";
		user = backend.store.addUser(email, "secret12", "98" + backend.store.newCode(8));
		user.firstName = "Asha";
		user.lastName = "Patel";
		user.verified = true;
		SignInActivity signIn = Screens.launch(SignInActivity.class, new Intent());
		((EditText) signIn.findViewById(R.id.edEmail)).setText(email);
		((EditText) signIn.findViewById(R.id.edPassword)).setText("secret12");
		signIn.onSignInClick(null);
		Screens.await(signIn::isFinishing);
	}

	/** A complaint as the app raised it (see IssueTrackRoutes for the shape). */
	private JsonObject issue(Store.User owner, String title, int status, String statusName) {
		JsonObject issue = JsonParser.parseString("{\"issue_number\":\"SND" + backend.store.newCode(5) + "\",\"description\":\"Deep pothole\","
				+ "\"address\":\"Station Road\",\"landmark\":\"Near bus stand\",\"latitude\":22.99,\"longitude\":72.38,\"cat_id\":1,\"cat_name\":\"Roads\","
				+ "\"subcat_id\":101,\"subcat_name\":\"Pothole\",\"zone_name\":\"North Zone\",\"ward_name\":\"Ward 1\",\"image_url\":{}}").getAsJsonObject();
		issue.addProperty("_id", "i" + backend.store.newCode(8));
		issue.addProperty("title", title);
		issue.addProperty("status_code", status);
		issue.addProperty("status_name", statusName);
		issue.addProperty("created_at", System.currentTimeMillis() / 1000);
		JsonObject by = new JsonObject();
		by.addProperty("_id", String.valueOf(owner.id));
		by.addProperty("first_name", owner.firstName);
		by.addProperty("last_name", owner.lastName);
		issue.add("user", by);
		backend.store.records("issues").add(issue);
		return issue;
	}

	private static boolean shows(Activity screen, String text) {
		return Screens.texts(screen.getWindow().getDecorView()).contains(text);
	}

	private static AlertDialog awaitDialog() {
		Screens.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Screens.launch(screen, intent);
	}

	private static void clickRow(AdapterView<?> list, String text) {
		BooleanSupplier found = () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (Screens.texts(list.getChildAt(i)).contains(text)) return true;
			}
			return false;
		};
		Screens.await(found);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (Screens.texts(row).contains(text)) {
				list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
				return;
			}
		}
	}

	@Test
	public void myComplaintsTileListsTheCitizensComplaintsByStatus() {
		issue(user, "Pothole on Station Road", 1501, "Open");
		HomeActivity home = Screens.launch(HomeActivity.class, new Intent());
		Screens.await(() -> shows(home, "My complaints"));
		clickRow(home.findViewById(R.id.gvHomeMenu), "My complaints");
		IssueStatusListActivity list = next(home, IssueStatusListActivity.class);
		Screens.await(() -> shows(list, "Pothole"));
		assertTrue(shows(list, "Open"));
	}
}
