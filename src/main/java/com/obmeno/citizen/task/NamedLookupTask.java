/*
 * Fetches one news feed item, using the first execute argument as its asset id, and reports the
 * response's success flag. The response has no getter, so only the Boolean reaches callers.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.SubmitResponse;

public class NamedLookupTask extends TaskCallbacks {

    private SubmitResponse result;

    @Override
    protected Object doInBackground(Object[] params) {
        return runTask((String[])params);
    }

    protected Boolean runTask(String... urls) {
        String assetId = null;
        // At least one argument is required. Indexing happens before the try, so an empty array
        // throws out of runTask instead of returning false.
        assetId = urls[0];

        try {
            result = new CitizenApi().getNewsFeedItem(assetId);

            return result.isSuccess();
        } catch (ApiException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public NamedLookupTask(Context context, ResultListener listener, String status, boolean showDialog) {
        super(context, status, listener, showDialog);
    }
}
