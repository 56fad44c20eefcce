/*
 * A reply without a success key reads as false, because the flag is a primitive boolean.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the grocery server (creating an order); only its success flag is read.
 */
public class GroceryCreateResponse {

    @SerializedName("success") private boolean success;

    public boolean isSuccess() { return success; }
}
