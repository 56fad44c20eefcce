/*
 * Calls CitizenApi.unsubscribeRoute with the public itemId field and keeps the SubmitResponse it
 * returns for getResult.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.SubmitResponse;

public class ItemLookupTask extends TaskCallbacks {

    /**
     * Must be assigned before the task runs, because the execute arguments are not read. A null id
     * is passed to the client as it is.
     */
    public String itemId;
    private SubmitResponse result;

    public ItemLookupTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            final CitizenApi apiRequest = new CitizenApi();
            result = apiRequest.unsubscribeRoute(itemId);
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

    public SubmitResponse getResult() {
        return result;
    }
}
