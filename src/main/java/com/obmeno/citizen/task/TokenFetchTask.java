/*
 * Sends a stored token to CitizenApi.voteOnIssue and keeps the SubmitResponse. setToken must be
 * called before the task runs, because doInBackground reads the field and not its arguments.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.SubmitResponse;

public class TokenFetchTask extends TaskCallbacks {

    private SubmitResponse result;
    private String token;

    public TokenFetchTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            final CitizenApi apiRequest = new CitizenApi();
            result = apiRequest.voteOnIssue(token);
            // A null response makes isSuccess throw NullPointerException, which the general catch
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
     * Null if the call threw. Otherwise it holds the response, which may report failure.
     */
    public SubmitResponse getResult() {
        return result;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
