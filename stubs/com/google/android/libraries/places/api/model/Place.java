// Stands in for com.google.android.libraries.places.api.model.Place of Google Places: a chosen place.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * Unlike Google Places' Place, offers no getId or getAddress getter.
 */
public final class Place {
    private final String id;
    private final String name;
    private final LatLng latLng;
    private final String address;

    public enum Field {
        ID, NAME, LAT_LNG, ADDRESS
    }

    public Place(String id, String name, LatLng latLng, String address) {
        this.id = id;
        this.name = name;
        this.latLng = latLng;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
