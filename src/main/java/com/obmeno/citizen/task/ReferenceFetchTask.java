/*
 * Passes the first execute argument to CitizenApi.deleteNotification and keeps the SubmitResponse.
 * The constructor gives the base class a null listener, so one is attached through setListener.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.SubmitResponse;

public class ReferenceFetchTask extends TaskCallbacks {

    private SubmitResponse result;

    public ReferenceFetchTask(final Context context, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, null, showDialog);
    }

    /**
     * This is the only place a listener is set, because the constructor passes null.
     */
    public void setListener(final ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            final CitizenApi apiRequest = new CitizenApi();
            // args[0] is read without a length check. An empty execute call throws
            // ArrayIndexOutOfBoundsException, which is caught below and becomes false.
            result = apiRequest.deleteNotification(args[0]);
            // A null response returns false instead of throwing.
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

    public SubmitResponse getResult() {
        return result;
    }
}
