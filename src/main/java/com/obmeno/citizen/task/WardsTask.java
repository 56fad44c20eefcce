/*
 * Fetches the ISWM ward list for the query string and keeps it for getWards. setQuery must run
 * before execute, because runTask reads the field only when it runs. The Boolean result is the
 * response's success flag.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.ISWMWardList;

public class WardsTask extends TaskCallbacks {

    private String query;
    private ISWMWardList wards;

    @Override
    protected Object doInBackground(Object[] params) {
        return runTask((String[])params);
    }

    protected Boolean runTask(String... urls) {
        try {
            wards = new CitizenApi().getIswmWards(query);

            // A null response throws on isSuccess and is caught below, so the task returns false.
            return wards.isSuccess();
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

    public WardsTask(Context context, ResultListener listener, String status, boolean showDialog) {
        super(context, status, listener, showDialog);
    }

    public ISWMWardList getWards() {
        return wards;
    }

}
