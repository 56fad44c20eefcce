/*
 * Gson maps the reply's data object to a PreselectedWard, which stays null when the reply has no
 * data.
 */
package com.obmeno.citizen.api.response;

import com.obmeno.citizen.model.PreselectedWard;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the geozone ward finder.
 */
public class WardLookupResponse {

    @SerializedName("data") private PreselectedWard data;

    public PreselectedWard getData() { return data; }
}
