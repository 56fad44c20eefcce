/*
 * Resolves the zone and ward for a Location on a worker thread; the location must be set before
 * execute. Any non-null response counts as success whatever it holds, so success only says that a
 * response arrived. The caller reads the actual values from getResponse.
 */
package com.obmeno.citizen.task;

import android.content.Context;
import android.location.Location;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.WardLookupResponse;

/**
 * Finds the zone and ward of a location through CitizenApi.findWard.
 */
public class WardLookupTask extends TaskCallbacks {

    private Location location;
    private WardLookupResponse result;

    public WardLookupTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            result = new CitizenApi().findWard(location);
            // No field of the response is checked here.
            return result != null;
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public WardLookupResponse getResponse() {
        return result;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
