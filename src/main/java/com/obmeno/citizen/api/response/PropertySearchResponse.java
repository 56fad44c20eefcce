/*
 * Gson unwraps the OData envelope in two levels: d maps to PropertyListData, and its results list
 * holds one PropertyItem per matching property, each carrying only its PropertyId.
 */
package com.obmeno.citizen.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * SAP OData reply of the property search: {"d": {"results": [...]}}.
 */
public class PropertySearchResponse {

    /**
     * This is null when the reply lacks "d", so check it before calling getProperties.
     */
    @SerializedName("d") private PropertyListData data;

    public PropertyListData getData() { return data; }

    public static class PropertyListData {
        @SerializedName("results") private List<PropertyItem> properties;

        public List<PropertyItem> getProperties() { return properties; }

        public static class PropertyItem {
            @SerializedName("PropertyId") private String propertyId;

            public String getPropertyId() { return propertyId; }
        }
    }
}
