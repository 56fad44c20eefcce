// Stands in for com.google.android.gms.maps.model.Polyline of Google Play services maps: a line the
// map keeps (nothing is drawn).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final boolean clickable;
    private float width = 10;

    public Polyline(PolylineOptions options) {
        this.points = options.points;
        this.clickable = options.clickable;
    }

    /**
     * Only stores the width; in Google Maps the drawn line changes too.
     */
    public void setWidth(float width) {
        this.width = width;
    }
}
