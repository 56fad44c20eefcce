/*
 * The caller sets the registration number with setCode before the task runs, and doInBackground
 * sends it and keeps the response for getResult. Success needs both a response and its details. A
 * reply without details therefore counts as failure, although getResult still returns it.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.PropertyTrackResponse;

/**
 * Tracks a property information request by its registration number through
 * CitizenApi.trackPropertyInformation.
 */
public class PropertyDetailTask extends TaskCallbacks {

    /**
     * Has no default and is not set by the constructor, so it stays null until setCode is called
     * and is sent as it is.
     */
    private String code;
    private PropertyTrackResponse result;

    public PropertyDetailTask(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            result = new CitizenApi().trackPropertyInformation(code);
            return result != null && result.getDetails() != null;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public PropertyTrackResponse getResult() {
        return result;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
