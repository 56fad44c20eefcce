/*
 * Gson maps formatted_address and the results list, and each result holds only its address
 * components. A missing key leaves its field null, so the results list can be absent.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A reverse-geocoded place (Google geocoding shape): the full address and the results whose
 * address components postIssue sends one by one.
 */
public class GeoLocationResult {

    @SerializedName("formatted_address") private String formattedAddress;
    @SerializedName("results") private List<GeoResult> results;

    public String getFormattedAddress() { return formattedAddress; }

    public List<GeoResult> getResults() { return results; }
}
