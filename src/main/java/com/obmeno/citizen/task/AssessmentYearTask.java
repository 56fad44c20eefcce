/*
 * Task that loads the assessment years, which needs no inputs, and keeps the reply for the caller.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.AssessmentYearResponse;

/**
 * Fetches the property tax assessment years through CitizenApi.getAssessmentYears.
 */
public class AssessmentYearTask extends TaskCallbacks {

    private AssessmentYearResponse result;

    public AssessmentYearTask(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            result = new CitizenApi().getAssessmentYears();
            // A reply without data counts as failure. Exceptions are logged and give false.
            return result != null && result.getData() != null;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null when the call threw; otherwise the reply, even one that was reported as a failure.
     */
    public AssessmentYearResponse getResult() {
        return result;
    }
}
