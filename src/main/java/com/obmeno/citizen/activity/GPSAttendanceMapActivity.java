/*
 * Shows one attendance location on a Google map inside a scrolling detail screen, with its
 * address, notes and an optional zone and ward line. onCreate copies the intent extras into
 * fields, then setupViews fills the text views and waits for the map container's first layout
 * pass. That pass sizes the map fragment and a transparent overlay to the container and only then
 * requests the map, so onMapReady, and with it the map field, arrives last. The overlay's touch
 * listener keeps the enclosing scroll view from taking drags meant for the map. A blank attendance
 * id turns the screen into a current-location view with no delete button, and the map-type toggles
 * reach the map only once it is ready.
 */
package com.obmeno.citizen.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obmeno.sanand.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class GPSAttendanceMapActivity extends AppCompatActivity implements OnMapReadyCallback {

	private TextView titleText, locationText, locationLabel, notesText, zoneWardText;
	private ImageButton deleteButton;
	private CheckedTextView standardCheck, hybridCheck, satelliteCheck;
	private FrameLayout mapContainer;
	/**
	 * Null until onMapReady runs, which can only happen after the container's layout pass has
	 * called getMapAsync; mapTypeClick guards against that window.
	 */
	private GoogleMap map;
	/**
	 * Stays null when the intent has no extra.location, in which case onMapReady adds no marker
	 * and leaves the camera where the map starts.
	 */
	private LatLng location;
	/**
	 * Start empty so setupViews can fill its views even when the intent carries no extras; an
	 * empty attendance id selects the current-location layout.
	 */
	private String address = "", notes = "", attendanceId = "";
	/**
	 * Left null unless the matching extra is present; the zone and ward line is shown only when
	 * both are set.
	 */
	private String zoneName, wardName;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gps_attendance_map);

		// Each extra is read only when its key is present, so a missing key keeps the field
		// default declared above.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("extra.location")) {
				location = extras.getParcelable("extra.location");
			}
			if (extras.containsKey("extra.address")) {
				address = extras.getString("extra.address");
			}
			if (extras.containsKey("extra.notes")) {
				notes = extras.getString("extra.notes");
			}
			if (extras.containsKey("extra.attendance.id")) {
				attendanceId = extras.getString("extra.attendance.id");
			}
			if(extras.containsKey("zone_name")) {
				zoneName = extras.getString("zone_name");
			}
			if(extras.containsKey("ward_name")) {
				wardName = extras.getString("ward_name");
			}
		}

		setupViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// The toolbar's up arrow is handled like the system back button; any other item goes to
		// the superclass.
		switch (menuItem.getItemId()) {
			case android.R.id.home:
				onBackPressed();

				return true;
		}

		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Fills the toolbar and text views straight away but leaves map creation to the one-shot
	 * layout listener, because the container has no size until it has been laid out.
	 */
	private void setupViews() {
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		titleText = (TextView) findViewById(R.id.tvActionBarTitle);
		titleText.setText(getString(R.string.detail));

		mapContainer = (FrameLayout) findViewById(R.id.flMap);
		// Size the map fragment to the container once the container has been laid out
		mapContainer.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Removing the listener first makes it fire once, so later layout passes
						// neither resize the map again nor call getMapAsync a second time.
						mapContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);

						int width = mapContainer.getWidth();
						int height = mapContainer.getHeight();

						resizeMap(width, height);
					}

				}
		);

		deleteButton = (ImageButton) findViewById(R.id.btnDelete);

		standardCheck = (CheckedTextView) findViewById(R.id.tvStandard);
		hybridCheck = (CheckedTextView) findViewById(R.id.tvHybrid);
		satelliteCheck = (CheckedTextView) findViewById(R.id.tvSatellite);

		locationText = (TextView) findViewById(R.id.tfCurrentLocation);
		locationLabel = (TextView) findViewById(R.id.labelLocation);
		zoneWardText = (TextView) findViewById(R.id.tfCurrentZoneWard);

		locationText.setText(address);

		// Both names are needed; with either one missing the view keeps whatever visibility the
		// layout file gives it.
		if((zoneName != null) && (wardName != null)) {
			zoneWardText.setText(zoneName + " (" + wardName + ")");
			zoneWardText.setVisibility(View.VISIBLE);
		}

		notesText = (TextView) findViewById(R.id.textNotes);

		// Notes made only of whitespace count as empty and show the placeholder text instead.
		if ((notes == null) || (notes.trim().toString().equals(""))) {
			notesText.setText("Not Available");
		} else {
			notesText.setText(notes);
		}

		// A blank attendance id means there is no saved record to act on, so the delete button is
		// removed from the layout and the label reads as the current location; a non-blank id
		// shows delete and the plain location label.
		if ((attendanceId == null) || (attendanceId.trim().toString().equals(""))) {
			deleteButton.setVisibility(View.GONE);
			locationLabel.setText(getString(R.string.current_location));
		} else {
			deleteButton.setVisibility(View.VISIBLE);
			locationLabel.setText(getString(R.string.location));
		}
	}

	/**
	 * Gives the map fragment's view the container's measured pixel size, sizes the overlay to
	 * match, and only then asks for the map, so onMapReady comes after the sizing.
	 */
	private void resizeMap(int width, int height) {
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

		View view = mapFragment.getView();
		view.getLayoutParams().width = width;
		view.getLayoutParams().height = height;
		view.requestLayout();

		resizeTransparentOverlay(width, height);

		mapFragment.getMapAsync(this);
	}

	private void resizeTransparentOverlay(int width, int height) {
		final ImageView view = (ImageView) findViewById(R.id.ivTransparent);
		final ScrollView scrollView = (ScrollView) findViewById(R.id.svContent);

		view.getLayoutParams().width = width;
		view.getLayoutParams().height = height;
		view.requestLayout();

		// Keep the scroll view from intercepting touches while the map is being dragged
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// DOWN and MOVE stop the scroll view from intercepting and return false, so the
				// overlay does not consume them; UP lets the scroll view intercept again and
				// consumes the event. Any other action is consumed without changing the flag.
				switch (motionEvent.getAction()){
					case MotionEvent.ACTION_DOWN:
						scrollView.requestDisallowInterceptTouchEvent(true);
						return false;
					case MotionEvent.ACTION_UP:
						scrollView.requestDisallowInterceptTouchEvent(false);
						return true;
					case MotionEvent.ACTION_MOVE:
						scrollView.requestDisallowInterceptTouchEvent(true);
						return false;
					default:
						return true;
				}
			}
		});
	}

	/**
	 * Closes the screen directly with finish(), without going through onBackPressed.
	 */
	public void backClick(View view) {
		finish();
	}

	/**
	 * Checks only the tapped option and picks its map type; a view id outside the three leaves
	 * every checkmark as it was and the type at MAP_TYPE_NORMAL.
	 */
	public void mapTypeClick(View view) {

		int type = GoogleMap.MAP_TYPE_NORMAL;

		switch (view.getId()) {
			case R.id.tvStandard:
				standardCheck.setChecked(true);
				hybridCheck.setChecked(false);
				satelliteCheck.setChecked(false);
				type = GoogleMap.MAP_TYPE_NORMAL;
				break;
			case R.id.tvSatellite:
				standardCheck.setChecked(false);
				hybridCheck.setChecked(false);
				satelliteCheck.setChecked(true);
				type = GoogleMap.MAP_TYPE_SATELLITE;
				break;
			case R.id.tvHybrid:
				standardCheck.setChecked(false);
				hybridCheck.setChecked(true);
				satelliteCheck.setChecked(false);
				type = GoogleMap.MAP_TYPE_HYBRID;
				break;
		}

		// A tap before onMapReady updates the checkmarks but not the map, and onMapReady does not
		// apply the checked type later.
		if (map != null) {
			map.setMapType(type);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;

		// newLatLngZoom centres on the location at zoom 18, the marker uses the app's pin
		// drawable, and the camera animates there from its starting view.
		if (location != null) {
			CameraUpdate cameraUpdate = CameraUpdateFactory
					.newLatLngZoom(location, 18);
			map.addMarker(new MarkerOptions()
					.position(location)
					.icon(
							BitmapDescriptorFactory
									.fromResource(R.drawable.icon_map_pin_obmeno)
					)
			);
			map.animateCamera(cameraUpdate);
		}
	}
}
