/*
 * Builds the map's custom info window for a marker, showing the photo and address of the Issue2
 * mapped to it. The map draws an info window once as a still image, so a photo that finishes
 * loading later would not appear; on Picasso success the adapter calls showInfoWindow again.
 * refreshedMarker marks that next getInfoWindow call as the refresh, so it does not refresh once
 * more and loop.
 */
package com.obmeno.citizen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.Issue2;
import com.obmeno.sanand.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

public class MarkerInfoWindowAdapter2 implements GoogleMap.InfoWindowAdapter {
    private HashMap<Marker, Issue2> issuesByMarker;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Set just before the refresh call to showInfoWindow and cleared at the start of the next
     * getInfoWindow, so it holds a marker only between those two calls.
     */
    private Marker refreshedMarker;


    public MarkerInfoWindowAdapter2(Context context, HashMap<Marker, Issue2> issuesByMarker) {
        this.issuesByMarker = issuesByMarker;
        this.context = context;
        inflater = (LayoutInflater) UMApp.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        // True only for the call made by the success callback; clearing the field at once lets a
        // later tap on the same marker load normally.
        final boolean refreshing = marker.equals(refreshedMarker);
        refreshedMarker = null;
        View popupView  = inflater.inflate(R.layout.map_popup, null);

        // Every marker on the map must be a key in issuesByMarker, because the result is used
        // without a null check.
        final Issue2 issue = issuesByMarker.get(marker);

        ImageView photoView = (ImageView) popupView.findViewById(R.id.ivIssuePhoto);
        TextView addressView = (TextView)popupView.findViewById(R.id.tvAddress);
        com.squareup.picasso.Picasso.with(context).load(issue.getImage().getImageUrl())
                .error(R.drawable.img_place_holder)
                .placeholder(R.drawable.img_place_holder)
                .into(photoView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        // Skips the refresh on the refresh pass itself, and when the user closed
                        // the window before the photo arrived.
                        if (!refreshing && marker.isInfoWindowShown()) {
                            refreshedMarker = marker;
                            marker.showInfoWindow();
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });
        addressView.setText(issue.getAddress());

        return popupView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Not used for drawing, since the map asks for contents only when getInfoWindow returns
        // null.
        return null;
    }
}
