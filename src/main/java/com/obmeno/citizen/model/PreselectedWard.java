/*
 * Gson fills the four ids and names from the geozone reply, each null if its key is missing.
 * Serializable lets the whole result be put into an Intent or Bundle as one object and read back
 * as a copy.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The zone and ward that contain a point, as the geozone server finds them.
 */
public class PreselectedWard implements Serializable {

    @SerializedName("zone_id") private String zoneId;
    @SerializedName("zone_name") private String zoneName;
    @SerializedName("ward_id") private String wardId;
    @SerializedName("ward_name") private String wardName;

    public String getZoneId() { return zoneId; }

    public String getZoneName() { return zoneName; }

    public String getWardId() { return wardId; }

    public String getWardName() { return wardName; }
}
