/*
 * Fetches an ISWM vehicle record for the query string and keeps the response for getResult.
 * setQuery must be called before execute, because runTask reads the field only when it runs.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.IswmVehicleResponse;

public class LookupTask extends TaskCallbacks {

    private String query;
    private IswmVehicleResponse result;

    @Override
    protected Object doInBackground(Object[] params) {
        return runTask((String[])params);
    }

    protected Boolean runTask(String... status) {
        try {
            result = new CitizenApi().getIswmVehicle(query);

            // A null response throws on isSuccess and lands in the generic catch below, so the
            // task returns false.
            return result.isSuccess();
        } catch (ApiException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    public IswmVehicleResponse getResult() {
        return result;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public LookupTask(Context context, ResultListener listener, String status, boolean showDialog) {
        super(context, status, listener, showDialog);
    }
}
