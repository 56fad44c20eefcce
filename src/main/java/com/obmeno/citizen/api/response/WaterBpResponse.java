/*
 * Gson unwraps the OData envelope d.results into WaterTaxItem entries, one per connection found.
 * Each entry has a connection number, a consumer name and an address.
 */
package com.obmeno.citizen.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * SAP OData reply of the water consumer search: the matching connections.
 */
public class WaterBpResponse {

    /**
     * This is null when the reply lacks "d", and getItems may itself be null or empty, so check
     * both before indexing.
     */
    @SerializedName("d") private WaterTaxData data;

    public WaterTaxData getData() { return data; }

    public static class WaterTaxData {
        @SerializedName("results") private List<WaterTaxItem> items;

        public List<WaterTaxItem> getItems() { return items; }

        public static class WaterTaxItem {
            @SerializedName("ConnectionNumber") private String connectionNumber;
            @SerializedName("ConsumerName") private String consumerName;
            @SerializedName("Address") private String address;

            public String getConnectionNumber() { return connectionNumber; }

            public String getConsumerName() { return consumerName; }

            public String getAddress() { return address; }
        }
    }
}
