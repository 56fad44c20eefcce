/*
 * Checks that categories fetched by a SyncTask reach the category filter screen. The stub backend
 * is started and the task syncs categories and zones; once its listener reports success, the
 * screen's expandable list is inspected.
 */
package com.obmeno.citizen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.obmeno.citizen.Screens;
import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.task.SyncTask;
import com.obmeno.sanand.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class FilterCategoryTest {

	@Test
	public void syncedCategoriesAreListedBehindTheSelectAllRow() {
		StubBackend.start();
		// A one-element array lets the listener lambda set the flag; since it holds the success
		// value, a failed sync leaves the wait unsatisfied.
		boolean[] done = new boolean[1];
		SyncTask sync = new SyncTask(RuntimeEnvironment.getApplication(), "", false);
		sync.setListener((success, cancelled) -> done[0] = success);
		sync.setRequestTypes(new ArrayList<>(Arrays.asList("category_update", "zone_update")));
		sync.execute();
		Screens.await(() -> done[0]);

		FilterCategoryActivity screen = Screens.launch(FilterCategoryActivity.class, new Intent(UMApp.getInstance(), FilterCategoryActivity.class));
		ExpandableListView list = screen.findViewById(R.id.elvCategory);
		// Five groups must be in the adapter, with Roads and its Pothole child among the row
		// texts.
		assertEquals(5, list.getExpandableListAdapter().getGroupCount());
		List<String> rows = Screens.texts(list);
		assertTrue(rows.toString(), rows.contains("Roads") && rows.contains("Pothole"));
	}
}
