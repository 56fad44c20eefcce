/*
 * Robolectric tests for the content jobs: a directory topic listing places near the device with
 * their distance, a paged content list that loads again once the network is back, and a grocery
 * order followed from the customer lookup through placing, listing, showing, updating and
 * deleting. Menu entries are chosen by calling the screens' handlers with the MenuItem2 objects
 * held in the app's preferences or in the child menu's intent, not by tapping their views. Each
 * test gets a fresh stub backend, and results that arrive from background work are waited for with
 * Screens.await or message.
 */
package com.obmeno.citizen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.obmeno.citizen.Screens;
import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.MenuItem2;
import com.obmeno.citizen.model.TopicGroup;
import com.obmeno.sanand.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

	private StubBackend backend;

	@Before
	public void startBackend() {
		backend = StubBackend.start();
	}

	/** The screen that the home menu's item of this name opens, once the menu has come. */
	private static Intent openTile(String name) {
		// Home is launched without an intent; it is expected to fetch the menu into the app's
		// preferences.
		HomeActivity home = Screens.launch(HomeActivity.class, null);
		Screens.await(() -> UMApp.getInstance().getPrefs().getMenuList() != null);
		for (MenuItem2 item : UMApp.getInstance().getPrefs().getMenuList()) {
			// Every item with this name is passed to the handler, not only the first.
			if (item.getName().equals(name)) home.onMenuItemSelected(item);
		}
		// Null when no item matched and nothing was started.
		return shadowOf(home).getNextStartedActivity();
	}

	private static Intent child(ChildMenuListActivity menu, String name) {
		// The child menu's items come as the "child_menu" parcelable extra of the intent that
		// opened it.
		for (MenuItem2 item : menu.getIntent().<MenuItem2>getParcelableArrayListExtra("child_menu")) {
			if (item.getName().equals(name)) menu.handleMenuItem(item);
		}
		return shadowOf(menu).getNextStartedActivity();
	}

	private static List<String> shown(Activity screen) {
		return Screens.texts(screen.getWindow().getDecorView());
	}

	/** Waits for a message dialog (not a progress dialog) showing the text. */
	private static Dialog message(String text) {
		// Matching on the text rather than the dialog class lets a progress dialog, which shows
		// other text, go by.
		Screens.await(() -> ShadowDialog.getLatestDialog() != null && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
		return ShadowDialog.getLatestDialog();
	}

	private static void rows(RecyclerView list) {
		// Measure specs of 0 are UNSPECIFIED, and the 480 by 2000 layout gives the RecyclerView
		// room to create its rows, so their texts show up in the screen's view tree.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
	}

	@Test
	public void directoryTopicListsTheSubTopicsContentsNearTheDeviceAndARowShowsTheWay() {
		// Location is allowed and a last known fix is set before the topics open, so the list can
		// measure distances from it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.9930);
		fix.setLongitude(72.3820);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		TopicListActivity topics = Screens.launch(TopicListActivity.class, openTile("directory"));
		ExpandableListView groups = topics.findViewById(R.id.elvTopics);
		// The topics load before this read, since the group order is checked at once.
		assertEquals("Banks", ((TopicGroup) groups.getExpandableListAdapter().getGroup(0)).getName());
		// Flat position 1 is the second group while the first is collapsed; clicking it expands
		// that group, so its first child is at flat position 2 and the second click opens that
		// sub-topic.
		groups.performItemClick(null, 1, 1);
		groups.performItemClick(null, 2, 2);
		DynamicContentListActivity contents = Screens.launch(DynamicContentListActivity.class, shadowOf(topics).getNextStartedActivity());
		ListView list = contents.findViewById(R.id.lvContent);
		Screens.await(() -> list.getCount() > 0);
		// Only one place of this sub-topic is expected near the device.
		assertEquals(1, list.getCount());
		List<String> row = Screens.texts(list.getAdapter().getView(0, null, list));
		// The place is 0.0005 degrees away in latitude and longitude, about 56 m north and 51 m
		// east, near 75 m in all, shown rounded as 0.1 km.
		assertTrue(row.toString(), row.containsAll(List.of("Community Health Centre", "0.1 km")));
		assertTrue(shown(contents).contains("Government hospitals"));

		list.performItemClick(null, 0, 0);
		// Tapping a row opens a geo: URI with the place's coordinates.
		assertEquals("geo:0,0?q=22.9925,72.3815", shadowOf(contents).getNextStartedActivity().getDataString());
	}

	@Test
	public void aPageNotLoadedWhileOfflineIsLoadedOnceOnline() {
		TopicListActivity topics = Screens.launch(TopicListActivity.class, openTile("directory"));
		((ExpandableListView) topics.findViewById(R.id.elvTopics)).performItemClick(null, 0, 0);
		DynamicContentListActivity banks = Screens.launch(DynamicContentListActivity.class, shadowOf(topics).getNextStartedActivity());
		ListView list = banks.findViewById(R.id.lvContent);
		// The first page holds 10 rows.
		Screens.await(() -> list.getCount() == 10);
		ConnectivityManager connectivity = (ConnectivityManager) banks.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same network can be restored below.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// With no active network the device counts as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Building the view of the last row, position 9, is what the test uses to make the list
		// ask for more rows.
		list.getAdapter().getView(9, null, list);
		message(banks.getString(R.string.no_internet_message)).dismiss();
		shadowOf(connectivity).setActiveNetworkInfo(online);
		// Asked again with the network back, the list grows to 11 rows.
		list.getAdapter().getView(9, null, list);
		Screens.await(() -> list.getCount() == 11);
	}

	@Test
	public void groceryOrderIsPlacedListedShownUpdatedAndDeleted() {
		// a signed-in user whose account has the mobile number the orders are placed under
		UMApp.getInstance().getPrefs().setUserId(String.valueOf(backend.store.addUser("asha@city.in", "secret1", "9876500000").id));
		UMApp.getInstance().getPrefs().setMobileNumber("9876500000");
		ChildMenuListActivity menu = Screens.launch(ChildMenuListActivity.class, openTile("grocery"));
		HomeKiranaDetailsActivity customer = Screens.launch(HomeKiranaDetailsActivity.class, child(menu, "create_order"));
		// The lookup runs in the background; the name field fills when it returns.
		customer.onFindClick(null);
		EditText name = customer.findViewById(R.id.edName);
		Screens.await(() -> name.getText().toString().equals("Asha Rao"));
		((EditText) customer.findViewById(R.id.edAddress)).setText("12 Main Road, Sanand");
		customer.onNextClick(null);

		// The same intent is launched twice below: once offline, once online.
		Intent toItems = shadowOf(customer).getNextStartedActivity();
		// with the network down the catalogue cannot come, and the screen says so
		Screens.offline(() -> message(Screens.launch(GroceryItemListActivity.class, toItems).getString(R.string.error_unknown)));
		GroceryItemListActivity items = Screens.launch(GroceryItemListActivity.class, toItems);
		LinearLayout rows = items.findViewById(R.id.llItems);
		// The catalogue has four items, one row each.
		Screens.await(() -> rows.getChildCount() == 4);
		((EditText) rows.getChildAt(0).findViewById(R.id.edQuantity)).setText("5");
		((EditText) rows.getChildAt(2).findViewById(R.id.edQuantity)).setText("2");
		items.onSubmitClick(null);
		message(items.getString(R.string.msg_order_placed));
		// The newest stored order is the one just placed.
		JsonObject order = backend.store.records("grocery_orders").get(backend.store.records("grocery_orders").size() - 1);
		assertEquals("12 Main Road, Sanand", order.getAsJsonObject("customer").get("address").getAsString());

		DisplayKiranaListActivity orders = Screens.launch(DisplayKiranaListActivity.class, child(menu, "view_my_orders"));
		RecyclerView list = orders.findViewById(R.id.rvKiranaList);
		Screens.await(() -> list.getAdapter() != null);
		rows(list);
		// Rows are laid out first, or the RecyclerView shows no texts.
		assertTrue(shown(orders).containsAll(List.of("Asha Rao", "9876500000", "2")));

		// The last row is taken as the order just placed.
		orders.onDetailsClick(list.getAdapter().getItemCount() - 1);
		DisplayKiranaDetailsActivity details = Screens.launch(DisplayKiranaDetailsActivity.class, shadowOf(orders).getNextStartedActivity());
		RecyclerView lines = details.findViewById(R.id.rvKiranaDetailList);
		Screens.await(() -> lines.getAdapter().getItemCount() == 2);
		rows(lines);
		assertTrue(shown(details).containsAll(List.of("Rice", "5 kg", "Sugar", "2 kg")));

		orders.onUpdateClick(list.getAdapter().getItemCount() - 1);
		GroceryItemListActivity update = Screens.launch(GroceryItemListActivity.class, shadowOf(orders).getNextStartedActivity());
		LinearLayout quantities = update.findViewById(R.id.llItems);
		Screens.await(() -> quantities.getChildCount() == 4);
		EditText rice = quantities.getChildAt(0).findViewById(R.id.edQuantity);
		assertEquals("5", rice.getText().toString());
		rice.setText("3");
		update.onSubmitClick(null);
		message(update.getString(R.string.msg_order_updated));
		// The assertion reads the same stored object fetched above, so the update is expected to
		// change the stored order in place.
		assertEquals(3, order.getAsJsonArray("order_items").get(0).getAsJsonObject().get("quantity").getAsInt());

		orders.onDeleteClick(list.getAdapter().getItemCount() - 1);
		((AlertDialog) message("Are you sure you want to delete this?")).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		((AlertDialog) message("Your order is deleted")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.await(() -> orders.findViewById(R.id.tvNoItem).getVisibility() == View.VISIBLE);
		// After the delete the list may have no adapter at all, which counts as zero rows.
		assertEquals(0, list.getAdapter() == null ? 0 : list.getAdapter().getItemCount());
		assertTrue(!backend.store.records("grocery_orders").contains(order));
	}

	@Test
	public void groceryLookupOfAnUnknownMobileAsksForTheDetails() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeKiranaDetailsActivity.class);
		HomeKiranaDetailsActivity customer = Screens.launch(HomeKiranaDetailsActivity.class, intent);
		((EditText) customer.findViewById(R.id.edMobileNumber)).setText("9000000001");
		customer.onFindClick(null);
		// An unknown mobile gives a not-found message and leaves the name empty for the user to
		// type.
		message(customer.getString(R.string.msg_customer_not_found));
		assertEquals("", ((EditText) customer.findViewById(R.id.edName)).getText().toString());
	}
}
