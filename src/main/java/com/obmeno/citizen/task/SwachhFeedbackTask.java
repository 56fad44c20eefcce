/*
 * Posts survey answers on a worker thread, together with the user id, device id and auth token
 * that identify the sender. All four values come from setters called before execute, and the
 * execute arguments are ignored. Success needs a response marked successful, which getResponse
 * then returns.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.SubmitResponse;
import com.obmeno.citizen.model.SwachhQuestions;

import java.util.List;

/**
 * Sends the answered Swachh survey questions through CitizenApi.sendSwachhFeedback.
 */
public class SwachhFeedbackTask extends TaskCallbacks {

    private String userId;
    private String deviceId;
    private String authToken;
    /**
     * Only the reference is stored and the list is not copied, so changes the caller makes to it
     * before the worker runs are what get sent.
     */
    private List<SwachhQuestions> questions;
    private SubmitResponse result;

    public SwachhFeedbackTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // The fourth argument is always null here, and the questions list goes last.
            result = new CitizenApi().sendSwachhFeedback(userId, deviceId, authToken, null, questions);
            return result != null && result.isSuccess();
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public SubmitResponse getResponse() {
        return result;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setQuestions(List<SwachhQuestions> questions) {
        this.questions = questions;
    }
}
