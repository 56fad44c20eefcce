/*
 * Gson target for the shop list reply: a server message and the list of Shop entries, each left
 * null when its key is absent.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The shops of the hygiene-rating list.
 */
public class ShopListResponse {

    @SerializedName("message") private String message;
    @SerializedName("shops") private List<Shop> shops;

    public String getMessage() { return message; }

    public List<Shop> getShops() { return shops; }
}
