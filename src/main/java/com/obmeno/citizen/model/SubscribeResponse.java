/*
 * Gson target for a route-subscription reply: the success flag, a user message, the error block
 * and the route_main_id.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to subscribing to a route: the subscription's id, later used to unsubscribe.
 */
public class SubscribeResponse {

    @SerializedName("success") private boolean success;
    @SerializedName("message") private String message;
    @SerializedName("error") private ApiError error;
    /**
     * Stays null when the reply has no route_main_id key.
     */
    @SerializedName("route_main_id") private String routeMainId;

    public boolean isSuccess() { return success; }

    public String getMessage() { return message; }

    public ApiError getError() { return error; }

    public String getRouteMainId() { return routeMainId; }
}
