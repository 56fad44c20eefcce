/*
 * Fetches the symptoms list through CitizenApi when the task runs and stores the response for
 * getResult. The Boolean result is the response's success flag. Any thrown exception, including a
 * null response failing on isSuccess, yields false.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.SymptomsResponse;

public class DefaultFetchTask extends TaskCallbacks {

    private SymptomsResponse result;

    @Override
    protected Object doInBackground(Object[] params) {
        return runTask((String[])params);
    }

    protected Boolean runTask(String... status) {
        try {
            result = new CitizenApi().getSymptoms();

            return result.isSuccess();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public DefaultFetchTask(Context context, ResultListener listener, String status, boolean showDialog) {
        super(context, status, listener, showDialog);
    }

    public SymptomsResponse getResult() {
        return result;
    }
}
