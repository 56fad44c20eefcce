/*
 * A plain Gson holder. It is Serializable so it can be parcelled inside ActionResponse, and
 * ApiResponse.Error extends it.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Error or status block of a server reply. The screens treat code 104 as "open message as a
 * link" and 302 as "signed out".
 */
public class ApiError implements Serializable {

    /**
     * 0 when the reply has no code.
     */
    @SerializedName("code") private int code;
    @SerializedName("message") private String message;
    @SerializedName("description") private String description;
    /**
     * A key separate from message; either of the two may be null.
     */
    @SerializedName("error_message") private String errorMessage;

    public int getCode() { return code; }

    public String getMessage() { return message; }

    public String getDescription() { return description; }

    public String getErrorMessage() { return errorMessage; }
}
