/*
 * Fetches the subscribed-routes response with a new CitizenApi client and keeps it for the caller
 * to read through getResult after the task has run. The constructor takes the listener before the
 * loading message and hands both to TaskCallbacks in the opposite order.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.SubscribedRoutesResponse;

public class DefaultLoadTask extends TaskCallbacks {

    /**
     * Null until doInBackground assigns it, and stays null if getSubscribedRoutes throws.
     */
    private SubscribedRoutesResponse result;

    public DefaultLoadTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            final CitizenApi apiRequest = new CitizenApi();
            result = apiRequest.getSubscribedRoutes();
            // A null response makes isSuccess throw NullPointerException, which the second catch
            // turns into false.
            return result.isSuccess();
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public SubscribedRoutesResponse getResult() {
        return result;
    }
}
