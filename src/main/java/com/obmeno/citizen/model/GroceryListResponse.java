/*
 * Gson maps the success flag and a data list of items, each with a numeric id, a name and a unit
 * as text. The items have no setters, so they are read-only after parsing.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The grocery catalogue.
 */
public class GroceryListResponse {

    @SerializedName("success") private boolean success;
    @SerializedName("data") private List<GroceryItem> data;

    public boolean isSuccess() { return success; }

    public List<GroceryItem> getData() { return data; }

    public static class GroceryItem {
        /**
         * The id is a primitive int, so an item without an id reads as 0.
         */
        @SerializedName("id") private int id;
        @SerializedName("name") private String name;
        @SerializedName("unit") private String unit;

        public int getId() { return id; }

        public String getName() { return name; }

        public String getUnit() { return unit; }
    }
}
