/*
 * Gson fills only success from the reply. It stays false when the key is missing, so a malformed
 * reply reads as failure.
 */
package com.obmeno.citizen.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to a participation entry; only its success flag is read.
 */
public class ParticipateResponse {

    @SerializedName("success") private boolean success;

    public boolean isSuccess() { return success; }
}
