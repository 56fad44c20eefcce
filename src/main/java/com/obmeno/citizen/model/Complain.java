/*
 * Serializable all the way down, because Field and Location travel inside it with AccessMenuTags.
 * Every nested class must stay Serializable, or writing the object throws
 * NotSerializableException. It is getter-only: missing blocks read as null and missing editable
 * flags as false.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Settings of a complaint form opened from a menu: screen title, button text and, per field, a
 * hint, a preset value and whether the user may change it. Location values are strings.
 */
public class Complain implements Serializable {

    @SerializedName("title") private String title;
    @SerializedName("action_name") private String actionName;
    @SerializedName("description") private Field description;
    @SerializedName("address") private Field address;
    @SerializedName("location") private Location location;

    public String getTitle() { return title; }

    public String getActionName() { return actionName; }

    public Field getDescription() { return description; }

    public Field getAddress() { return address; }

    public Location getLocation() { return location; }

    /**
     * One Field type serves both the description and the address.
     */
    public static class Field implements Serializable {
        @SerializedName("hint") private String hint;
        @SerializedName("default_value") private String defaultValue;
        @SerializedName("editable") private boolean editable;

        public String getHint() { return hint; }

        public String getDefaultValue() { return defaultValue; }

        public boolean isEditable() { return editable; }
    }

    public static class Location implements Serializable {
        /**
         * The coordinates arrive as text, so callers have to parse them; Double.parseDouble throws
         * on null or non-numeric input.
         */
        @SerializedName("latitude") private String latitude;
        @SerializedName("longitude") private String longitude;
        @SerializedName("editable") private boolean editable;

        public String getLatitude() { return latitude; }

        public String getLongitude() { return longitude; }

        public boolean isEditable() { return editable; }
    }
}
