/*
 * Gson target for one traffic entry, holding the from and to place names as plain text.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

/**
 * A stretch of road with heavy traffic, from one place to another.
 */
public class TrafficItem {

    @SerializedName("from") private String from;
    @SerializedName("to") private String to;

    public String getFrom() { return from; }

    public String getTo() { return to; }
}
