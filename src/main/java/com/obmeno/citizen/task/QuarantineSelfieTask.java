/*
 * setUserId must be called before the task runs, because the id is the only input to updateFaceId.
 * Success requires a response flagged as success. getResult exposes the response either way, or
 * null if the call threw.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.SubmitResponse;

/**
 * Stores the face id of a quarantine selfie through CitizenApi.updateFaceId.
 */
public class QuarantineSelfieTask extends TaskCallbacks {

    private String userId;
    private SubmitResponse result;

    public QuarantineSelfieTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            result = new CitizenApi().updateFaceId(userId);
            return result != null && result.isSuccess();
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

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
