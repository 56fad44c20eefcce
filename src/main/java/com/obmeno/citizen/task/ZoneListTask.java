/*
 * Loads the zone list in the background and keeps the raw JSON array, which the caller reads
 * through getResult once the task reports success.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;

import org.json.JSONArray;

/**
 * Fetches the vehicle tracking zones through CitizenApi.getVehicleZones.
 */
public class ZoneListTask extends TaskCallbacks {

    private JSONArray result;

    public ZoneListTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            result = new CitizenApi().getVehicleZones();
            // Any array counts as success, an empty one included; an exception leaves result as it
            // was (null on the first run) and returns false.
            return result != null;
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public JSONArray getResult() {
        return result;
    }
}
