/*
 * Gson data holder for one parking entry. Deserialization fills each field under the JSON key
 * named in its annotation, and the class offers only getters. A key missing from the response
 * leaves its field null, so callers must check before parsing the availability, capacity, charge
 * or coordinate strings into numbers.
 */
package com.obmeno.citizen.smartparking.model;

import com.google.gson.annotations.SerializedName;

/**
 * One parking place of the smart-parking service. Every value arrives as text, counts included.
 */
public class ParkingPlace {

    @SerializedName("name") private String name;
    @SerializedName("address") private String address;
    @SerializedName("distance") private String distance;
    @SerializedName("car_available") private String carAvailable;
    @SerializedName("car_capacity") private String carCapacity;
    @SerializedName("bike_available") private String bikeAvailable;
    @SerializedName("bike_capacity") private String bikeCapacity;
    /**
     * Coordinates are strings too, so a caller that needs a map position must parse both. A
     * non-numeric value fails there, not during deserialization.
     */
    @SerializedName("latitude") private String latitude;
    @SerializedName("longitude") private String longitude;
    @SerializedName("image_url") private String imageUrl;
    @SerializedName("car_charge") private String carCharge;
    @SerializedName("bike_charge") private String bikeCharge;

    public String getName() { return name; }

    public String getAddress() { return address; }

    public String getDistance() { return distance; }

    public String getCarAvailable() { return carAvailable; }

    public String getCarCapacity() { return carCapacity; }

    public String getBikeAvailable() { return bikeAvailable; }

    public String getBikeCapacity() { return bikeCapacity; }

    public String getLatitude() { return latitude; }

    public String getLongitude() { return longitude; }

    public String getImageUrl() { return imageUrl; }

    public String getCarCharge() { return carCharge; }

    public String getBikeCharge() { return bikeCharge; }
}
