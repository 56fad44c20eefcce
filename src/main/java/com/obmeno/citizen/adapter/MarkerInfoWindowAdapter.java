/*
 * Builds the content view on each call from the marker's ParkingSpot and records its measured
 * height as a side effect. So getWindowHeight only means something after the map has asked for a
 * window.
 */
package com.obmeno.citizen.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.ParkingSpot;
import com.obmeno.sanand.R;

import java.util.HashMap;

/**
 * Info window of a parking marker: the address and the free car and bike slots of the
 * ParkingSpot mapped to it. getWindowHeight gives the height of the last window built, so the
 * camera can make room for it.
 */
public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * The caller's map is held, not copied, so markers the caller adds later are found too.
     */
    private final HashMap<Marker, ParkingSpot> parkingByMarker;
    /**
     * Zero until the first window is built, then overwritten on every call, so it reflects the
     * latest marker.
     */
    private int windowHeight = 0;

    public MarkerInfoWindowAdapter(HashMap<Marker, ParkingSpot> parkingByMarker) {
        this.parkingByMarker = parkingByMarker;
    }

    public int getWindowHeight() {
        return windowHeight;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default frame and makes the map ask getInfoContents for
        // the inside.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        ParkingSpot parking = parkingByMarker.get(marker);
        UMApp app = UMApp.getInstance();
        LinearLayout layout = new LinearLayout(app);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView addressView = new TextView(app);
        addressView.setTypeface(Typeface.DEFAULT_BOLD);
        addressView.setText(parking.getAddress());
        TextView carsView = new TextView(app);
        carsView.setText(app.getString(R.string.parking_cars, parking.getFourWheelerVacant(), parking.getFourWheelerTotal()));
        TextView bikesView = new TextView(app);
        bikesView.setText(app.getString(R.string.parking_bikes, parking.getTwoWheelerVacant(), parking.getTwoWheelerTotal()));
        layout.addView(addressView);
        layout.addView(carsView);
        layout.addView(bikesView);
        // Measured with unspecified width and height to get the natural size before the map lays
        // the view out.
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        windowHeight = layout.getMeasuredHeight();
        return layout;
    }
}
