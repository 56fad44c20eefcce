/*
 * Tracks a certificate by code and email through CitizenApi.trackCertificate and keeps the
 * response for getResult.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.CertificateTrackResponse;

public class RecordSyncTask extends TaskCallbacks {

    private CertificateTrackResponse result;
    private String code;
    /**
     * This field is public and can also be set through setEmail. Either way, it must hold the
     * address before the task runs.
     */
    public String email;

    public RecordSyncTask(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        // An exception (no answer) leaves the result null and reports failure.
        try {
            final CitizenApi apiRequest = new CitizenApi();
            result = apiRequest.trackCertificate(code, email);
            // A null response throws NullPointerException here and falls into the catch, so false
            // is returned and result stays null.
            return result.isSuccess();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * May hold a response whose isSuccess is false, so callers should check it and not only the
     * task's flag.
     */
    public CertificateTrackResponse getResult() {
        return result;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
