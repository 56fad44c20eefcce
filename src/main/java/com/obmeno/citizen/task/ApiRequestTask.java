/*
 * Task that queries parking places for coordinate strings set beforehand and keeps the
 * ParkingResponse for the caller to read.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.ParkingResponse;

/**
 * Loads parking places near the given coordinates through CitizenApi.getParkingInfo.
 */
public class ApiRequestTask extends TaskCallbacks {

    private String latitude;
    private String longitude;
    private ParkingResponse result;

    public ApiRequestTask(final Context context, final String loadingMessage, final boolean showDialog) {
        // No ResultListener is passed, so the caller reads the outcome through getResponse.
        super(context, loadingMessage, null, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            result = new CitizenApi().getParkingInfo(latitude, longitude);
            // False when the reply or its parking list is null. An API error or any other
            // exception is logged and also gives false.
            return result != null && result.getParkings() != null;
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * May return a reply whose parking list is null, or null when the call threw.
     */
    public ParkingResponse getResponse() {
        return result;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
