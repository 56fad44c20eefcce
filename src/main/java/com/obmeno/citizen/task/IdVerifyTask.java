/*
 * Sends the first execute argument to CitizenApi.deleteIssue and keeps the IdResult it returns.
 * The constructor takes no listener, and one is attached afterwards through setListener.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.IdResult;

public class IdVerifyTask extends TaskCallbacks {

    private IdResult result;

    public IdVerifyTask(final Context context, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, null, showDialog);
    }

    /**
     * Needed because the constructor passes null as the listener to the base class.
     */
    public void setListener(final ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            final CitizenApi apiRequest = new CitizenApi();
            // args[0] is read without a length check. Executing with no arguments throws
            // ArrayIndexOutOfBoundsException, which the general catch turns into false.
            result = apiRequest.deleteIssue(args[0]);
            // A null result returns false without calling isSuccess.
            if (result != null) {
                return result.isSuccess();
            }
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public IdResult getResult() {
        return result;
    }
}
