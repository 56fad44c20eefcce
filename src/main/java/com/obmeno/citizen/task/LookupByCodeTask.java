/*
 * Looks up statutory officers for the query string and keeps the response for getResult. setQuery
 * has to run before execute, because runTask passes the field as it stands, which is null if it
 * was never set. Any exception, including a null response failing on isSuccess, becomes false.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.OfficerListResponse;

public class LookupByCodeTask extends TaskCallbacks {

    private String query;
    private OfficerListResponse result;

    @Override
    protected Object doInBackground(Object[] params) {
        return runTask((String[])params);
    }

    protected Boolean runTask(String... status) {
        try {
            result = new CitizenApi().getStatutaryOfficers(query);

            return result.isSuccess();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public LookupByCodeTask(Context context, ResultListener listener, String status, boolean showDialog) {
        super(context, status, listener, showDialog);
    }

    public OfficerListResponse getResult() {
        return result;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
