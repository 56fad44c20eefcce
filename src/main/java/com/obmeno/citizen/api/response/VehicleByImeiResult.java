/*
 * Gson maps the traffic server's reply to a status string and a list of TrafficItem routes.
 */
package com.obmeno.citizen.api.response;

import com.obmeno.citizen.model.TrafficItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the traffic server for one vehicle IMEI: status is "success" when it was found, and
 * routes are the stretches with heavy traffic.
 */
public class VehicleByImeiResult {

    /**
     * This is compared as a string, not read as a flag. The routes list is null when the reply has
     * no routes key.
     */
    @SerializedName("status") private String status;
    @SerializedName("routes") private List<TrafficItem> routes;

    public String getStatus() { return status; }

    public List<TrafficItem> getRoutes() { return routes; }
}
