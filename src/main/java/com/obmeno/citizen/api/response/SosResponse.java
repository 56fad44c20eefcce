/*
 * Gson maps only the success flag, which is false when the key is missing.
 */
package com.obmeno.citizen.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to an SOS alert; only its success flag is read.
 */
public class SosResponse {

    @SerializedName("success") private boolean success;

    public boolean isSuccess() { return success; }
}
