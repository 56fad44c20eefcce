/*
 * Subscribes to a route stop on a worker thread, with the coordinates, stop id and route name all
 * set before execute. The listener gets true only when the response is marked successful.
 * getResult gives the response itself, and it stays null when the call threw.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.SubscribeResponse;

/**
 * Subscribes to a waste collection route stop through CitizenApi.subscribeRoute.
 */
public class SubscribeTask extends TaskCallbacks {

    /**
     * The coordinates are kept as text, so the caller formats them. Nothing here parses or
     * range-checks them.
     */
    private String latitude;
    private String longitude;
    private String stopId;
    private String routeName;
    private SubscribeResponse result;

    public SubscribeTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            result = new CitizenApi().subscribeRoute(latitude, longitude, stopId, routeName);
            return result != null && result.isSuccess();
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // Both catch branches only log, so every failure, whether an API error or anything else,
        // ends here as false.
        return false;
    }

    public SubscribeResponse getResult() {
        return result;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }
}
