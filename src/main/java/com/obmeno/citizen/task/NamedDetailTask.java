/*
 * Asks CitizenApi to resend a verification code for the query set through setQuery, which must be
 * called before execute. The response is kept private with no getter, so callers learn only the
 * Boolean success flag. Any exception, including a null response, gives false.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.SubmitResponse;

public class NamedDetailTask extends TaskCallbacks {

    private SubmitResponse result;

    private String query;

    @Override
    protected Object doInBackground(Object[] params) {
        return runTask((String[])params);
    }

    protected Boolean runTask(String... urls) {
        try {
            result = new CitizenApi().resendVerificationCode(query);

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

    public NamedDetailTask(Context context, ResultListener listener, String status, boolean showDialog) {
        super(context, status, listener, showDialog);
    }
}
