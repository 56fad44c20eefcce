/*
 * Submits a trade licence application on a worker thread, built from one detail object set before
 * execute; the execute arguments are ignored. Success needs a response marked successful, and
 * getResponse returns that response afterwards, or null if the call threw.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.NewTradeLicenseDetail;
import com.obmeno.citizen.model.SubmitResponse;

/**
 * Applies for a new trade licence through CitizenApi.applyTradeLicense.
 */
public class SubmitTask3 extends TaskCallbacks {

    private NewTradeLicenseDetail detail;
    private SubmitResponse result;

    public SubmitTask3(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // detail is not checked here. Any exception the API raises ends as a false result.
            result = new CitizenApi().applyTradeLicense(detail);
            return result != null && result.isSuccess();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public SubmitResponse getResponse() {
        return result;
    }

    public void setDetail(NewTradeLicenseDetail detail) {
        this.detail = detail;
    }
}
