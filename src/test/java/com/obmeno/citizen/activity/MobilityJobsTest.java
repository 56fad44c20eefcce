package com.obmeno.citizen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.obmeno.citizen.Screens;
import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.MenuItem2;
import com.obmeno.citizen.model.VehicleInfo;
import com.obmeno.sanand.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class MobilityJobsTest {

	private StubBackend backend;

	@Before
	public void start() {
		backend = StubBackend.start();
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** Opens the home tile of the given menu name and returns the screen it started. */
	private static Intent openTile(String name) {
		HomeActivity home = Screens.launch(HomeActivity.class, null);
		Screens.await(() -> UMApp.getInstance().getPrefs().getMenuList() != null);
		for (MenuItem2 item : UMApp.getInstance().getPrefs().getMenuList()) {
			if (item.getName().equals(name)) home.onMenuItemSelected(item);
		}
		return shadowOf(home).getNextStartedActivity();
	}

	private static GoogleMap map(android.support.v7.app.AppCompatActivity screen) {
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		return map[0];
	}

	private static void pick(Spinner spinner, int count, int position) {
		Screens.await(() -> spinner.getCount() == count && spinner.getOnItemSelectedListener() != null);
		spinner.setSelection(position, false);
		Screens.await(() -> true);
	}

	@Test
	public void trackAWasteVehicleByZoneAndWard() {
		VTMSActivity vtms = Screens.launch(VTMSActivity.class, openTile("iswm_vehicle_tracking"));
		pick((Spinner) vtms.findViewById(R.id.spzone), 3, 2);
		pick((Spinner) vtms.findViewById(R.id.spward), 2, 1);
		pick((Spinner) vtms.findViewById(R.id.spvehicle), 2, 1);
		vtms.onTrackVehicle(null);
		Intent shown = shadowOf(vtms).getNextStartedActivity();
		assertEquals(2201L, ((VehicleInfo) shown.getSerializableExtra("extra.vehicle.info")).getVehicleId());

		VTMSMapActivity map = Screens.launch(VTMSMapActivity.class, shown);
		assertEquals(22.9801, map(map).getCameraPosition().target.latitude, 1e-6);
	}
}
