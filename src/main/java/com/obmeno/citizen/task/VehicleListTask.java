/*
 * Fetches a ward's vehicles on a worker thread as a raw JSONArray, using the ward name set before
 * execute. Any non-null array, including an empty one, counts as success, and getResult hands the
 * array to the caller to parse.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;

import org.json.JSONArray;

/**
 * Fetches the tracked vehicles of a ward through CitizenApi.getVehiclesByWard.
 */
public class VehicleListTask extends TaskCallbacks {

    /**
     * The ward is passed by name, not by id.
     */
    private String wardName;
    private JSONArray result;

    public VehicleListTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            result = new CitizenApi().getVehiclesByWard(wardName);
            return result != null;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public JSONArray getResult() {
        return result;
    }

    public void setWardName(String wardName) {
        this.wardName = wardName;
    }
}
