/*
 * Gson target for a delete reply: a list of ApiError entries and a message; errors is null when
 * the key is absent and may also be empty.
 */
package com.obmeno.citizen.model.response;

import com.obmeno.citizen.model.ApiError;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the grocery server to deleting an order.
 */
public class DeleteResponse {

    @SerializedName("errors") private List<ApiError> errors;
    @SerializedName("message") private String message;

    public List<ApiError> getErrors() { return errors; }

    public String getMessage() { return message; }
}
