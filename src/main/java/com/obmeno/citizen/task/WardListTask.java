/*
 * Fetches a zone's vehicles on a worker thread as a raw JSONArray, using the zone id set before
 * execute. Any non-null array, including an empty one, reports success, and getResult returns it
 * for the caller to parse.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;

import org.json.JSONArray;

/**
 * Fetches the tracked vehicles of a zone through CitizenApi.getVehiclesByZone.
 */
public class WardListTask extends TaskCallbacks {

    private String zoneId;
    private JSONArray result;

    public WardListTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            result = new CitizenApi().getVehiclesByZone(zoneId);
            return result != null;
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // Both catch branches only log, so any failure ends here as false.
        return false;
    }

    public JSONArray getResult() {
        return result;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }
}
