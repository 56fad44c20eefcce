/*
 * Task that loads the feedback entries of the toilet whose id was set beforehand and keeps the
 * reply.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.ToiletFeedbackResponse;

/**
 * Fetches the feedback list of a toilet through CitizenApi.getToiletFeedback.
 */
public class FetchFeedbackTask extends TaskCallbacks {

    private String toiletId;
    private ToiletFeedbackResponse result;

    public FetchFeedbackTask(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            result = new CitizenApi().getToiletFeedback(toiletId);
            // A reply with no data counts as failure. Exceptions are logged and give false.
            return result != null && result.getData() != null;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null when the call threw; otherwise the reply, even if it had no data.
     */
    public ToiletFeedbackResponse getResponse() {
        return result;
    }

    public void setToiletId(String toiletId) {
        this.toiletId = toiletId;
    }
}
