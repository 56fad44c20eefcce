/*
 * Gson decodes one shop with its position, an optional rating, a nested category holding just a
 * name and a nested Details holding the rating server's id. All three classes are Serializable, so
 * the whole shop can travel in an Intent or Bundle.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A food shop of the hygiene-rating list. image is a file name under CitizenApi.shopsUrl; rating
 * is null for a shop nobody has rated.
 */
public class Shop implements Serializable {

    @SerializedName("name") private String name;
    @SerializedName("image") private String image;
    @SerializedName("latitude") private double latitude;
    @SerializedName("longitude") private double longitude;
    /**
     * Boxed, so a missing rating is null rather than 0.0; unboxing it into a double without a null
     * check throws NullPointerException.
     */
    @SerializedName("rating") private Double rating;
    @SerializedName("category") private ShopCategory category;
    @SerializedName("details") private Details details;

    public String getName() { return name; }

    public String getImage() { return image; }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public Double getRating() { return rating; }

    public ShopCategory getCategory() { return category; }

    public Details getDetails() { return details; }

    public static class ShopCategory implements Serializable {
        @SerializedName("name") private String name;

        public String getName() { return name; }
    }

    /** The shop's record on the rating server; its id is what item lists and ratings use. */
    public static class Details implements Serializable {
        /**
         * Boxed for the same reason: null when the server sends no id.
         */
        @SerializedName("id") private Integer id;

        public Integer getId() { return id; }
    }
}
