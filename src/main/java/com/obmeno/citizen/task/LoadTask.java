/*
 * Calls the logout endpoint through CitizenApi and reports the response's success flag as the
 * task's Boolean. The response stays private with no getter, so callers see only that Boolean. Any
 * exception, including a null response failing on isSuccess, gives false.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.SubmitResponse;

public class LoadTask extends TaskCallbacks {

    private SubmitResponse result;

    @Override
    protected Object doInBackground(Object[] params) {
        return runTask((String[])params);
    }

    protected Boolean runTask(String... urls) {
        try {

            result = new CitizenApi().logout();

            return result.isSuccess();
        } catch (ApiException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public LoadTask(Context context, ResultListener listener, String status, boolean showDialog) {
        super(context, status, listener, showDialog);
    }
}
