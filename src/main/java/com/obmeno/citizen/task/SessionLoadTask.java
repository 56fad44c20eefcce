/*
 * Sends a stored token to CitizenApi.changePassword and keeps the SubmitResponse. setToken must be
 * called before the task runs, because doInBackground reads the field and not its arguments.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.SubmitResponse;

public class SessionLoadTask extends TaskCallbacks{

    private String token;
    private SubmitResponse result;

    public SessionLoadTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            final CitizenApi apiRequest = new CitizenApi();
            result = apiRequest.changePassword(token);
            // A null response makes this throw NullPointerException, which the general catch below
            // turns into false.
            return result.isSuccess();
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null if the call threw. Otherwise it holds the response, even when that response reports
     * failure.
     */
    public SubmitResponse getResult() {
        return result;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
