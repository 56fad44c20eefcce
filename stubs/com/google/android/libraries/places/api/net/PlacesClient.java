// Stands in for com.google.android.libraries.places.api.net.PlacesClient of the Google Places SDK.
// The app only keeps the client; it calls none of its requests.
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}
