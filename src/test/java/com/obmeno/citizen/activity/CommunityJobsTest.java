/*
 * Robolectric tests that drive the app's community screens end to end against a StubBackend
 * started before each test. Most tests launch HomeActivity, click a menu tile by its visible text,
 * take the Intent that the click started, and launch that screen themselves. They then assert on
 * the rendered texts or on the records the backend stored. Tiles that need the device's place go
 * through tileAt, which grants location permission and enables GPS before the click and delivers a
 * fix after it. The helpers gather texts from windows, dialogs and adapter rows so that assertions
 * read whole screens.
 */
package com.obmeno.citizen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.obmeno.citizen.Screens;
import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.adapter.ShopAdapter;
import com.obmeno.citizen.model.SwachhQuestions;
import com.obmeno.citizen.model.Ward;
import com.obmeno.citizen.utils.AppPreferences;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListViewNew;
import com.obmeno.sanand.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import backend.Store;
import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {

	/**
	 * Read through its store to check what the app sent; reassigned before each test so that
	 * assertions see the backend started for that test.
	 */
	private StubBackend backend;

	@Before
	public void startBackend() {
		backend = StubBackend.start();
	}

	/** Opens the home screen, waits for the menu and clicks the tile with the given title. */
	private static Intent tile(String title) {
		// Launches a new home screen on every call, so two tile(...) calls in one test never share
		// a HomeActivity.
		return tile(Screens.launch(HomeActivity.class, null), title);
	}

	private static Intent tile(HomeActivity home, String title) {
		GridView grid = home.findViewById(R.id.gvHomeMenu);
		// Waits until the grid holds more than 20 items, so the search below never runs over a
		// partly loaded menu.
		Screens.await(() -> grid.getCount() > 20);
		for (int i = 0; i < grid.getCount(); i++) {
			// Builds each item through the adapter instead of reading the grid's children, so
			// items outside the visible area are also checked for the title.
			View item = grid.getAdapter().getView(i, null, grid);
			// Clicks every item whose texts contain the title, not only the first one; if none
			// matches, nothing is clicked and the returned Intent is null.
			if (Screens.texts(item).contains(title)) grid.performItemClick(item, i, i);
		}
		// Robolectric records started activities instead of running them, so the caller launches
		// the returned Intent itself.
		return shadowOf(home).getNextStartedActivity();
	}

	/** Clicks a tile that needs the device's place: location allowed and on, then a fix at lat, lng. */
	private static HomeActivity tileAt(String title, double lat, double lng) {
		Application app = RuntimeEnvironment.getApplication();
		// Permissions, location mode and the GPS provider are all set before the home screen
		// launches, so the tile click finds location allowed and on.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
		LocationManager locations = app.getSystemService(LocationManager.class);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		HomeActivity home = Screens.launch(HomeActivity.class, null);
		// The Intent returned here is dropped; for these tiles the next screen or dialog is
		// expected only after the fix below, and next(home) waits for it.
		tile(home, title);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		// Delivered after the click, so a location request made by the tile's handler receives
		// this fix.
		shadowOf(locations).simulateLocation(fix);
		return home;
	}

	private static Intent next(Activity from) {
		// A one-element array lets the lambda keep the Intent it polled; getNextStartedActivity
		// removes the Intent from the queue, so it must be stored, not fetched again.
		Intent[] next = new Intent[1];
		Screens.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	private static List<String> shown(Activity screen) {
		return Screens.texts(screen.getWindow().getDecorView());
	}

	/** The texts of every row of the list, shown or not. */
	private static List<String> rows(AdapterView<?> list) {
		List<String> texts = new ArrayList<>();
		// Builds a view for every adapter position with a null convertView, so rows that are not
		// on screen are included.
		for (int i = 0; i < list.getCount(); i++) texts.addAll(Screens.texts(list.getAdapter().getView(i, null, list)));
		return texts;
	}

	private static List<String> shown(Dialog dialog) {
		// A null dialog gives an empty list, so waits on ShadowDialog.getLatestDialog() can start
		// before any dialog has been shown.
		return dialog == null ? List.of() : Screens.texts(dialog.getWindow().getDecorView());
	}

	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// Wraps the checked exception so an unknown component class fails the test directly.
			throw new AssertionError(e);
		}
	}

	/**
	 * Depth-first walk that appends EditTexts in view-tree order; callers fill the fields by index
	 * and rely on that order.
	 */
	private static List<EditText> fields(View view, List<EditText> into) {
		if (view instanceof EditText) into.add((EditText) view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) fields(((ViewGroup) view).getChildAt(i), into);
		return into;
	}

	/** Clicks the visible view showing the given text. */
	private static void click(Activity screen, String text) {
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the given text, ignoring case;
		// the first match is clicked, and an empty result throws IndexOutOfBoundsException.
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private static void item(RecyclerView list, int position) {
		// A RecyclerView creates no view holders until measured and laid out; a fixed 480 by 2000
		// layout makes the holder for a position that fits in that height non-null.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
	}

	@Test
	public void shopsTileListsShopsAndARatingReordersThem() {
		Intent intent = tile("Shops");
		ShopFiftySixActivity shops = Screens.launch(ShopFiftySixActivity.class, intent);
		RecyclerView list = shops.findViewById(R.id.recycler_shop);
		// The adapter is set only once the shop list has loaded.
		Screens.await(() -> list.getAdapter() != null);
		assertTrue(shown(shops).toString(), shown(shops).contains("Shops"));
		assertEquals(3, list.getAdapter().getItemCount());

		// Opens the third shop; its details screen is launched from the Intent the row click
		// started.
		item(list, 2);
		ShopFiftySixDetailsActivity details = Screens.launch(ShopFiftySixDetailsActivity.class, shadowOf(shops).getNextStartedActivity());
		assertTrue(shown(details).contains("Madhuram Sweets"));
		details.findViewById(R.id.view_details).performClick();
		// The rating dialog is found as a fragment tagged "dialog" before its rating bars are set.
		Screens.await(() -> details.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		((RatingBar) details.findViewById(R.id.rating_hygine)).setRating(4);
		((RatingBar) details.findViewById(R.id.rating_quality)).setRating(5);
		details.findViewById(R.id.submit).performClick();
		// Submitting the ratings is expected to finish the details screen with RESULT_OK.
		Screens.await(details::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());

		// The result handler is called directly with the screen's own request code; a different
		// adapter instance afterwards shows that the list was reloaded.
		RecyclerView.Adapter<?> before = list.getAdapter();
		shops.onActivityResult(shops.shopDetailsRequestCode, Activity.RESULT_OK, null);
		Screens.await(() -> list.getAdapter() != before);
		// Reads the rating at index 2 of the filtered list after the reload, with a 0.001
		// tolerance for the double comparison.
		assertEquals(3.0, ((ShopAdapter) list.getAdapter()).getFilteredShops().get(2).getRating(), 0.001);

		// the map of a filter that matches no shop opens empty
		((EditText) shops.findViewById(R.id.edt_shop_filter)).setText("zzz");
		// Waits until the filter "zzz" has emptied the filtered list before the map button is
		// pressed.
		Screens.await(() -> ((ShopAdapter) list.getAdapter()).getFilteredShops().isEmpty());
		shops.findViewById(R.id.map_route).performClick();
		// Runs the work posted by the map click so the container's visibility is read after it.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, shops.findViewById(R.id.mapContainer).getVisibility());
	}

	@Test
	public void cleanlinessSurveySendsTheAnswersOfTheSyncedQuestions() throws Exception {
		Intent intent = tile("Cleanliness survey");
		// The survey is launched only after questions are in the local database; count yields 0
		// until then.
		Screens.await(() -> count(SwachhQuestions.class) > 0);
		SwachhSurvekshanActivity survey = Screens.launch(SwachhSurvekshanActivity.class, intent);
		RecyclerView list = survey.findViewById(R.id.rvList);
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		// The first question's radio group; child 1 is its second option, which the backend record
		// below expects as "No".
		RadioGroup answers = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.radioAnswer);
		((RadioButton) answers.getChildAt(1)).performClick();
		survey.findViewById(R.id.btnSubmit).performClick();
		Screens.await(() -> shown(ShadowDialog.getLatestDialog()).contains("Thank you for taking the cleanliness survey"));
		// The first record stored under "swachh_feedback" holds the answers of this submission.
		JsonObject sent = backend.store.records("swachh_feedback").get(0);
		assertEquals("No", sent.getAsJsonArray("answers").get(0).getAsJsonObject().get("answer").getAsString());
	}

	@Test
	public void cleanlinessRankingEntersAnInstitutionOfEachKind() {
		Intent intent = tile("Cleanliness ranking");
		Screens.await(() -> count(Ward.class) > 0);
		// One view per institution kind; every pass launches a fresh list screen from the same
		// Intent and enters one institution.
		int[] kinds = {R.id.llWelfareView, R.id.llSchoolView, R.id.llGovernmentOfficesView, R.id.llHospitalView, R.id.llMarketAssociationsView, R.id.llHotelsView};
		for (int kind : kinds) {
			SwachhataRankingListActivity list = Screens.launch(SwachhataRankingListActivity.class, intent);
			list.findViewById(kind).performClick();
			Intent next = shadowOf(list).getNextStartedActivity();
			// The form's class is read from the started Intent, and setup() takes the activity
			// through create, start and resume.
			Activity form = Robolectric.buildActivity((Class<? extends Activity>) classOf(next), next).setup().get();
			// The four values fill the form's first four EditTexts in tree order; the view id in
			// the name makes each pass's confirmation text distinct.
			String[] values = {"Place " + kind, "Asha Rao", "9876500011", "12 Main Road"};
			List<EditText> fields = fields(form.getWindow().getDecorView(), new ArrayList<>());
			for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
			((Spinner) form.findViewById(R.id.spZone)).setSelection(2);
			Screens.await(() -> ((Spinner) form.findViewById(R.id.spWard)).getCount() == 3);
			((Spinner) form.findViewById(R.id.spWard)).setSelection(2);
			// Runs the work posted by the spinner selections before Submit is clicked.
			ShadowLooper.idleMainLooper();
			click(form, "Submit");
			Screens.await(() -> shown(ShadowDialog.getLatestDialog()).contains("Place " + kind + " is entered for the cleanliness ranking"));
		}
		List<JsonObject> entries = backend.store.records("swachh_ranking");
		// Six kinds give six records, and the last one is expected to carry ward id "w4".
		assertEquals(6, entries.size());
		assertEquals("w4", entries.get(5).get("ward_id").getAsString());
	}

	@Test
	public void whoServesYouListsTheOfficersOfTheChosenDepartmentInTheWardAtHand() {
		// The departments screen starts only once the fix at 22.995, 72.385 has arrived, so its
		// Intent comes from next(...).
		WhoServeYouDepartmentsActivity departments = Screens.launch(WhoServeYouDepartmentsActivity.class, next(tileAt("Who serves you", 22.995, 72.385)));
		ExpandableListView list = departments.findViewById(R.id.elvDepartment);
		Screens.await(() -> list.getExpandableListAdapter() != null);
		// Clicks flat list positions 0 and 1 before submitting through the options menu.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 0);
		shadowOf(departments).clickMenuItem(R.id.action_submit);
		WhoServeYouActivity officers = Screens.launch(WhoServeYouActivity.class, shadowOf(departments).getNextStartedActivity());
		Screens.await(() -> shown(officers).contains("Kiran Desai"));
		assertTrue(shown(officers).containsAll(List.of("Health - Sanitation", "Ward 2")));
		// An officer shown in My ward for the same place must not appear here, which is what tests
		// the department filter.
		assertTrue(!shown(officers).contains("Ravi Patel"));
	}

	@Test
	public void myWardListsAllOfficersOfTheWardAtHand() {
		MyWardListActivity ward = Screens.launch(MyWardListActivity.class, next(tileAt("My ward", 22.995, 72.385)));
		ListView list = ward.findViewById(R.id.lvOfficer);
		// Waits for exactly three officer rows; rows(...) then reads them all, whether on screen
		// or not.
		Screens.await(() -> list.getCount() == 3);
		assertTrue(rows(list).containsAll(List.of("Kiran Desai", "Ravi Patel", "Neha Joshi")));
		assertTrue(shown(ward).containsAll(List.of("My ward", "Your Ward Name is: Ward 2\nYour Zone Name is: North Zone")));
	}

	@Test
	public void knowYourWardNamesTheZoneAndWardAtHandOrSaysItCannot() {
		// The first fix is expected to resolve to a zone and ward; the second, at 23.5, 72.0, to
		// fail and show the sorry message.
		tileAt("Know your ward", 22.985, 72.375);
		Screens.await(() -> shown(ShadowDialog.getLatestDialog()).contains("Your Zone is South Zone\nYour Ward is Ward 3"));
		tileAt("Know your ward", 23.5, 72.0);
		Screens.await(() -> shown(ShadowDialog.getLatestDialog()).contains("Sorry could not getISWMzoneTask your ward and zone"));
	}

	@Test
	public void electedMembersOfTheWardAtHand() {
		HomeActivity home = tileAt("Elected members", 22.995, 72.385);
		Intent intent = next(home);
		// The screen is launched only once four wards are in the local database.
		Screens.await(() -> count(Ward.class) == 4);
		ViewElectedMembersActivity members = Screens.launch(ViewElectedMembersActivity.class, intent);
		// The ExpandableListView sits inside the pull-to-refresh wrapper and is reached through
		// it.
		ExpandableListView list = ((PullToRefreshExpandableListViewNew) members.findViewById(R.id.elvIssues)).getExpandableListview();
		Screens.await(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		assertEquals(1, groups.getGroupCount());
		assertEquals(1, groups.getChildrenCount(0));
		// The child view is built with a null convertView so its texts can be read without it
		// being on screen.
		assertTrue(Screens.texts(groups.getChildView(0, 0, true, null, list)).contains("Sunita Verma"));
		assertTrue(shown(members).contains("Your Ward: Ward 2"));
	}

	@Test
	public void welfareSchemesLoadTheNextPageOnScroll() {
		SchemesActivity schemes = Screens.launch(SchemesActivity.class, tile("Welfare schemes"));
		RecyclerView list = schemes.findViewById(R.id.rvSchemes);
		Screens.await(() -> list.getAdapter() != null);
		// The first page holds five schemes; scrolling by 10 pixels in a 4000 tall layout is
		// expected to load a second page, bringing the count to 7.
		assertEquals(5, list.getAdapter().getItemCount());
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		list.scrollBy(0, 10);
		Screens.await(() -> list.getAdapter().getItemCount() == 7);
		assertTrue(shown(schemes).contains("Welfare schemes"));
	}

	@Test
	public void whatsNewTodayShowsTheNewsFeed() {
		GoogleNewsActivity news = Screens.launch(GoogleNewsActivity.class, tile("What's new today"));
		RecyclerView list = news.findViewById(R.id.rvNews);
		Screens.await(() -> list.getAdapter() != null);
		// Laid out so the news rows join the window's view tree and their texts show up in
		// shown(news).
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		assertTrue(shown(news).containsAll(List.of("What's new today", "Sanand gets new water treatment plant", "Volunteers and sanitation staff cleaned 12 streets on Sunday.", "02-05-2024 12:15 PM")));
	}

	@Test
	public void covidRegistrationVerifiesTheMobileByOtpThenRegistersTheUser() {
		// Signs in first, so the registration is tied to this user and the OTP can be read from
		// the user record.
		Store.User user = signIn();
		Covid19Activity covid = Screens.launch(Covid19Activity.class, tile("Covid-19"));
		((EditText) covid.findViewById(R.id.edtMobile)).setText("9876501234");
		covid.findViewById(R.id.btn_submit).performClick();
		Screens.await(() -> shown(ShadowDialog.getLatestDialog()).contains("An OTP was sent to 9876501234"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		((EditText) covid.findViewById(R.id.edtOTP)).setText(user.code);
		covid.findViewById(R.id.btn_submit).performClick();
		Screens.await(() -> shown(covid).contains("Mobile No : 9876501234"));
		assertTrue(shown(covid).contains("Name : Asha Rao"));
		((RadioButton) covid.findViewById(R.id.radioNo)).setChecked(true);
		covid.findViewById(R.id.btnQuarantineSubmit).performClick();
		Screens.await(covid::isFinishing);
		// The newest "quarantine" record is taken, and the radio choice "No" must arrive as false.
		JsonObject registration = backend.store.records("quarantine").get(backend.store.records("quarantine").size() - 1);
		assertEquals(String.valueOf(user.id), registration.get("user_id").getAsString());
		assertTrue(!registration.get("is_quarantine_patient").getAsBoolean());
	}

	/** A signed-in citizen, as the sign-in screen leaves the preferences. */
	private Store.User signIn() {
		// nanoTime makes the email differ on every call, so repeated sign-ins never add the same
		// address twice.
		Store.User user = backend.store.addUser("asha" + System.nanoTime() + "@city.in", "asha123", "9876500000");
		user.firstName = "Asha";
		user.lastName = "Rao";
		// Sets token, user id, email and the logged-in flag in the app's preferences.
		AppPreferences prefs = UMApp.getInstance().getPrefs();
		prefs.setToken(user.token);
		prefs.setUserId(String.valueOf(user.id));
		prefs.setEmail(user.email);
		prefs.setLoggedIn(true);
		return user;
	}

	@Test
	public void shopsBookletOpensInTheWebPageScreen() {
		ShopFiftySixActivity shops = Screens.launch(ShopFiftySixActivity.class, tile("Shops"));
		// The booklet button starts the web page screen, whose WebView is expected to load the
		// booklet URL.
		shops.findViewById(R.id.download_pdf).performClick();
		LoadURLActivity page = Screens.launch(LoadURLActivity.class, shadowOf(shops).getNextStartedActivity());
		assertEquals("https://storage.example/49403_1_compressed.pdf", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(shown(page).contains("Shops"));
	}

	@Test
	public void missingMobileMessageLeadsToTheProfile() {
		// Built directly rather than from a tile; the "message" and "is_from" extras give the
		// screen its text and the screen it came from.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class);
		intent.putExtra("message", RuntimeEnvironment.getApplication().getString(R.string.msg_phone_number_missing));
		intent.putExtra("is_from", "submit_issue");
		MessageActivity message = Screens.launch(MessageActivity.class, intent);
		assertTrue(shown(message).contains(message.getString(R.string.msg_phone_number_missing)));
		message.findViewById(R.id.btnYes).performClick();
		// Yes is expected to start the profile editor and finish the message screen.
		assertEquals(EditProfileActivity.class.getName(), shadowOf(message).getNextStartedActivity().getComponent().getClassName());
		assertTrue(message.isFinishing());
	}

	private static int count(Class<?> table) {
		try {
			// Any exception, such as a table that does not yet exist, counts as 0, so the method
			// can be polled from the first moment.
			return UMApp.getInstance().getDbHelper().getAll(table).size();
		} catch (Exception e) {
			return 0;
		}
	}
}
