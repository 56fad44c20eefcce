// Stands in for com.google.android.gms.maps.model.BitmapDescriptor of Google Play services maps:
// remembers which marker image was asked for (a drawable resource, or the default pin's hue).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;
    final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
