/*
 * Gson reads the success flag and a message. The message is null when absent, so check it before
 * showing it.
 */
package com.obmeno.citizen.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to rating a shop.
 */
public class ShopRatingResponse {

    @SerializedName("success") private boolean success;
    @SerializedName("message") private String message;

    public boolean isSuccess() { return success; }

    public String getMessage() { return message; }
}
