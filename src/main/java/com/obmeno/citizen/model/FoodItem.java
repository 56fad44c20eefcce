/*
 * Gson fills the dish name and its nutrition text. The nutrition is kept as one string, with its
 * line breaks included.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

/**
 * A dish of a shop with its nutrition text (lines separated by \r\n).
 */
public class FoodItem {

    @SerializedName("name") private String name;
    @SerializedName("nutrition") private String nutrition;

    public String getName() { return name; }

    public String getNutrition() { return nutrition; }
}
