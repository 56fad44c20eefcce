/*
 * Gson unwraps the socket message's data object to reach its eta, which reuses the lane-info type
 * of the location reply. A message without data makes getData return null.
 */
package com.obmeno.citizen.model;

import com.obmeno.citizen.api.response.IswmLocationResponse;
import com.google.gson.annotations.SerializedName;

/**
 * Socket message carrying a new expected (or actual) passing time at the user's stop.
 */
public class EtaChangedMessage {

    @SerializedName("data") private Data data;

    public Data getData() { return data; }

    public static class Data {
        @SerializedName("eta") private IswmLocationResponse.GeocodeResult.LaneInfo eta;

        public IswmLocationResponse.GeocodeResult.LaneInfo getEta() { return eta; }
    }
}
