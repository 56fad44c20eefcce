// Stands in for com.google.android.gms.location.FusedLocationProviderClient of Google Play services
// location: the last location comes from Android's LocationManager (see FusedLocationProviderApi).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        // The task is already complete when it is returned; in Play services it normally completes
        // later.
        return Tasks.forResult(FusedLocationProviderApi.lastLocation(context));
    }
}
