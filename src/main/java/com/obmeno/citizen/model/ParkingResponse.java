/*
 * Gson maps the capitalised Message and Parkings keys onto this holder once the payload is plain
 * JSON. It has no logic, and either field is null when its key is missing.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Parking places near a point, from the parking server (after decryption and unzipping).
 */
public class ParkingResponse {

    @SerializedName("Message") private String message;
    @SerializedName("Parkings") private List<ParkingSpot> parkings;

    public String getMessage() { return message; }

    public List<ParkingSpot> getParkings() { return parkings; }
}
