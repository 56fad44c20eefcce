/*
 * Fills a map marker's info window with a vertical pair of TextViews: the bold title and the
 * formatted rating, both taken from the marker's ClusterItemJob. The map asks getInfoWindow first.
 * Because that returns null, the map then calls getInfoContents and wraps the returned view in its
 * default window.
 */
package com.obmeno.citizen.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.obmeno.citizen.model.ClusterItemJob;
import com.obmeno.sanand.R;

/**
 * Info window of a shop marker (tagged with its ClusterItemJob): the shop name over its rating,
 * inside the map's default frame.
 */
public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private final Context context;

    public MapInfoWindowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Every marker shown with this adapter must carry a ClusterItemJob tag, since the cast and
        // the getTitle call rely on it.
        ClusterItemJob item = (ClusterItemJob) marker.getTag();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setText(item.getTitle());
        TextView ratingView = new TextView(context);
        ratingView.setText(context.getString(R.string.shop_rating, item.getRating()));
        layout.addView(titleView);
        layout.addView(ratingView);
        return layout;
    }
}
