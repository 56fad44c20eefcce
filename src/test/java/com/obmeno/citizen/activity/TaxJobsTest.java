/*
 * Each test builds a signed-in home screen with home(), which adds a verified user to the
 * backend's store and signs in through SignInActivity. open walks from a home tile, and optionally
 * one of its child entries, to the job's screen. type, select and pick then fill each form, and
 * next moves to the screen it starts. Results are checked either in the store, through last, paid
 * and the records lists, or in the dialog text read by dialogText. link, and a few tests directly,
 * seed the store with connections, properties or finished requests before the screens read them.
 * Screens.offline wraps a submission or payment so that it fails and shows an error dialog.
 */
package com.obmeno.citizen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obmeno.citizen.Screens;
import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.MenuItem2;
import com.obmeno.citizen.model.Zone;
import com.obmeno.sanand.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import backend.Store;
import backend.StubBackend;

/** The water tax, property tax, bill and licence jobs, from the home menu to the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class TaxJobsTest {

	/**
	 * JUnit makes a new instance for each test method, so each test starts its own backend when
	 * its instance is built.
	 */
	private final StubBackend backend = StubBackend.start();
	/**
	 * Set by home(). link and the User checks read it, so home() must run before them.
	 */
	private Store.User user;

	/** Signs a verified citizen in and opens the home screen with its menu. */
	private HomeActivity home() {
		// nanoTime keeps the email distinct when a test calls home() more than once, as the
		// electricity test does.
		String email = "tax" + System.nanoTime() + "@city.in";
		user = backend.store.addUser(email, "secret1", null);
		// Marked verified before sign-in, so the sign-in step is not held up by verification.
		user.verified = true;
		SignInActivity signIn = Screens.launch(SignInActivity.class, null);
		type(signIn, R.id.edEmail, email);
		type(signIn, R.id.edPassword, "secret1");
		signIn.onSignInClick(null);
		Screens.await(signIn::isFinishing);
		HomeActivity home = Screens.launch(HomeActivity.class, null);
		// Both the menu list and the stored zone rows must exist before screens that fill zone
		// spinners are opened.
		Screens.await(() -> UMApp.getInstance().getPrefs().getMenuList() != null && zones() > 0);
		return home;
	}

	/** Taps a home tile, or a tile's child menu entry, and opens the screen it starts. */
	private Activity open(HomeActivity home, String tile, String child) {
		MenuItem2 item = null;
		for (MenuItem2 each : UMApp.getInstance().getPrefs().getMenuList()) {
			// No break, so with repeated titles the last match wins. With no match, item stays
			// null when it is passed on.
			if (each.getTitle().equals(tile)) item = each;
		}
		home.onMenuItemSelected(item);
		// started peeks at the next intent to learn its class, then getNextStartedActivity takes
		// the same intent for the launch.
		Activity screen = Screens.launch(started(home), shadowOf(home).getNextStartedActivity());
		if (child == null) return screen;
		// Child entries are matched by title among the tile's child menu, and the opened screen
		// must be a ChildMenuListActivity.
		for (MenuItem2 each : item.getChildMenu()) {
			if (each.getTitle().equals(child)) ((ChildMenuListActivity) screen).handleMenuItem(each);
		}
		return Screens.launch(started(screen), shadowOf(screen).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	private static Class<Activity> started(Activity from) {
		try {
			// Peeking leaves the intent queued. If nothing was started, the chained calls fail
			// before Class.forName.
			return (Class<Activity>) Class.forName(shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// A missing class fails the test as an assertion error rather than a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Takes the next started intent and fails unless it targets the expected screen.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Screens.launch(screen, intent);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static int zones() {
		try {
			// Counts the zone rows in the app's database.
			return UMApp.getInstance().getDbHelper().getAll(Zone.class).size();
		} catch (java.sql.SQLException e) {
			throw new AssertionError(e);
		}
	}

	/** Picks a spinner entry and lets its listener run. */
	private static void select(Activity screen, int id, int position) {
		((Spinner) screen.findViewById(id)).setSelection(position);
		// Running the main looper lets the spinner's selection listener fire before the next step.
		ShadowLooper.idleMainLooper();
	}

	/** Sets a date or time on the picker that tapping the field opened and presses its OK. */
	private static void pick(Activity screen, int field, int... value) {
		screen.findViewById(field).performClick();
		android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		// The date picker's month is 0-based, so 2031, 0, 15 is sent as "2031-01-15". Times are on
		// a 24-hour clock: 16, 0 comes out as "4:00 PM".
		if (picker instanceof DatePickerDialog) ((DatePickerDialog) picker).updateDate(value[0], value[1], value[2]);
		else ((TimePickerDialog) picker).updateTime(value[0], value[1]);
		// OK commits the value to the field.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private JsonObject last(String kind) {
		List<JsonObject> records = backend.store.records(kind);
		// Returns the most recently added record of that kind; it throws if there are none.
		return records.get(records.size() - 1);
	}

	private static int rows(Activity screen, int list) {
		RecyclerView view = screen.findViewById(list);
		return view.getAdapter().getItemCount();
	}

	private static String dialogText() {
		// The exact-class check on the platform AlertDialog skips its subclasses, such as the
		// progress, date and time picker dialogs. The support AlertDialog is accepted by type.
		Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& (ShadowDialog.getLatestDialog() instanceof AlertDialog || ShadowDialog.getLatestDialog().getClass() == android.app.AlertDialog.class));
		// Returns only the message text, not the title or buttons.
		return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	private void link(String kind, String key, String value) {
		JsonObject link = new JsonObject();
		link.addProperty("User", String.valueOf(user.id));
		link.addProperty(key, value);
		link.addProperty("Type", "P");
		// Appends a link record for the current user to the store, as if the app had created it.
		backend.store.records(kind).add(link);
	}

	private boolean paid(String partner) {
		for (JsonObject t : backend.store.records("transactions")) {
			// A transaction counts as paid only when its Partner matches and it carries a Paid
			// field.
			if (t.get("Partner").getAsString().equals(partner) && t.has("Paid")) return true;
		}
		return false;
	}

	@Test
	public void propertyTaxTileShowsThePropertyForATaxNumber() {
		PropertytaxActivity screen = (PropertytaxActivity) open(home(), "Property tax", null);
		type(screen, R.id.edt_tax_number, "P5001");
		screen.findViewById(R.id.btn_submit).performClick();
		// Checked straight after the click with no wait.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_show_property_list).getVisibility());
	}

	@Test
	public void waterTaxSearchLinksTheChosenConnection() {
		SearchWaterTaxPayerActivity search = (SearchWaterTaxPayerActivity) open(home(), "Water tax", null);
		type(search, R.id.etName, "ramesh");
		search.onClick(search.findViewById(R.id.btnSearchWater));
		GetWaterTaxListActivity list = next(search, GetWaterTaxListActivity.class);
		// The search for the typed name is expected to return exactly one connection.
		Screens.await(() -> rows(list, R.id.rvWaterList) == 1);
		list.onItemClick(0);
		Screens.await(list::isFinishing);
		// Picking the connection ends the list screen and adds a link for the current user.
		JsonObject link = last("water_links");
		assertEquals("W1001", link.get("ConnectionNo").getAsString());
		assertEquals(String.valueOf(user.id), link.get("User").getAsString());

		// The same connection is searched and picked again. The link count must stay unchanged, so
		// a repeated link is not stored twice.
		int links = backend.store.records("water_links").size();
		search.onClick(search.findViewById(R.id.btnSearchWater));
		GetWaterTaxListActivity again = next(search, GetWaterTaxListActivity.class);
		Screens.await(() -> rows(again, R.id.rvWaterList) == 1);
		again.onItemClick(0);
		Screens.await(again::isFinishing);
		assertEquals(links, backend.store.records("water_links").size());
	}

	/** Opens the bill (with the amount due shown) of a connection linked to a signed-in user from the list of their connections. */
	private WaterConnectionDetailActivity waterBill(String connection, String due) {
		HomeActivity home = home();
		// The link is seeded before the screen opens, so the list of the user's connections
		// includes it.
		link("water_links", "ConnectionNo", connection);
		LinkedWaterConnectionActivity linked = (LinkedWaterConnectionActivity) open(home, "Water and property", "My water connections");
		Screens.await(() -> Screens.texts(linked.getWindow().getDecorView()).contains(connection));
		linked.onConnectionClick(0);
		WaterConnectionDetailActivity bill = next(linked, WaterConnectionDetailActivity.class);
		// The bill screen is returned only once the expected amount due is on screen.
		Screens.await(() -> Screens.texts(bill.getWindow().getDecorView()).contains(due));
		return bill;
	}

	@Test
	public void linkedConnectionShowsItsBillAndPaysIt() {
		WaterConnectionDetailActivity bill = waterBill("W1002", "800.10");
		// the due date is the seconds after "/Date(" (1 April 2024, noon UTC in the stand-in's bill)
		assertTrue(Screens.texts(bill.getWindow().getDecorView()).contains("01-Apr-2024"));
		// Paying ends the bill screen. paid then looks for the connection's transaction with a
		// Paid field.
		bill.onClick(bill.findViewById(R.id.btnPayNow));
		Screens.await(bill::isFinishing);
		assertTrue(paid("W1002"));
	}

	@Test
	public void propertySearchAddsThePropertyToTheAccount() {
		SearchPropertyActivity search = (SearchPropertyActivity) open(home(), "Water and property", "Search property");
		type(search, R.id.etPropertyId, "P5002");
		search.onClick(search.findViewById(R.id.btnSearchProperty));
		PropertyListingActivity list = next(search, PropertyListingActivity.class);
		Screens.await(() -> rows(list, R.id.rvPropertyList) == 1);
		// Adding row 0 ends the list screen and stores a property link for the current user.
		list.onAddPropertyClick(0);
		Screens.await(list::isFinishing);
		JsonObject link = last("property_links");
		assertEquals("P5002", link.get("PropertyId").getAsString());
		assertEquals(String.valueOf(user.id), link.get("User").getAsString());
	}

	@Test
	public void myPropertyShowsTheTaxSummaryAndPaysIt() {
		HomeActivity home = home();
		link("property_links", "PropertyId", "P5001");
		MyPropertyListActivity mine = (MyPropertyListActivity) open(home, "Water and property", "My properties");
		Screens.await(() -> rows(mine, R.id.rvMyPropertyList) == 1);
		// Opens the bill for row 0 and the given financial year, whose tax summary is expected to
		// show 2592.
		mine.onBillDetailsClick(0, "2024-2025");
		PropertyBillDetailActivity bill = next(mine, PropertyBillDetailActivity.class);
		Screens.await(() -> Screens.texts(bill.getWindow().getDecorView()).contains("2592"));
		bill.onClick(bill.findViewById(R.id.btnPayNow));
		Screens.await(bill::isFinishing);
		assertTrue(paid("P5001"));
	}

	@Test
	public void electricityBillIsFetchedByItsNumber() {
		GetRegistrationNumberActivity number = (GetRegistrationNumberActivity) open(home(), "Water and property", "Electricity bill");
		// The amount shown must equal 870 both among the texts and in the amountValue field.
		type(number, R.id.edRegNumber, "N1234567890");
		number.onSubmitClick(null);
		GetBillDetailActivity bill = next(number, GetBillDetailActivity.class);
		Screens.await(() -> Screens.texts(bill.getWindow().getDecorView()).contains("Ramesh Patel"));
		List<String> texts = Screens.texts(bill.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("870"));
		assertEquals("870", ((TextView) bill.findViewById(R.id.amountValue)).getText().toString());
		// a bill whose due date has not come is paid at its net amount
		number = (GetRegistrationNumberActivity) open(home(), "Water and property", "Electricity bill");
		type(number, R.id.edRegNumber, "N1234567891");
		number.onSubmitClick(null);
		GetBillDetailActivity notDue = next(number, GetBillDetailActivity.class);
		Screens.await(() -> Screens.texts(notDue.getWindow().getDecorView()).contains("Meena Desai"));
		assertEquals("610", ((TextView) notDue.findViewById(R.id.amountValue)).getText().toString());
	}

	@Test
	public void jalMitraVolunteerIsRegistered() {
		JalMitroActivity form = (JalMitroActivity) open(home(), "Jal Mitra", null);
		type(form, R.id.edName, "Kiran Desai");
		type(form, R.id.edFatherHusbandName, "Mohan Desai");
		type(form, R.id.edAddress, "7 Lake Road");
		type(form, R.id.edMobileNumber, "9812345678");
		// Waits until the ward spinner has a selected item, so wards are loaded before submitting.
		Screens.await(() -> ((android.widget.Spinner) form.findViewById(R.id.spWard)).getSelectedItem() != null);
		form.onSubmitClick(null);
		// The registration number starts with JM, and the request is stored among the drainage
		// requests with type jal_mitra.
		assertTrue(dialogText().contains("Registration number: JM"));
		JsonObject request = last("drainage_request");
		assertEquals("jal_mitra", request.get("request_type").getAsString());
		assertEquals("9812345678", request.get("mobile_number").getAsString());
	}

	@Test
	public void newTradeLicenceIsAppliedForInTwoSteps() {
		NewTradeLicenseActivity applicant = (NewTradeLicenseActivity) open(home(), "Trade License", "New trade licence");
		type(applicant, R.id.etLegacyNumber, "OLD-77");
		// Trade type, zone and ward are picked by position; ward position 2 is expected to be
		// named Ward 2.
		select(applicant, R.id.spTradeType, 1);
		select(applicant, R.id.spZone, 1);
		select(applicant, R.id.spWard, 2);
		// the pickers show the chosen zone's and ward's names
		List<String> picked = Screens.texts(applicant.getWindow().getDecorView());
		assertTrue(picked.toString(), picked.containsAll(java.util.Arrays.asList("North Zone", "Ward 2")));
		type(applicant, R.id.etApplicantFirstName, "Asha");
		type(applicant, R.id.etApplicantLastName, "Mehta");
		type(applicant, R.id.etApplicantFatherFirstName, "Vijay");
		type(applicant, R.id.etApplicantFatherLastName, "Mehta");
		type(applicant, R.id.etMobileNumber, "9823456789");
		type(applicant, R.id.etMail, "asha@mail.in");
		type(applicant, R.id.etPropertId, "P5001");
		// The first step only moves to the firm-detail screen; the request is sent from the
		// second.
		applicant.onNextClick(null);
		NewTradeLicenseFirmDetailActivity firm = next(applicant, NewTradeLicenseFirmDetailActivity.class);
		type(firm, R.id.etFirmName, "Asha Stores");
		select(firm, R.id.spFirmType, 1);
		type(firm, R.id.etHouseNumber, "21");
		type(firm, R.id.etStreet, "Gandhi Road");
		type(firm, R.id.etPincode, "382110");
		// Month 0 is January, so the stored appointment date is expected as 2031-01-15.
		pick(firm, R.id.etSubmissionDate, 2031, 0, 15);
		pick(firm, R.id.etFromTime, 11, 30);
		pick(firm, R.id.etToTime, 16, 0);
		((CheckBox) firm.findViewById(R.id.declarationCheckbox)).setChecked(true);
		firm.onSubmitClick(null);
		String shown = dialogText();
		// The message is printed if the check fails.
		assertTrue(shown, shown.contains("Registration number: TL"));
		JsonObject licence = last("trade_license");
		assertEquals("Ward 2", licence.get("ward_name").getAsString());
		assertEquals("2031-01-15", licence.get("appointment_date").getAsString());
		assertEquals("11:30 AM", licence.get("appointment_from_time").getAsString());
		assertEquals("4:00 PM", licence.get("appointment_to_time").getAsString());
	}

	@Test
	public void tradeLicenceIsTrackedByItsNumber() {
		HomeActivity home = home();
		JsonObject licence = new JsonObject();
		// Each pair is a field name and its value in the seeded licence record.
		for (String[] field : new String[][] {{"registration_number", "TL1001"}, {"status", "Under inspection"}, {"request_status", "1"},
				{"first_name", "Asha"}, {"firm_name", "Asha Stores"}, {"ward_name", "Ward 2"}, {"appointment_from_time", "11:30 AM"}}) {
			licence.addProperty(field[0], field[1]);
		}
		// submission_date is stored as a number, not a string.
		licence.addProperty("submission_date", 1700000000L);
		backend.store.records("trade_license").add(licence);
		GetRegistrationNumberActivity number = (GetRegistrationNumberActivity) open(home, "Trade License", "Track trade licence");
		type(number, R.id.edRegNumber, "TL1001");
		number.onSubmitClick(null);
		DisplayTradeLicenseDetailsActivity details = next(number, DisplayTradeLicenseDetailsActivity.class);
		Screens.await(() -> Screens.texts(details.getWindow().getDecorView()).contains("Under inspection"));
		List<String> texts = Screens.texts(details.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Asha", "Asha Stores", "Ward 2", "11:30 AM")));
	}

	@Test
	public void tradeLicenceRenewalIsSentWithAPhotoOfTheOldLicence() throws Exception {
		RenewalTradeLicenseActivity form = (RenewalTradeLicenseActivity) open(home(), "Trade License", "Renew trade licence");
		// Year positions 5 and 6 are expected to give the renewal year 2024-2025.
		select(form, R.id.etFromYear, 5);
		select(form, R.id.etToYear, 6);
		type(form, R.id.etShopNumber, "S-12");
		type(form, R.id.etShopName, "Asha Stores");
		type(form, R.id.etAddress, "21 Gandhi Road");
		type(form, R.id.etMobileNum, "9823456789");
		select(form, R.id.spOwnerShip, 1);
		type(form, R.id.etPropertyTaxAccount, "P5001");
		type(form, R.id.etWaterTaxAccount, "W1001");
		type(form, R.id.etBusinessArea, "40 sq m");
		type(form, R.id.etPlaceLocated, "Ground floor");
		// Location, camera and storage permissions are granted on the form's application before
		// the camera is asked for.
		shadowOf(form.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Screens.deviceStorage();
		form.onCameraClick(null);
		// the camera writes its photo where the app asked and answers OK
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo is written to the public Pictures directory, under the URI's last path segment
		// as its name.
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()))) {
			// A 40 by 30 JPEG at quality 80; its width is checked again after the upload.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		// The OK result is delivered only after the file exists.
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		pick(form, R.id.etSubmissionDate, 2031, 1, 3);
		pick(form, R.id.etFromTime, 12, 0);
		pick(form, R.id.etToTime, 13, 15);
		((CheckBox) form.findViewById(R.id.declarationCheckbox)).setChecked(true);
		form.onSubmitClick(null);
		String shown = dialogText();
		assertTrue(shown, shown.contains("Registration number: TL"));
		JsonObject renewal = last("trade_license");
		assertEquals("2024-2025", renewal.get("renewal_year").getAsString());
		assertEquals("1:15 PM", renewal.get("appointment_to_time").getAsString());
		// The uploaded file is fetched from the URL stored with the renewal and decoded; a width
		// of 40 shows it is the photo written above.
		byte[] photo = Screens.fetch(renewal.getAsJsonObject("old_license").get("url").getAsString());
		assertEquals(40, BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
	}

	@Test
	public void propertyInformationIsRequestedWithAChosenDocument() throws Exception {
		// The tile title includes a leading and a trailing space, which equals in open must match.
		IndoreColonyActivity form = (IndoreColonyActivity) open(home(), " वैध/अवैध कॉलोनी/भवन ", "Request property information");
		type(form, R.id.edColonyName, "Shanti Nagar");
		type(form, R.id.edBuildingNo, "B-4");
		type(form, R.id.edOwnerName, "Ramesh Patel");
		// Zone position 1 is expected to be South Zone. The ward is left as the spinner chose it
		// and is expected to be Ward 3.
		select(form, R.id.spZone, 1);
		form.onChooseDocumentClick(null);
		// the file picker hands back a document
		Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
		File document = new File(form.getCacheDir(), "sale-deed.pdf");
		java.nio.file.Files.write(document.toPath(), "%PDF-1.4 sale deed".getBytes());
		// The file picker's result carries the document as a file URI in its data.
		shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
		form.onSubmitClick(null);
		assertEquals("Your request has been sent.", dialogText());
		JsonObject request = last("property_information_request");
		assertEquals("South Zone", request.get("zone_name").getAsString());
		assertEquals("Ward 3", request.get("ward_name").getAsString());
		// The uploaded document's bytes must match the text written above.
		assertEquals("%PDF-1.4 sale deed", new String(Screens.fetch(request.getAsJsonObject("property_document").get("url").getAsString())));
	}

	@Test
	public void propertyInformationRequestIsTrackedByItsNumber() {
		HomeActivity home = home();
		JsonObject request = new JsonObject();
		for (String[] field : new String[][] {{"registration_number", "PI1001"}, {"status", "Documents verified"}, {"colony_name", "Shanti Nagar"},
				{"multi_name", ""}, {"building_no", "B-4"}, {"zone_name", "South Zone"}, {"ward_name", "Ward 3"}}) {
			request.addProperty(field[0], field[1]);
		}
		backend.store.records("property_information_request").add(request);
		GetRegistrationNumberActivity number = (GetRegistrationNumberActivity) open(home, " वैध/अवैध कॉलोनी/भवन ", "Track property information");
		type(number, R.id.edRegNumber, "PI1001");
		number.onSubmitClick(null);
		DisplayPropertyInformationActivity details = next(number, DisplayPropertyInformationActivity.class);
		Screens.await(() -> Screens.texts(details.getWindow().getDecorView()).contains("Documents verified"));
		List<String> texts = Screens.texts(details.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Shanti Nagar", "-", "B-4", "Ward 3")));
	}

	@Test
	public void newWaterConnectionIsAppliedFor() {
		NewWaterConnectionActivity form = (NewWaterConnectionActivity) open(home(), "Water and property", "New water connection");
		// fields and ids are parallel arrays, two rows of 8 and 4 entries, filled pairwise by the
		// loop below.
		String[][] fields = {{"Kiran Desai", "किरण देसाई", "9812345678", "Lake View", "7", "1", "Lake Road", "Navapura"}, {"P5002", "S-3", "382110", "Domestic"}};
		int[][] ids = {{R.id.etEnglishName, R.id.etHindiName, R.id.etMobileNumber, R.id.etBuildingName, R.id.etHouseNumber, R.id.etFloor, R.id.etStreet, R.id.etLocality},
				{R.id.etPropertyId, R.id.etShopId, R.id.etPostalCode, R.id.etRateType}};
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < ids[i].length; j++) type(form, ids[i][j], fields[i][j]);
		}
		// Zone position 2 with ward position 1 is expected to store Ward 3.
		select(form, R.id.spZone, 2);
		select(form, R.id.spWard, 1);
		select(form, R.id.spPropertyType, 1);
		((CheckBox) form.findViewById(R.id.billingAddressCheckbox)).setChecked(true);
		((CheckBox) form.findViewById(R.id.declarationCheckbox)).setChecked(true);
		// sent while the network is down, the form says so and stays filled in
		Screens.offline(() -> {
			form.onSubmitClick(null);
			// The network error shows the app's error_unknown string.
			assertEquals(form.getString(R.string.error_unknown), dialogText());
		});
		// button1 is the dialog's positive button. Dismissing it must leave the form open and
		// filled in.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		assertFalse(form.isFinishing());
		// Sent again with the network back, the same filled form now gets a WC registration
		// number.
		form.onSubmitClick(null);
		String shown = dialogText();
		assertTrue(shown, shown.contains("Registration number: WC"));
		JsonObject application = last("water_connection");
		assertEquals("किरण देसाई", application.get("fullname_hi").getAsString());
		assertEquals("Ward 3", application.get("ward_name").getAsString());
		// The billing-address checkbox is stored as the string "true".
		assertEquals("true", application.get("use_same_con_add").getAsString());
	}

	@Test
	public void paymentRefusedByTheGatewayIsShown() throws Exception {
		WaterConnectionDetailActivity bill = waterBill("W1001", "1500.50");
		List<JsonObject> transactions = backend.store.records("transactions");
		// Counts the transactions before paying, so the one the payment opens is the entry at
		// index opened.
		int opened = transactions.size();
		bill.onClick(bill.findViewById(R.id.btnPayNow));
		// the transaction the water advice opened is gone from the gateway before the app pays it
		for (long end = System.currentTimeMillis() + 10_000; transactions.size() == opened && System.currentTimeMillis() < end; ) Thread.sleep(20);
		// Removes the new transaction by index, so the gateway no longer knows it when the app
		// pays.
		transactions.remove(opened);
		assertEquals("Unknown transaction", dialogText());
		// A refused payment keeps the bill screen open.
		assertFalse(bill.isFinishing());
		// a gateway out of reach is shown too
		ShadowDialog.getLatestDialog().dismiss();
		bill.onClick(bill.findViewById(R.id.btnPayNow));
		// After the removal the list is back at its earlier size, so the loop waits for the second
		// payment's transaction.
		for (long end = System.currentTimeMillis() + 10_000; transactions.size() == opened && System.currentTimeMillis() < end; ) Thread.sleep(20);
		// The dialog is awaited while offline, so the payment call fails with the app's
		// error_unknown string.
		Screens.offline(() -> assertEquals(bill.getString(R.string.error_unknown), dialogText()));
		assertFalse(bill.isFinishing());
	}
}
