/*
 * Gson fills items with the shop's FoodItem entries. The list is null, not empty, when the reply
 * has no "items" key.
 */
package com.obmeno.citizen.api.response;

import com.obmeno.citizen.model.FoodItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The dishes of one shop.
 */
public class ShopItemListResponse {

    @SerializedName("items") private List<FoodItem> items;

    public List<FoodItem> getItems() { return items; }
}
