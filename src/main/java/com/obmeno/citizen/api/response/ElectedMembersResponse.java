/*
 * Gson fills one page of members. statusCode reads 0 when its key is missing, so only an explicit
 * 104 selects the link case, and items may then be null.
 */
package com.obmeno.citizen.api.response;

import com.obmeno.citizen.model.Councillor;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of elected members. status_code 104 means message is a link to open.
 */
public class ElectedMembersResponse {

    @SerializedName("status_code") private int statusCode;
    @SerializedName("message") private String message;
    @SerializedName("elected_members") private List<Councillor> items;

    public int getStatusCode() { return statusCode; }

    public String getMessage() { return message; }

    public List<Councillor> getItems() { return items; }
}
