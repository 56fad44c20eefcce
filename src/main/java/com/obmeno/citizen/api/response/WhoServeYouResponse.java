/*
 * Gson maps the reply onto an ApiError-typed status, the ward's code and name, the zone's name and
 * the list of Officer entries.
 */
package com.obmeno.citizen.api.response;

import com.obmeno.citizen.model.ApiError;
import com.obmeno.citizen.model.Officer;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The officers of a department who serve the ward around a point, with that ward and zone.
 */
public class WhoServeYouResponse {

    /**
     * The status key reuses the ApiError type. It is null when the reply has no status.
     */
    @SerializedName("status") private ApiError status;
    /**
     * ward and ward_name are separate keys, so this value is kept apart from the display name.
     */
    @SerializedName("ward") private String ward;
    @SerializedName("ward_name") private String wardName;
    @SerializedName("zone_name") private String zoneName;
    @SerializedName("officers") private List<Officer> officers;

    public ApiError getStatus() { return status; }

    public String getWard() { return ward; }

    public String getWardName() { return wardName; }

    public String getZoneName() { return zoneName; }

    public List<Officer> getOfficers() { return officers; }
}
