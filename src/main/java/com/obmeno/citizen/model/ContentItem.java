/*
 * Gson fills these private fields from one content entry by their JSON keys. Nothing here sets
 * them after parsing, so the getters only hand back what the reply carried.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

/**
 * One dynamic-content entry (a place of a directory topic). distance is in km, as text; the image
 * URLs contain "missing_img" when the entry has no picture.
 */
public class ContentItem {

    @SerializedName("title") private String title;
    @SerializedName("description") private String description;
    @SerializedName("address") private String address;
    @SerializedName("zone_title") private String zoneTitle;
    @SerializedName("zone_name") private String zoneName;
    @SerializedName("landmark") private String landmark;
    @SerializedName("area") private String area;
    @SerializedName("email") private String email;
    @SerializedName("phone_number") private String phoneNumber;
    @SerializedName("distance") private String distance;
    /**
     * The picture reuses the CertificateInfo holder. When the reply has no image key, getImage
     * returns null rather than an empty holder.
     */
    @SerializedName("image") private CertificateInfo image;
    /**
     * The coordinates are primitive doubles, so a missing latitude or longitude reads as 0.0, not
     * null. A point the server left out can't be told apart from one really at 0,0.
     */
    @SerializedName("latitude") private double latitude;
    @SerializedName("longitude") private double longitude;

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    public String getAddress() { return address; }

    public String getZoneTitle() { return zoneTitle; }

    public String getZoneName() { return zoneName; }

    public String getLandmark() { return landmark; }

    public String getArea() { return area; }

    public String getEmail() { return email; }

    public String getPhoneNumber() { return phoneNumber; }

    public String getDistance() { return distance; }

    public CertificateInfo getImage() { return image; }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }
}
