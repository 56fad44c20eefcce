/*
 * Gson target for a nearby-toilets search: the data array becomes a list of Toilet entries, each
 * with its ids, address, opening times, phone and position.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Public toilets near a point, from the toilets server.
 */
public class ToiletSearchResponse {

    @SerializedName("data") private List<Toilet> toiletList;

    public List<Toilet> getToiletList() { return toiletList; }

    /**
     * Serializable, so a single Toilet can be put into an Intent extra or Bundle and handed to
     * another screen.
     */
    public static class Toilet implements Serializable {
        @SerializedName("id") private String id;
        @SerializedName("toilet_id") private String toiletId;
        @SerializedName("address") private String address;
        @SerializedName("open_hours") private String openHours;
        @SerializedName("open_days") private String openDays;
        @SerializedName("phone") private String phone;
        /**
         * Coordinates arrive as text; placing a toilet on a map needs them parsed to double, and
         * parsing fails on empty or malformed values.
         */
        @SerializedName("latitude") private String latitude;
        @SerializedName("longitude") private String longitude;

        public String getId() { return id; }

        public String getToiletId() { return toiletId; }

        public String getAddress() { return address; }

        public String getOpenHours() { return openHours; }

        public String getOpenDays() { return openDays; }

        public String getPhone() { return phone; }

        public String getLatitude() { return latitude; }

        public String getLongitude() { return longitude; }
    }
}
