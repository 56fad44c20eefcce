/*
 * Gson reads long_name into name, along with the list of type strings. A component's kind is found
 * by checking whether types contains the wanted type.
 */
package com.obmeno.citizen.api.response.geocode;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One address component of a geocoding result, e.g. a locality or postal code, with its types.
 */
public class AddressComponent {

    @SerializedName("long_name") private String name;
    @SerializedName("types") private List<String> types;

    public String getName() { return name; }

    public List<String> getTypes() { return types; }
}
