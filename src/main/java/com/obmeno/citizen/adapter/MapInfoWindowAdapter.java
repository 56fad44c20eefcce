/*
 * Builds custom info windows for map markers from a Marker-to-ContentItem map supplied by the
 * caller. For each marker shown, getInfoWindow inflates a fresh layout and looks up that marker's
 * ContentItem. It fills the title, description, address, zone, landmark, email and phone, hiding
 * any field that is null, empty or the text "null", and then adds the distance in kilometres.
 * Because getInfoWindow returns a full view, it replaces the default window frame, and
 * getInfoContents returns null.
 */
package com.obmeno.citizen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.ContentItem;
import com.obmeno.sanand.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private View infoView;
    /**
     * Shared with the caller, which adds one entry per marker; a marker with no entry gives a null
     * item.
     */
    private HashMap<Marker, ContentItem> markerContents;
    private LayoutInflater inflater;

    public MapInfoWindowAdapter(HashMap<Marker, ContentItem> markerContents) {
        this.markerContents = markerContents;
        // The inflater comes from the application instance, because the adapter is given no
        // Activity context.
        inflater = (LayoutInflater) UMApp.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getInfoWindow(Marker marker) {
        // Inflates a new view on every call; Google Maps draws the returned view as a static
        // image, so each window is built from scratch for its marker.
        infoView = inflater.inflate(R.layout.item_content_map, null);

        ContentItem item = markerContents.get(marker);

        TextView titleText = (TextView) infoView.findViewById(R.id.tvTitle);
        TextView descriptionText = (TextView) infoView.findViewById(R.id.tvDescription);
        TextView addressText = (TextView) infoView.findViewById(R.id.tvAddress);
        TextView zoneText = (TextView) infoView.findViewById(R.id.tvZone);
        TextView landmarkText = (TextView) infoView.findViewById(R.id.tvLandmark);
        TextView emailText = (TextView) infoView.findViewById(R.id.tvEmail);
        TextView phoneText = (TextView) infoView.findViewById(R.id.tvPhoneNumber);
        TextView distanceText = (TextView) infoView.findViewById(R.id.tvDistance);

        // Set contentTitle
        titleText.setText(item.getTitle());

        // Unlike the list rows, values here are shown without trim.
        if (item.getDescription() != null && !item.getDescription().equals("null") && !item.getDescription().equals("")) {
            descriptionText.setText(item.getDescription());
            descriptionText.setVisibility(View.VISIBLE);
        } else {
            descriptionText.setVisibility(View.GONE);
        }

        if (item.getAddress() != null && !item.getAddress().equals("null") && !item.getAddress().equals("")) {
            addressText.setText(item.getAddress());
            addressText.setVisibility(View.VISIBLE);
        } else {
            addressText.setVisibility(View.GONE);
        }

        if (item.getZoneTitle() != null && !item.getZoneTitle().equals("null") && !item.getZoneTitle().equals("")) {
            String zoneName = item.getZoneName();
            // For example, title "Ward" with zone name "5" shows "Ward 5", and a missing zone name
            // leaves just "Ward".
            zoneText.setText(item.getZoneTitle()
                    + (zoneName != null && !zoneName.equals("null") && !zoneName.equals("") ? " " + zoneName : ""));
            zoneText.setVisibility(View.VISIBLE);
        } else {
            zoneText.setVisibility(View.GONE);
        }

        if (item.getLandmark() != null && !item.getLandmark().equals("null") && !item.getLandmark().equals("")) {
            landmarkText.setText(item.getLandmark());
            landmarkText.setVisibility(View.VISIBLE);
        } else {
            landmarkText.setVisibility(View.GONE);
        }

        if (item.getEmail() != null && !item.getEmail().equals("null") && !item.getEmail().equals("")) {
            emailText.setText(item.getEmail());
            emailText.setVisibility(View.VISIBLE);
        } else {
            emailText.setVisibility(View.GONE);
        }

        if (item.getPhoneNumber() != null && !item.getPhoneNumber().equals("null") && !item.getPhoneNumber().equals("")) {
            phoneText.setText(item.getPhoneNumber());
            phoneText.setVisibility(View.VISIBLE);
        } else {
            phoneText.setVisibility(View.GONE);
        }

        // Distance gets no empty check and always has " KM" appended; e.g. "3.2" becomes "3.2 KM",
        // and a null distance becomes "null KM" through string concatenation.
        distanceText.setText(item.getDistance() + " KM");

        return infoView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Google Maps calls this only when getInfoWindow returns null, which this adapter does not
        // do.
        return null;
    }

}
