// Stands in for com.google.android.libraries.places.api.Places of the Google Places SDK: set-up
// only. It keeps the API key and hands out a client; nothing is contacted.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static PlacesClient createClient(Context context) {
        // Unlike the SDK, this works even before initialize() has run.
        return new PlacesClient() {
        };
    }
}
