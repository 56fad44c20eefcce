/*
 * Looks up one location record through CitizenApi.findIswmLocation and keeps the response for
 * getResult. The id comes from the public field, not from the execute arguments, so it must be
 * assigned before the task runs.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.IswmLocationResponse;

public class DetailLoadTask extends TaskCallbacks {

    private IswmLocationResponse result;
    /**
     * Read in doInBackground as it stands; a null id is passed straight to the client.
     */
    public String id;

    public DetailLoadTask(final Context context, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, null, showDialog);
    }

    /**
     * The constructor gives the base class a null listener, so this setter is the only way to
     * attach one.
     */
    public void setListener(final ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            final CitizenApi apiRequest = new CitizenApi();
            result = apiRequest.findIswmLocation(id);
            // A null response skips isSuccess and ends at return false.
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

    public IswmLocationResponse getResult() {
        return result;
    }
}
