// Stands in for com.google.android.gms.maps.model.Polygon of Google Play services maps: a polygon
// the map keeps (nothing is drawn).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
    private final List<LatLng> points;
    private float strokeWidth;
    private int strokeColor;
    private int fillColor;
    private final boolean clickable;
    private Object tag;

    public Polygon(PolygonOptions options) {
        this.points = options.points;
        this.strokeWidth = options.strokeWidth;
        this.strokeColor = options.strokeColor;
        this.fillColor = options.fillColor;
        this.clickable = options.clickable;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Setters here only store the value; in Google Maps they also change the polygon drawn on the
     * map.
     */
    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }
}
