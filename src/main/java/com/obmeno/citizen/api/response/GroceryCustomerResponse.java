/*
 * Gson fills the lookup result. success reads false and data null when their keys are missing, so
 * data needs a null check.
 */
package com.obmeno.citizen.api.response;

import com.obmeno.citizen.model.Cart;
import com.google.gson.annotations.SerializedName;

/**
 * The grocery customer registered under a mobile number, if any.
 */
public class GroceryCustomerResponse {

    @SerializedName("success") private boolean success;
    @SerializedName("data") private Cart.Customer data;

    public boolean isSuccess() { return success; }

    public Cart.Customer getData() { return data; }
}
