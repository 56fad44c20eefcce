/*
 * Gson target for a submit reply; callers read isSuccess first and then the message or the error
 * details.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of a plain submit: a success flag, a message for the user and, on failure, an error block.
 * Some replies carry the error under "status" instead of "error".
 */
public class SubmitResponse {

    @SerializedName("success") private boolean success;
    @SerializedName("message") private String message;
    @SerializedName("error") private ApiError error;
    /**
     * Parsed into the same ApiError type as error, so failure details may sit in getError or in
     * getStatus; each is null when its key is absent.
     */
    @SerializedName("status") private ApiError status;

    public boolean isSuccess() { return success; }

    public void setSuccess(boolean success) { this.success = success; }

    public String getMessage() { return message; }

    public ApiError getError() { return error; }

    public ApiError getStatus() { return status; }
}
