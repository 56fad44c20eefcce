/*
 * Gson target for a user record: names, contact data, avatar, login source, zone and ward, session
 * token and RWA membership. Every field is filled only by Gson and read through getters, so
 * nothing changes after parsing. Absent string keys leave null and absent booleans false.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user as the server sends it: ApiResponse.getUser(), and the profile in
 * ApiResponse.getData() and getError().getData().
 */
public class User {

    @SerializedName("_id") private String userId;
    @SerializedName("first_name") private String firstName;
    @SerializedName("last_name") private String lastName;
    @SerializedName("gender") private String gender;
    @SerializedName("email") private String email;
    @SerializedName("address") private String address;
    @SerializedName("mobile_number") private String mobileNumber;
    /**
     * Held apart from mobileNumber, alongside the mobile_change_pending flag below, so both
     * numbers can be read at once.
     */
    @SerializedName("new_mobile_number") private String newMobileNumber;
    @SerializedName("mobile_change_pending") private boolean mobileChangePending;
    @SerializedName("avatar") private Avatar avatar;
    @SerializedName("login_provider") private String loginProvider;
    @SerializedName("social_provider") private String socialProvider;
    @SerializedName("zone_id") private String zoneId;
    @SerializedName("zone_name") private String zoneName;
    @SerializedName("ward_id") private String wardId;
    /**
     * Arrives in the same record as the profile, so a parsed User carries it; null when the key is
     * absent.
     */
    @SerializedName("session_token") private String sessionToken;
    @SerializedName("verified") private boolean verified;
    @SerializedName("rwa_membership_id") private String rwaMembershipId;
    @SerializedName("rwa_office_id") private String rwaOfficeId;

    public String getUserId() { return userId; }
    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getGender() { return gender; }
    public String getEmail() { return email; }
    public String getAddress() { return address; }
    public String getMobileNumber() { return mobileNumber; }
    public String getNewMobileNumber() { return newMobileNumber; }
    public boolean isMobileChangePending() { return mobileChangePending; }
    public Avatar getAvatar() { return avatar; }
    public String getLoginProvider() { return loginProvider; }
    public String getSocialProvider() { return socialProvider; }
    public String getZoneId() { return zoneId; }
    public String getZoneName() { return zoneName; }
    public String getWardId() { return wardId; }
    public String getSessionToken() { return sessionToken; }
    public boolean isVerified() { return verified; }
    public String getRwaMembershipId() { return rwaMembershipId; }
    public String getRwaOfficeId() { return rwaOfficeId; }

    /**
     * Wraps the avatar object of the reply; avatar is null when the reply has none, so check
     * getAvatar() before calling getUrl().
     */
    public static class Avatar {
        @SerializedName("url") private String url;

        public String getUrl() { return url; }
    }
}
