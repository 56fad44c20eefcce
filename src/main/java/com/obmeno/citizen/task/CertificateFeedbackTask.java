/*
 * Task that posts a comment about a certificate, identified by the id and type set beforehand, and
 * keeps the SubmitResponse.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.SubmitResponse;

/**
 * Sends feedback on a certificate through CitizenApi.sendCertificateFeedback.
 */
public class CertificateFeedbackTask extends TaskCallbacks {

    private String certificateId;
    private String certificateType;
    private String comment;
    private SubmitResponse result;

    public CertificateFeedbackTask(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // The comment goes first, ahead of the certificate id and type.
            result = new CitizenApi().sendCertificateFeedback(comment, certificateId, certificateType);
            // Failure covers a missing reply, a reply whose success flag is false, and any
            // exception, which is only logged.
            return result != null && result.isSuccess();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Lets the caller read the reply after a refusal as well as after a success.
     */
    public SubmitResponse getResult() {
        return result;
    }

    public void setCertificateId(String certificateId) {
        this.certificateId = certificateId;
    }

    public void setCertificateType(String certificateType) {
        this.certificateType = certificateType;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
