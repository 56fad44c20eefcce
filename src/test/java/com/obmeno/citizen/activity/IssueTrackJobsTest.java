/*
 * Robolectric tests that drive the complaint screens of the app against a StubBackend and check
 * both what the screens show and what the backend's store records afterwards. Before each test the
 * backend is started and a verified citizen is created, then signed in through the real sign-in
 * screen, so the app's saved session exists before any test launches a screen. Each test seeds
 * complaints or notifications straight into backend.store, opens screens with Screens.launch or
 * follows the intents they start, and waits for results with Screens.await. Assertions then read
 * the same JsonObjects the test put in the store, since the backend changes those objects in
 * place.
 */
package com.obmeno.citizen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obmeno.citizen.Screens;
import com.obmeno.citizen.UMApp;
import com.obmeno.sanand.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Store;
import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class IssueTrackJobsTest {

	private StubBackend backend;
	/**
	 * The signed-in citizen; its id, mobile, email and names feed intent extras, searches and
	 * expected screen texts.
	 */
	private Store.User user;

	/** A signed-in citizen, through the app's sign-in screen. */
	@Before
	public void signIn() {
		// The backend has to be running before the sign-in screen is launched, because that screen
		// signs in against it.
		backend = StubBackend.start();
		// Fine location is granted up front, so every screen launched later finds it already
		// granted.
		shadowOf(UMApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		String email = "citizen" + backend.store.newCode(8) + "@city.in";
		user = backend.store.addUser(email, "secret12", "98" + backend.store.newCode(8));
		user.firstName = "Asha";
		user.lastName = "Patel";
		// The account is marked verified before signing in.
		user.verified = true;
		SignInActivity signIn = Screens.launch(SignInActivity.class, new Intent());
		((EditText) signIn.findViewById(R.id.edEmail)).setText(email);
		((EditText) signIn.findViewById(R.id.edPassword)).setText("secret12");
		// The click handler is called directly with a null view; the next line waits until the
		// sign-in screen is finishing, which is taken as signed in.
		signIn.onSignInClick(null);
		Screens.await(signIn::isFinishing);
	}

	/** A complaint as the app raised it (see IssueTrackRoutes for the shape). */
	private JsonObject issue(Store.User owner, String title, int status, String statusName) {
		// Builds a complaint from fixed sample fields; issue_number is "SND" followed by a
		// five-character code from the store, and image_url is an empty object.
		JsonObject issue = JsonParser.parseString("{\"issue_number\":\"SND" + backend.store.newCode(5) + "\",\"description\":\"Deep pothole\","
				+ "\"address\":\"Station Road\",\"landmark\":\"Near bus stand\",\"latitude\":22.99,\"longitude\":72.38,\"cat_id\":1,\"cat_name\":\"Roads\","
				+ "\"subcat_id\":101,\"subcat_name\":\"Pothole\",\"zone_name\":\"North Zone\",\"ward_name\":\"Ward 1\",\"image_url\":{}}").getAsJsonObject();
		// The _id is "i" plus an eight-character code, and tests pass it as the issue extra to
		// detail, comment and vote screens.
		issue.addProperty("_id", "i" + backend.store.newCode(8));
		issue.addProperty("title", title);
		issue.addProperty("status_code", status);
		issue.addProperty("status_name", statusName);
		// Seconds, not milliseconds: a clock reading of 1700000000123 ms is stored as 1700000000.
		issue.addProperty("created_at", System.currentTimeMillis() / 1000);
		JsonObject by = new JsonObject();
		by.addProperty("_id", String.valueOf(owner.id));
		by.addProperty("first_name", owner.firstName);
		by.addProperty("last_name", owner.lastName);
		// The owner is nested under "user" with its id as a string, which is where screens get the
		// complainant's name, as in "Mina Rao".
		issue.add("user", by);
		// The same object is added to the store, so later checks on votes, comments or status_code
		// read the backend's changes straight from the returned reference.
		backend.store.records("issues").add(issue);
		return issue;
	}

	/**
	 * Matches a whole text among those Screens.texts collects from the window, not a substring, so
	 * the caller passes the exact label, such as " (1)".
	 */
	private static boolean shows(Activity screen, String text) {
		return Screens.texts(screen.getWindow().getDecorView()).contains(text);
	}

	/**
	 * Waits until the latest dialog is an AlertDialog and is showing, so a dialog that was made
	 * but not yet shown does not count.
	 */
	private static AlertDialog awaitDialog() {
		Screens.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Takes the next started intent (removing it from the shadow's queue), checks that it targets
	 * the expected class, and launches that screen with the same intent so its extras carry over.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Screens.launch(screen, intent);
	}

	/**
	 * Waits until some visible row holds the text, then clicks the first such row.
	 */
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
				// Child indexes count only the rows on screen, so the adapter position adds
				// getFirstVisiblePosition: with first visible position 5 and the match at child 2,
				// position 7 is clicked.
				list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
				return;
			}
		}
	}

	@Test
	public void myComplaintsTileListsTheCitizensComplaintsByStatus() {
		// Status code 1501 is paired with the name "Open" throughout these tests.
		JsonObject issue = issue(user, "Pothole on Station Road", 1501, "Open");
		HomeActivity home = Screens.launch(HomeActivity.class, new Intent());
		Screens.await(() -> shows(home, "My complaints"));
		// Clicks the home grid tile whose texts include "My complaints"; next() then expects the
		// complaint list screen to have been started.
		clickRow(home.findViewById(R.id.gvHomeMenu), "My complaints");
		IssueStatusListActivity list = next(home, IssueStatusListActivity.class);
		Screens.await(() -> shows(list, "Pothole"));
		assertTrue(shows(list, "Open"));

		// once the tab's view is made again, a new comment is counted once
		ViewPager pager = list.findViewById(R.id.vpIssues);
		// Moving three pages away and back makes the pager build the tab's view again before the
		// comment is sent.
		int tab = pager.getCurrentItem();
		pager.setCurrentItem(tab + 3, false);
		ShadowLooper.idleMainLooper();
		pager.setCurrentItem(tab, false);
		Screens.await(() -> shows(list, "Pothole"));
		// The comment screen takes the issue id and the viewer's id as string extras.
		Intent intent = new Intent().putExtra("issue_id", issue.get("_id").getAsString()).putExtra("viewerId", String.valueOf(user.id));
		CommentListActivity comments = Screens.launch(CommentListActivity.class, intent);
		((EditText) comments.findViewById(R.id.edComment)).setText("Still not filled");
		comments.onSendCommentClick(null);
		// The list has to show the count as " (1)"; a count the rebuilt tab adds twice would not
		// match.
		Screens.await(() -> shows(list, " (1)"));
	}

	@Test
	public void aPageNotLoadedWhileOfflineIsLoadedOnceOnline() {
		// Eleven complaints, one more than the 10 rows a page holds, so the eleventh can only
		// arrive with a second page.
		for (int i = 1; i <= 11; i++) issue(user, "Pothole " + i, 1501, "Open");
		ConnectivityManager connectivity = (ConnectivityManager) UMApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected network info is kept so it can be restored after going offline.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// My complaints, then a search by the complainant's mobile: both list 10 a page
		Activity[] screens = {Screens.launch(IssueStatusListActivity.class, new Intent()),
				Screens.launch(SearchComplaintListActivity.class, new Intent().putExtra("type", user.mobile))};
		for (Activity screen : screens) {
			ListView list = screen.findViewById(R.id.lvIssue);
			Screens.await(() -> list.getCount() == 10);
			// With no active network, asking the adapter for row 9 (the last row of the first
			// page) is expected to bring up a dialog instead of loading.
			shadowOf(connectivity).setActiveNetworkInfo(null);
			list.getAdapter().getView(9, null, list);
			awaitDialog().dismiss();
			shadowOf(connectivity).setActiveNetworkInfo(online);
			// Back online, asking for row 9 again is expected to load the second page, taking the
			// count from 10 to 11.
			list.getAdapter().getView(9, null, list);
			Screens.await(() -> list.getCount() == 11);
		}
	}

	@Test
	public void searchFindsAComplaintByTheComplainantsMobileAndOpensIt() {
		// A second complainant whose mobile is the search key; the signed-in user's own complaint
		// must not appear in the results.
		Store.User other = backend.store.addUser("ravi" + backend.store.newCode(6) + "@city.in", "ravi1234", "97" + backend.store.newCode(8));
		other.firstName = "Ravi";
		other.lastName = "Shah";
		JsonObject wanted = issue(other, "Garbage not collected", 1501, "Open");
		issue(user, "Broken street light", 1501, "Open");
		HomeActivity home = Screens.launch(HomeActivity.class, new Intent());
		Screens.await(() -> shows(home, "Search complaints"));
		clickRow(home.findViewById(R.id.gvHomeMenu), "Search complaints");
		SearchComplaintsActivity form = next(home, SearchComplaintsActivity.class);
		((EditText) form.findViewById(R.id.edMobileNumber)).setText(other.mobile);
		form.onSearchComplaintsClick(null);
		SearchComplaintListActivity list = next(form, SearchComplaintListActivity.class);
		Screens.await(() -> shows(list, "Garbage not collected"));
		assertFalse(shows(list, "Broken street light"));
		AdapterView<?> rows = list.findViewById(R.id.lvIssue);
		// The click goes to llComplainmain inside the first row, and the started intent must carry
		// the wanted complaint's id as "extra.issue.id".
		rows.getChildAt(0).findViewById(R.id.llComplainmain).performClick();
		assertEquals(wanted.get("_id").getAsString(), shadowOf(list).getNextStartedActivity().getStringExtra("extra.issue.id"));

		((EditText) form.findViewById(R.id.edMobileNumber)).setText("");
		((EditText) form.findViewById(R.id.edComplaint)).setText(wanted.get("issue_number").getAsString());
		// The mobile field is cleared first, so this search runs on the complaint number alone and
		// is expected to find exactly one row.
		form.onSearchComplaintsClick(null);
		SearchComplaintListActivity byNumber = next(form, SearchComplaintListActivity.class);
		Screens.await(() -> shows(byNumber, "Garbage not collected"));
		assertEquals(1, ((AdapterView<?>) byNumber.findViewById(R.id.lvIssue)).getCount());
	}

	@Test
	public void complaintDetailShowsTheComplaintAndTakesAVote() {
		Store.User other = backend.store.addUser("mina" + backend.store.newCode(6) + "@city.in", "mina1234", "96" + backend.store.newCode(8));
		other.firstName = "Mina";
		other.lastName = "Rao";
		JsonObject issue = issue(other, "Overflowing drain", 1501, "Open");
		// The detail screen gets the issue id, status code and owner id as extras.
		Intent intent = new Intent().putExtra("extra.issue.id", issue.get("_id").getAsString()).putExtra("extra.issue.status.code", 1501).putExtra("extra.user.id", String.valueOf(other.id));
		ComplaintDetailActivity detail = Screens.launch(ComplaintDetailActivity.class, intent);
		Screens.await(() -> shows(detail, "Overflowing drain"));
		assertTrue(shows(detail, "Mina Rao"));
		detail.onClick(detail.findViewById(R.id.btnVoteUp));
		assertEquals("Vote Submitted", message(awaitDialog()));
		// The vote shows up as one entry in the "votes" array of the stored complaint.
		assertEquals(1, issue.getAsJsonArray("votes").size());
	}

	@Test
	public void voteListShowsWhoVoted() {
		JsonObject issue = issue(user, "Stray cattle on road", 1501, "Open");
		ComplaintDetailActivity detail = Screens.launch(ComplaintDetailActivity.class, new Intent().putExtra("extra.issue.id", issue.get("_id").getAsString()));
		Screens.await(() -> shows(detail, "Stray cattle on road"));
		// The signed-in citizen votes on their own complaint; the vote list must then show their
		// name from signIn.
		detail.onClick(detail.findViewById(R.id.btnVoteUp));
		awaitDialog();
		VoteListActivity votes = Screens.launch(VoteListActivity.class, new Intent().putExtra("issue_id", issue.get("_id").getAsString()));
		Screens.await(() -> shows(votes, "Asha Patel"));
	}

	@Test
	public void commentsAreAddedAndDeleted() {
		JsonObject issue = issue(user, "Leaking pipe", 1501, "Open");
		// open_keyboard is set to true.
		Intent intent = new Intent().putExtra("issue_id", issue.get("_id").getAsString()).putExtra("viewerId", String.valueOf(user.id)).putExtra("open_keyboard", true);
		CommentListActivity comments = Screens.launch(CommentListActivity.class, intent);
		((EditText) comments.findViewById(R.id.edComment)).setText("Water is wasted every day");
		comments.onSendCommentClick(null);
		AdapterView<?> rows = comments.findViewById(R.id.lvComment);
		Screens.await(() -> rows.getChildCount() > 0 && Screens.texts(rows).contains("Water is wasted every day"));
		assertEquals(1, issue.getAsJsonArray("comments").size());
		// The first row is expected to be the comment just added, since the complaint had none
		// before.
		rows.getChildAt(0).findViewById(R.id.imgDelete).performClick();
		awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Advances the main looper clock 600 ms, so work the delete posted with a delay of up to
		// that runs before the store is checked.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		Screens.await(() -> issue.getAsJsonArray("comments").size() == 0);
	}

	@Test
	public void feedbackFromMyComplaintsClosesAResolvedComplaint() {
		// Status 1505 "Resolved" is the state in which the detail screen offers feedback.
		JsonObject issue = issue(user, "Garden not cleaned", 1505, "Resolved");
		HomeActivity home = Screens.launch(HomeActivity.class, new Intent());
		clickRow(home.findViewById(R.id.gvHomeMenu), "My complaints");
		IssueStatusListActivity list = next(home, IssueStatusListActivity.class);
		// The row is found by its status text "Resolved".
		clickRow(list.findViewById(R.id.lvIssue), "Resolved");
		ComplaintDetailActivity detail = next(list, ComplaintDetailActivity.class);
		Screens.await(() -> shows(detail, "Garden not cleaned"));
		detail.findViewById(R.id.llIssueResolved).performClick();
		// Peeked, not taken, so next() can still consume it and receiveResult below can be matched
		// to the same intent.
		Intent toFeedback = shadowOf(detail).peekNextStartedActivity();
		IssueFeedbackActivity feedback = next(detail, IssueFeedbackActivity.class);
		((View) feedback.findViewById(R.id.ivSatisfied).getParent()).performClick();
		((EditText) feedback.findViewById(R.id.edComment)).setText("Cleaned well, thank you");
		feedback.onSubmitClick(null);
		AlertDialog done = awaitDialog();
		assertEquals("The complaint is now closed", message(done));
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Robolectric does not return the feedback result to the detail screen by itself, so the
		// result code and intent are handed over here.
		shadowOf(detail).receiveResult(toFeedback, shadowOf(feedback).getResultCode(), shadowOf(feedback).getResultIntent());
		assertEquals("Closed", ((TextView) detail.findViewById(R.id.tvIssueStatus)).getText().toString());
		// The backend closes the complaint by setting status_code to 1502, and it records the
		// feedback type.
		assertEquals(1502, issue.get("status_code").getAsInt());
		assertEquals("Satisfied", issue.get("feedback_type").getAsString());
	}

	@Test
	public void onlyTheComplainantMayReopenAComplaint() {
		// This user is the complainant; the signed-in citizen is not and tries to reopen anyway.
		Store.User other = backend.store.addUser("joe" + backend.store.newCode(6) + "@city.in", "joe12345", "95" + backend.store.newCode(8));
		JsonObject issue = issue(other, "Road dug up", 1505, "Resolved");
		IssueFeedbackActivity feedback = Screens.launch(IssueFeedbackActivity.class, new Intent().putExtra("extra.issue.id", issue.get("_id").getAsString()));
		((View) feedback.findViewById(R.id.ivDissatisfied).getParent()).performClick();
		((EditText) feedback.findViewById(R.id.edComment)).setText("Still not repaired");
		feedback.onReopenclick(null);
		assertEquals("Only the complainant can close or reopen this complaint", message(awaitDialog()));
		// The refused reopen leaves the status at 1505.
		assertEquals(1505, issue.get("status_code").getAsInt());
	}

	@Test
	public void notificationsTabListsMarksReadAndDeletes() {
		JsonObject issue = issue(user, "Open manhole", 1501, "Open");
		Store.User officer = backend.store.addUser("ward" + backend.store.newCode(6) + "@city.in", "ward1234", "94" + backend.store.newCode(8));
		officer.firstName = "Ward";
		officer.lastName = "Officer";
		JsonObject note = JsonParser.parseString("{\"type\":\"comment\",\"content\":{\"title\":\"New comment on Open manhole\",\"text\":\"Work starts tomorrow\"},"
				+ "\"sender_id\":\"" + officer.id + "\"}").getAsJsonObject();
		note.addProperty("_id", "n" + backend.store.newCode(8));
		note.addProperty("issue_id", issue.get("_id").getAsString());
		note.addProperty("user_id", String.valueOf(user.id));
		note.addProperty("timestamp", System.currentTimeMillis() / 1000);
		backend.store.records("newsfeeds").add(note);
		HomeActivity home = Screens.launch(HomeActivity.class, new Intent());
		home.onNotificationsTabClick(null);
		Screens.await(() -> shows(home, "New comment on Open manhole"));
		// The sender is shown as "@" followed by first and last name with no space.
		assertTrue(shows(home, "@WardOfficer"));
		AdapterView<?> rows = home.findViewById(R.id.lvNotification);
		// A general notice whose text the test expects in the notifications tab, and which it
		// reads back from the store below as record 0 of "newsfeeds".
		String notice = "Water supply will be off in North Zone on Sunday from 10 am to 2 pm";
		row(rows, notice).findViewById(R.id.swipe).performClick();
		JsonObject general = backend.store.records("newsfeeds").get(0);
		// Marking as read adds the user's id, as a quoted string, to the record's read_by array.
		Screens.await(() -> general.has("read_by") && general.getAsJsonArray("read_by").toString().contains("\"" + user.id + "\""));
		// The clock is moved one second before the delete is clicked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		row(rows, "New comment on Open manhole").findViewById(R.id.imgDelete).performClick();
		awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		// Deleting removes the note object itself from the store.
		Screens.await(() -> !backend.store.records("newsfeeds").contains(note));
	}

	@Test
	public void profileIsUpdatedFromTheProfileTab() throws Exception {
		HomeActivity home = Screens.launch(HomeActivity.class, new Intent());
		home.onProfileTabClick(null);
		ShadowLooper.idleMainLooper();
		home.findViewById(R.id.btnEditProfile).performClick();
		EditProfileActivity edit = next(home, EditProfileActivity.class);
		((EditText) edit.findViewById(R.id.edFirstName)).setText("Ashima");
		((RadioButton) edit.findViewById(R.id.radioFemale)).setChecked(true);
		shadowOf(UMApp.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		edit.findViewById(R.id.ivUserAvtar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rbCamera).performClick();
		// The camera intent started for a result is answered with a 40×30 bitmap in the "data"
		// extra.
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		edit.findViewById(R.id.btnUpdate).performClick();
		assertEquals("Your profile is updated", message(awaitDialog()));
		// The new first name has to reach both the backend's user and the app's saved preferences.
		assertEquals("Ashima", user.firstName);
		assertEquals("Ashima", UMApp.getInstance().getPrefs().getFirstName());
		// The avatar URL saved in preferences has to serve an image 40 px wide, the width of the
		// bitmap the camera returned.
		byte[] avatar = Screens.fetch(UMApp.getInstance().getPrefs().getAvatarUrl());
		assertEquals(40, BitmapFactory.decodeByteArray(avatar, 0, avatar.length).getWidth());
	}

	@Test
	@Config(qualifiers = "h2000dp") // the Logout row comes after the city's pages
	public void logoutFromTheOtherTabReturnsToTheStartAndTheCitizenSignsInAgain() {
		// The token is read before logout so the backend can be checked for it afterwards.
		String token = UMApp.getInstance().getPrefs().getToken();
		HomeActivity home = Screens.launch(HomeActivity.class, new Intent());
		home.onOtherTabClick(null);
		ShadowLooper.idleMainLooper();
		// clickRow only sees rows that have a view, so the tall h2000dp screen is needed for the
		// Logout row to be laid out.
		clickRow(home.findViewById(R.id.lvMenu), "Logout");
		Screens.await(home::isFinishing);
		assertFalse(UMApp.getInstance().getPrefs().isLoggedIn());
		assertEquals(StartActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// After logout the backend no longer finds any user by the old token.
		assertEquals(null, backend.store.findByToken(token));
		// Signing in again with the same email and password must restore the logged-in state.
		SignInActivity signIn = Screens.launch(SignInActivity.class, new Intent());
		((EditText) signIn.findViewById(R.id.edEmail)).setText(user.email);
		((EditText) signIn.findViewById(R.id.edPassword)).setText("secret12");
		signIn.onSignInClick(null);
		Screens.await(signIn::isFinishing);
		assertTrue(UMApp.getInstance().getPrefs().isLoggedIn());
	}

	@Test
	public void issueNotificationsAreListedAndDeleted() {
		Store.User officer = backend.store.addUser("ward" + backend.store.newCode(6) + "@city.in", "ward1234", "94" + backend.store.newCode(8));
		officer.firstName = "Ward";
		officer.lastName = "Officer";
		// Status 1503 "In progress".
		JsonObject issue = issue(user, "Fallen tree", 1503, "In progress");
		String id = issue.get("_id").getAsString();
		// The complaint carries one officer comment, c1, which the notification below points to
		// through comment_id.
		issue.add("comments", JsonParser.parseString("[{\"_id\":\"c1\",\"content\":\"Team sent\",\"created_at\":1735700000,\"user_id\":\"" + officer.id + "\"}]"));
		JsonObject note = JsonParser.parseString("{\"_id\":\"n" + backend.store.newCode(8) + "\",\"type\":\"comment\",\"comment_id\":\"c1\",\"timestamp\":1735700000,"
				+ "\"issue_id\":\"" + id + "\",\"user_id\":\"" + user.id + "\",\"content\":{\"title\":\"New comment\",\"text\":\"Team sent\"}}").getAsJsonObject();
		backend.store.records("newsfeeds").add(note);
		NotificationListActivity list = Screens.launch(NotificationListActivity.class, new Intent().putExtra("issue_id", id));
		AdapterView<?> rows = list.findViewById(R.id.lvNotification);
		// Each row shows the comment's text and the officer's full name.
		Screens.await(() -> rows.getChildCount() > 0 && Screens.texts(rows).contains("Team sent") && Screens.texts(rows).contains("Ward Officer"));
		row(rows, "Team sent").findViewById(R.id.imgDelete).performClick();
		awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		// Deleting the notification removes both the note and the comment c1 it points to.
		Screens.await(() -> !backend.store.records("newsfeeds").contains(note) && issue.getAsJsonArray("comments").size() == 0);
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void aCategoryFilterAppliedToMyComplaintsNarrowsTheList() {
		issue(user, "Pothole on Station Road", 1501, "Open");
		// Three complaints in categories 1, 2 and 3; the sub-category names are what the list
		// shows for each.
		JsonObject garbage = issue(user, "Garbage heap", 1501, "Open"), water = issue(user, "Dry taps", 1501, "Open");
		garbage.addProperty("cat_id", 2);
		garbage.addProperty("subcat_id", 103);
		garbage.addProperty("subcat_name", "Garbage not lifted");
		water.addProperty("cat_id", 3);
		water.addProperty("subcat_id", 105);
		water.addProperty("subcat_name", "No water");
		Screens.launch(HomeActivity.class, new Intent());
		// Launching the home screen loads the filter's categories; the test waits for four before
		// using the filter.
		Screens.await(() -> UMApp.getInstance().getSearchFilter().getCategories().size() == 4);
		// the screen is made again (as when the device turns) before the filter is chosen
		IssueStatusListActivity list = Robolectric.buildActivity(IssueStatusListActivity.class, new Intent()).setup().recreate().get();
		Screens.await(() -> shows(list, "Pothole") && shows(list, "Garbage not lifted") && shows(list, "No water"));
		shadowOf(list).clickMenuItem(R.id.action_filter);
		Intent toFilter = shadowOf(list).peekNextStartedActivity();
		FilterActivity filter = next(list, FilterActivity.class);
		filter.onCategoryClick(null);
		Intent toCategories = shadowOf(filter).peekNextStartedActivity();
		FilterCategoryActivity categories = next(filter, FilterCategoryActivity.class);
		ExpandableListView rows = categories.findViewById(R.id.elvCategory);
		// The rows are clicked in this order, with the looper idled after each click, and the
		// expected result keeps categories 1 and 2 and drops 3.
		for (String name : new String[] {"All categories", "Roads", "Garbage"}) {
			row(rows, name).performClick();
			ShadowLooper.idleMainLooper();
		}
		categories.onApplyFilterClick(null);
		// Results are handed back by hand along the chain: categories to filter, then filter to
		// list.
		shadowOf(filter).receiveResult(toCategories, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
		filter.onApplyFilterClick(null);
		shadowOf(list).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
		Screens.await(() -> shows(list, "Pothole") && shows(list, "Garbage not lifted") && !shows(list, "No water"));
	}

	@Test
	public void aGeneralNoticePushOpensTheNotice() throws Exception {
		// Uses the content of the first "newsfeeds" record in the store as the notice sent by the
		// push.
		JsonObject notice = backend.store.records("newsfeeds").get(0).getAsJsonObject("content");
		Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(UMApp.getInstance().getPackageName()).putExtra("type", "102")
				.putExtra("gcm.notification.body", notice.get("title").getAsString()).putExtra("content", notice.get("text").getAsString());
		// The app's messaging service is found by resolving the push intent against its manifest.
		String service = UMApp.getInstance().getPackageManager().resolveService(push, 0).serviceInfo.name;
		// The service is created and sent the push, which should post a notification.
		Robolectric.buildService(Class.forName(service).asSubclass(Service.class), push).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) UMApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		// The intent saved in the first notification's content intent is what a tap would open.
		Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
		ViewGeneralNotificationActivity shown = Screens.launch(ViewGeneralNotificationActivity.class, tap);
		assertTrue(shows(shown, "Water supply") && shows(shown, notice.get("text").getAsString()));
	}

	/**
	 * Like clickRow but without waiting: it returns the first visible child whose texts include
	 * the text, and throws AssertionError when none does.
	 */
	private static View row(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Screens.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + text);
	}

	/**
	 * Reads the dialog's message from the platform's standard message view.
	 */
	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}
}
