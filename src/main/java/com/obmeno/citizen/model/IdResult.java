/*
 * Gson maps the success flag, the error and the data object, where data holds the new issue's _id
 * and complaint number. getData returns null whenever the reply has no data key, so check
 * isSuccess before reading it.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to posting or deleting an issue: the new issue's id and complaint number on success.
 */
public class IdResult {

    @SerializedName("success") private boolean success;
    @SerializedName("error") private ApiError error;
    @SerializedName("data") private Data data;

    public boolean isSuccess() { return success; }

    public ApiError getError() { return error; }

    public Data getData() { return data; }

    public static class Data {
        @SerializedName("_id") private String id;
        @SerializedName("complaint_no") private String complaintNo;

        public String getId() { return id; }

        public String getComplaintNo() { return complaintNo; }
    }
}
