/*
 * Builds Gson JsonObject request bodies from name/value string pairs through one eagerly created
 * shared instance.
 */
package com.obmeno.citizen.smartparking.api;

import com.google.gson.JsonObject;

/**
 * Builds the JSON bodies of smart-parking requests.
 */
public class RequestBuilder {

    private static final RequestBuilder instance = new RequestBuilder();

    public static RequestBuilder getInstance() {
        return instance;
    }

    /** Takes alternating names and values, e.g. ("lat", "23.1", "long", "79.9"). */
    public JsonObject createParams(String... namesAndValues) {
        JsonObject params = new JsonObject();
        // Pairs are read two at a time, so a trailing name without a value is dropped: ("a", "1",
        // "b") yields {"a":"1"}. No arguments yield an empty object, and a repeated name keeps its
        // last value.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            params.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }
}
