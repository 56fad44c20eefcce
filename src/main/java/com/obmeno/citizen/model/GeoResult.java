/*
 * Gson reads only the address_components key of a result. Every other key in the geocoding result
 * is ignored.
 */
package com.obmeno.citizen.model;

import com.obmeno.citizen.api.response.geocode.AddressComponent;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One geocoding result: its address components.
 */
public class GeoResult {

    @SerializedName("address_components") private List<AddressComponent> addressComponents;

    public List<AddressComponent> getAddressComponents() { return addressComponents; }
}
