/*
 * Calls getAllVehicles with no inputs on execution and keeps the returned JSON array for
 * getResult; any non-null array, even an empty one, counts as success.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;

import org.json.JSONArray;

/**
 * Fetches every tracked vehicle through CitizenApi.getAllVehicles.
 */
public class LocationVehicleTask extends TaskCallbacks {

    private JSONArray result;

    public LocationVehicleTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // Takes no setters or execute arguments; an exception is printed and yields false with
            // result still null.
            result = new CitizenApi().getAllVehicles();
            return result != null;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public JSONArray getResult() {
        return result;
    }
}
