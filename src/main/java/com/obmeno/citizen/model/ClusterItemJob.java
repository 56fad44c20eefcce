/*
 * Wraps a Shop for a map marker. Each getter reads the shop at the time of the call, so changes to
 * the shop show on the next call, and getPosition builds a new LatLng every time.
 */
package com.obmeno.citizen.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A shop as a map marker: its position, title and rating.
 */
public class ClusterItemJob {

    private final Shop shop;

    public ClusterItemJob(Shop shop) {
        this.shop = shop;
    }

    public LatLng getPosition() { return new LatLng(shop.getLatitude(), shop.getLongitude()); }

    public String getTitle() { return shop.getName(); }

    public Double getRating() { return shop.getRating(); }
}
