/*
 * Fetches an ISWM route for the query string and stores the response for getResult. setQuery must
 * run before execute, because runTask passes the field as it stands at that moment.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.IswmRouteResponse;

public class QueryTask extends TaskCallbacks {

    private String query;
    private IswmRouteResponse result;

    @Override
    protected Object doInBackground(Object[] params) {
        return runTask((String[])params);
    }

    protected Boolean runTask(String... urls) {
        try {
            result = new CitizenApi().getIswmRoute(query);
            // The response's success flag becomes the task result. A null response throws here and
            // is caught, giving false.
            return result.isSuccess();
        } catch (ApiException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public QueryTask(Context context, ResultListener listener, String status, boolean showDialog) {
        super(context, status, listener, showDialog);
    }

    public IswmRouteResponse getResult() {
        return result;
    }

}
