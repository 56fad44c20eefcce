/*
 * Gson maps the server's capitalised keys onto string fields, and the getters return them
 * unparsed, so the caller must parse any number or coordinate. Each value stays null when its key
 * is missing.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

/**
 * One parking place. All values are strings as the server sends them; "" or "--" means unknown.
 */
public class ParkingSpot {

    @SerializedName("Address") private String address;
    /**
     * Parse these with Double.parseDouble only after ruling out "" and "--", because both throw
     * NumberFormatException.
     */
    @SerializedName("Latitude") private String latitude;
    @SerializedName("Longitude") private String longitude;
    @SerializedName("TwoWheelerTotal") private String twoWheelerTotal;
    @SerializedName("FourWheelerTotal") private String fourWheelerTotal;
    /**
     * Vacant and total counts come separately for each vehicle type; with a total of "50" and "12"
     * vacant, 38 are taken once both are parsed as integers.
     */
    @SerializedName("TwoWheelerVacant") private String twoWheelerVacant;
    @SerializedName("FourWheelerVacant") private String fourWheelerVacant;
    @SerializedName("TwoWheelerFare") private String twoWheelerFare;
    @SerializedName("FourWheelerFare") private String fourWheelerFare;

    public String getAddress() { return address; }

    public String getLatitude() { return latitude; }

    public String getLongitude() { return longitude; }

    public String getTwoWheelerTotal() { return twoWheelerTotal; }

    public String getFourWheelerTotal() { return fourWheelerTotal; }

    public String getTwoWheelerVacant() { return twoWheelerVacant; }

    public String getFourWheelerVacant() { return fourWheelerVacant; }

    public String getTwoWheelerFare() { return twoWheelerFare; }

    public String getFourWheelerFare() { return fourWheelerFare; }
}
