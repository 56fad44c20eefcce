/*
 * Read-only Gson model; date and time arrive as separate strings and are not parsed here.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

/**
 * One marked attendance: where and when it was marked, and whether that was in the office.
 */
public class AttendanceRecord {

    @SerializedName("zone_name") private String zoneName;
    @SerializedName("ward_name") private String wardName;
    /**
     * Missing coordinates become 0.0, which cannot be told apart from a real point at 0,0.
     */
    @SerializedName("latitude") private double latitude;
    @SerializedName("longitude") private double longitude;
    @SerializedName("address") private String address;
    @SerializedName("notes") private String notes;
    /**
     * false when the key is absent.
     */
    @SerializedName("in_office") private boolean inOffice;
    @SerializedName("date") private String date;
    @SerializedName("time") private String time;

    public String getZoneName() { return zoneName; }

    public String getWardName() { return wardName; }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public String getAddress() { return address; }

    public String getNotes() { return notes; }

    public boolean isInOffice() { return inOffice; }

    public String getDate() { return date; }

    public String getTime() { return time; }
}
