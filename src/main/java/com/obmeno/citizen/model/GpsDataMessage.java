/*
 * Gson unwraps the message's data object to reach its gps_data point, reusing the point type of
 * the vehicle reply. A message without data makes getData return null.
 */
package com.obmeno.citizen.model;

import com.obmeno.citizen.api.response.IswmVehicleResponse;
import com.google.gson.annotations.SerializedName;

/**
 * Socket message carrying a vehicle's new position.
 */
public class GpsDataMessage {

    @SerializedName("data") private Data data;

    public Data getData() { return data; }

    public static class Data {
        @SerializedName("gps_data") private IswmVehicleResponse.Point gpsData;

        public IswmVehicleResponse.Point getGpsData() { return gpsData; }
    }
}
