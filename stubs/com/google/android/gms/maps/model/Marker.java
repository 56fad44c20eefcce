// Stands in for com.google.android.gms.maps.model.Marker of Google Play services maps: a marker the
// map keeps (nothing is drawn). Showing its info window asks the map's InfoWindowAdapter for the view.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final Consumer<Marker> infoWindowShower;
    private LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private float rotation;
    private Object tag;
    private boolean draggable;
    private boolean infoWindowShown;

    /** infoWindowShower is the map's way of showing this marker's info window. */
    public Marker(MarkerOptions options, Consumer<Marker> infoWindowShower) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position");
        }
        this.infoWindowShower = infoWindowShower;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
        this.rotation = options.rotation;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        infoWindowShower.accept(this);
    }

    public boolean isInfoWindowShown() {
        // Once shown, this stays true here, even after a map tap or another marker's window closes
        // it; in Play services it turns false then.
        return infoWindowShown;
    }
}
