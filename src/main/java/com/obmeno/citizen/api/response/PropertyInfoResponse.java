/*
 * Only success is mapped. Gson ignores any other keys, and a missing key reads as false.
 */
package com.obmeno.citizen.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to a property information request; only its success flag is read.
 */
public class PropertyInfoResponse {

    @SerializedName("success") private boolean success;

    public boolean isSuccess() { return success; }
}
