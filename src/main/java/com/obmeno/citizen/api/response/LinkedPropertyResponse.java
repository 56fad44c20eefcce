/*
 * Gson unwraps the SAP OData JSON envelope: the top-level "d" object holds "results", the list of
 * linked properties. Keys are PascalCase and Gson matches them case-sensitively.
 */
package com.obmeno.citizen.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * SAP OData reply listing the properties linked to the user, with their dues.
 */
public class LinkedPropertyResponse {

    @SerializedName("d") private PropertyData data;

    public PropertyData getData() { return data; }

    public static class PropertyData {
        @SerializedName("results") private List<Property> properties;

        public List<Property> getProperties() { return properties; }

        public static class Property {
            @SerializedName("PropertyId") private String propertyId;
            @SerializedName("Address") private String address;
            @SerializedName("Ward") private String ward;
            @SerializedName("RateZone") private String rateZone;
            /**
             * The due amount arrives as text, for example "1250.50". Parse it into a decimal
             * before any arithmetic; null when the key is absent.
             */
            @SerializedName("TotalDue") private String totalDue;

            public String getPropertyId() { return propertyId; }

            public String getAddress() { return address; }

            public String getWard() { return ward; }

            public String getRateZone() { return rateZone; }

            public String getTotalDue() { return totalDue; }
        }
    }
}
