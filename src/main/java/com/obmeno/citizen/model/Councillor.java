/*
 * Gson fills an elected member's record from its JSON keys, and every field except firstInGroup is
 * only read back through getters. firstInGroup has no getter here, so it only holds what
 * setFirstInGroup put in.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

/**
 * An elected member. has_ward says whether the member stands for a ward; firstInGroup is set by
 * the list screen when it groups members by zone.
 */
public class Councillor {

    @SerializedName("member_id") private String memberId;
    @SerializedName("name") private String name;
    @SerializedName("description") private String description;
    @SerializedName("address") private String address;
    @SerializedName("zone") private String zone;
    @SerializedName("ward") private String ward;
    /**
     * This is a primitive boolean, so a reply without has_ward reads as false, the same as a
     * member who has no ward.
     */
    @SerializedName("has_ward") private boolean hasWard;
    @SerializedName("landmark") private String landmark;
    @SerializedName("area") private String area;
    @SerializedName("email") private String email;
    @SerializedName("phone") private String phone;
    @SerializedName("distance") private String distance;
    @SerializedName("image") private CertificateInfo image;
    private boolean firstInGroup;

    public String getMemberId() { return memberId; }

    public String getName() { return name; }

    public String getDescription() { return description; }

    public String getAddress() { return address; }

    public String getZone() { return zone; }

    public String getWard() { return ward; }

    public boolean hasWard() { return hasWard; }

    public String getLandmark() { return landmark; }

    public String getArea() { return area; }

    public String getEmail() { return email; }

    public String getPhone() { return phone; }

    public String getDistance() { return distance; }

    public CertificateInfo getImage() { return image; }

    public void setFirstInGroup(boolean firstInGroup) { this.firstInGroup = firstInGroup; }
}
