/*
 * Requests welfare schemes for an integer code through CitizenApi.getWelfareSchemes and keeps the
 * SchemesResponse for getResult.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.SchemesResponse;

public class StatusCheckTask extends TaskCallbacks {

    private SchemesResponse result;
    /**
     * An int, so it defaults to 0, and 0 is what gets sent if setStatusCode is never called.
     */
    private int statusCode;

    public StatusCheckTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            final CitizenApi apiRequest = new CitizenApi();
            // Reads the code through the getter rather than the field, so a subclass that
            // overrides getStatusCode changes what is sent.
            result = apiRequest.getWelfareSchemes(getStatusCode());
            // A null response skips isSuccess and returns false.
            if (result != null) {
                return result.isSuccess();
            }
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public SchemesResponse getResult() {
        return result;
    }
}
