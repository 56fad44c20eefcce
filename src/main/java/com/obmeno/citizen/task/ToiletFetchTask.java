/*
 * Looks up toilets near a map coordinate on a worker thread. The LatLng must be set before
 * execute. The listener gets true only when the response includes a toilet list, which getResponse
 * then exposes.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.ToiletSearchResponse;

import com.google.android.gms.maps.model.LatLng;

/**
 * Fetches the toilets near a point through CitizenApi.getNearbyToilets.
 */
public class ToiletFetchTask extends TaskCallbacks {

    private LatLng latLng;
    private ToiletSearchResponse result;

    public ToiletFetchTask(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            result = new CitizenApi().getNearbyToilets(latLng);
            // A null list counts as failure, but an empty list still counts as success.
            return result != null && result.getToiletList() != null;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public ToiletSearchResponse getResponse() {
        return result;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
