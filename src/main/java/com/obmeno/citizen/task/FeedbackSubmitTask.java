/*
 * Task that sends air pollution feedback built from public fields assigned before execution, and
 * keeps the SubmitResponse.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.SubmitResponse;

import java.io.File;

/**
 * Sends air pollution feedback, with an optional photo, through CitizenApi.sendFeedbackWithPhoto.
 * The inputs are public fields.
 */
public class FeedbackSubmitTask extends TaskCallbacks {

    public String name;
    public String phoneNumber;
    public String area;
    public String satisfactionLevel;
    public String comment;
    /**
     * Passed on as assigned, including null.
     */
    public File imageFile;
    private SubmitResponse result;

    public FeedbackSubmitTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // Argument order is name, comment, phone number, area, satisfaction level, image,
            // which differs from the field order.
            result = new CitizenApi().sendFeedbackWithPhoto(name, comment, phoneNumber, area, satisfactionLevel, imageFile);
            // Failure covers a missing reply, a false success flag, and any exception, which is
            // only logged.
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
}
