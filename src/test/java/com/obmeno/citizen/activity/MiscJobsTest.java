/*
 * Robolectric tests of home-menu tiles outside complaint tracking: the WhatsApp contact prompt,
 * elected members by ward and zone, a councillor's photo, and two forms from the health menu. Only
 * the backend is started before each test; no user is signed in. tile() opens the home grid and
 * clicks a tile, child() goes one level further through ChildMenuListActivity, and
 * electedMembersAt() enables location, answers the permission prompt, simulates a fix, and waits
 * for the started intent and four wards in the app's database. Results that a launched screen
 * sends back are handed to the screen that started it with receiveResult.
 */
package com.obmeno.citizen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListViewNew;
import com.obmeno.citizen.Screens;
import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.Ward;
import com.obmeno.sanand.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {

	/**
	 * A fresh backend for each test; two tests read the records it stores.
	 */
	private StubBackend backend;

	@Before
	public void startBackend() {
		backend = StubBackend.start();
	}

	/** The home screen with its menu loaded, the tile with the given title clicked. */
	private static HomeActivity tile(String title) {
		// The home screen is launched with a null intent.
		HomeActivity home = Screens.launch(HomeActivity.class, null);
		GridView grid = home.findViewById(R.id.gvHomeMenu);
		// More than 20 items means the menu has loaded.
		Screens.await(() -> grid.getCount() > 20);
		for (int i = 0; i < grid.getCount(); i++) {
			// Each item's view is built from the adapter, so tiles outside the visible area are
			// found too; every matching item is clicked, with position and id both set to i.
			View item = grid.getAdapter().getView(i, null, grid);
			if (Screens.texts(item).contains(title)) grid.performItemClick(item, i, i);
		}
		return home;
	}

	@Test
	public void whatsappNumberNotInContactsIsOfferedAsANewContact() {
		HomeActivity home = Screens.launch(HomeActivity.class, null);
		shadowOf(home.getContentResolver()).setCursor(new RoboCursor()); // no contact has the number
		home.openWhatsapp("9876512345");
		Intent contact = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, contact.getAction());
		// saved, the contact editor returns to the home screen and nothing else opens
		shadowOf(home).receiveResult(contact, Activity.RESULT_OK, null);
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/**
	 * The elected members of the ward at lat, lng, as the tile opens them once the user allowed
	 * location at its prompt and the device has a fix there.
	 */
	private static ViewElectedMembersActivity electedMembersAt(double lat, double lng) {
		Application app = RuntimeEnvironment.getApplication();
		// High-accuracy location mode and an enabled GPS provider come before the tile is clicked.
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
		LocationManager locations = app.getSystemService(LocationManager.class);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		HomeActivity home = tile("Elected members");
		shadowOf(home).getNextStartedActivity(); // the permission prompt
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Robolectric does not answer the permission request, so the result for the last requested
		// code is delivered by hand.
		home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode,
				new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// The fix is stamped with the current time.
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);
		// A one-element array lets the lambda keep the intent it finds.
		Intent[] next = new Intent[1];
		Screens.await(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null && wards() == 4);
		return Screens.launch(ViewElectedMembersActivity.class, next[0]);
	}

	/**
	 * Counts the Ward rows in the app's database; any exception counts as 0, so a waiting caller
	 * keeps polling.
	 */
	private static int wards() {
		try {
			return UMApp.getInstance().getDbHelper().getAll(Ward.class).size();
		} catch (Exception e) {
			return 0;
		}
	}

	private static ExpandableListView list(ViewElectedMembersActivity members) {
		// The list sits inside the pull-to-refresh wrapper and is taken out of it.
		return ((PullToRefreshExpandableListViewNew) members.findViewById(R.id.elvIssues)).getExpandableListview();
	}

	/** The names shown in the rows of every group. */
	private static List<String> rows(ExpandableListView list) {
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < groups.getGroupCount(); i++) {
			// Child views come from the adapter for every group, so rows of collapsed groups are
			// included; group headers are left out.
			for (int j = 0; j < groups.getChildrenCount(i); j++) texts.addAll(Screens.texts(groups.getChildView(i, j, false, null, list)));
		}
		return texts;
	}

	/** The screen that the entry at the given position of the tile's child menu opens. */
	private static <T extends Activity> T child(String tile, int position, Class<T> screen) {
		HomeActivity home = tile(tile);
		ChildMenuListActivity menu = Screens.launch(ChildMenuListActivity.class, shadowOf(home).getNextStartedActivity());
		((ExpandableListView) menu.findViewById(R.id.elvChildMenu)).performItemClick(null, position, position);
		return Screens.launch(screen, shadowOf(menu).getNextStartedActivity());
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static List<String> shown(Dialog dialog) {
		// A missing dialog gives an empty list, so a wait condition can run before any dialog
		// exists.
		return dialog == null ? List.of() : Screens.texts(dialog.getWindow().getDecorView());
	}

	private static List<String> shown(Activity screen) {
		return Screens.texts(screen.getWindow().getDecorView());
	}

	@Test
	public void zoneFilterNarrowsTheElectedMembersToTheChosenZone() {
		// At this fix the listed members include Farida Khan.
		ViewElectedMembersActivity members = electedMembersAt(22.985, 72.375);
		ExpandableListView list = list(members);
		Screens.await(() -> list.getExpandableListAdapter() != null && rows(list).contains("Farida Khan"));
		members.selectZone(null);
		Intent intent = shadowOf(members).getNextStartedActivity();
		ElectedFilterZoneActivity filter = Screens.launch(ElectedFilterZoneActivity.class, intent);
		ExpandableListView zones = filter.findViewById(R.id.elvZone);
		ExpandableListAdapter adapter = zones.getExpandableListAdapter();
		// Clicks the first child of group 2 and then the header of group 1 before applying.
		adapter.getChildView(2, 0, false, null, zones).performClick();
		adapter.getGroupView(1, true, null, zones).performClick();
		filter.onApplyFilterClick(null);
		assertTrue(filter.isFinishing());
		// The filter's result goes back to the members screen under the intent that started it.
		shadowOf(members).receiveResult(intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		Screens.await(() -> list.getExpandableListAdapter() != null && rows(list).contains("Harish Mehta"));
		// Only one zone group, "North Zone", remains, with its members and a "2 wards selected"
		// label.
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals("North Zone", list.getExpandableListAdapter().getGroup(0));
		assertTrue(rows(list).contains("Sunita Verma"));
		assertTrue(!rows(list).contains("Farida Khan"));
		assertTrue(shown(members).contains("2 wards selected"));
	}

	@Test
	public void councillorPhotoOpensFullSize() {
		ViewElectedMembersActivity members = electedMembersAt(22.985, 72.375);
		ExpandableListView list = list(members);
		Screens.await(() -> list.getExpandableListAdapter() != null && rows(list).contains("Farida Khan"));
		list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.ivContentImage).performClick();
		ShowPhotoActivity photo = Screens.launch(ShowPhotoActivity.class, shadowOf(members).getNextStartedActivity());
		ImageView image = photo.findViewById(R.id.ivIssuePhoto);
		// Picasso hands its results over in batches every 200 ms of the device's clock
		Screens.await(() -> {
			// Each poll moves the clock 200 ms, until the progress bar is gone.
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			return photo.findViewById(R.id.progressBar).getVisibility() == View.GONE;
		});
		// The full-size image is expected to be 48 px wide.
		assertEquals(48, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertTrue(shown(photo).contains(photo.getString(R.string.title_activity_show_photo)));
	}

	@Test
	public void emergencyHelpFromTheHealthMenuReachesTheHealthBackend() {
		// Position 0 of the "Health and environment" menu opens emergency help.
		EmergencyHelpActivity help = child("Health and environment", 0, EmergencyHelpActivity.class);
		assertTrue(shown(help).contains("Emergency help"));
		type(help, R.id.edName, "Meena Shah");
		type(help, R.id.edMobileNumber, "9812300011");
		type(help, R.id.edAddress, "4 Lake Road");
		help.onSubmitClick(null);
		// The confirmation dialog names the address that was typed.
		Screens.await(() -> shown(ShadowDialog.getLatestDialog()).contains("Help is on the way to 4 Lake Road"));
		List<JsonObject> requests = backend.store.records("emergency_help");
		// The newest "emergency_help" record must hold the mobile typed as contact_number.
		assertEquals("9812300011", requests.get(requests.size() - 1).get("contact_number").getAsString());
	}

	@Test
	public void airPollutionFeedbackFromTheHealthMenuAsksForAPhotoFirst() {
		// Position 1 opens air pollution feedback.
		AirPollutionFeedbackActivity feedback = child("Health and environment", 1, AirPollutionFeedbackActivity.class);
		assertTrue(shown(feedback).contains("Air pollution feedback"));
		type(feedback, R.id.edName, "Meena Shah");
		type(feedback, R.id.edPhoneNumber, "9812300011");
		type(feedback, R.id.edArea, "Sector 4");
		type(feedback, R.id.edComment, "Smoke from the kiln");
		feedback.onSubmitClick(null);
		// All text fields are filled but no photo is attached, so the image alert is expected.
		Screens.await(() -> shown(ShadowDialog.getLatestDialog()).contains(feedback.getString(R.string.alert_valid_image_issue)));
	}
}
