/*
 * The caller hands over one MarriageCertificateDetails. doInBackground reads three file paths from
 * it, turns each into a File through toFile, and sends the details object with the three Files in
 * one call. Success needs a response flagged as success. getResponse returns the last response.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.MarriageCertificateDetails;
import com.obmeno.citizen.model.SubmitResponse;

import java.io.File;

/**
 * Applies for a marriage certificate through CitizenApi.applyMarriageCertificate, sending the bride
 * and groom photos and the registration proof whose paths the details hold.
 */
public class SubmitDataTask extends TaskCallbacks {

    private MarriageCertificateDetails certificateDetails;
    private SubmitResponse result;

    public SubmitDataTask(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // If setCertificateDetails was never called, the first getter throws
            // NullPointerException, which the catch prints, and the task yields false.
            result = new CitizenApi().applyMarriageCertificate(certificateDetails, toFile(certificateDetails.getBrideImagePath()), toFile(certificateDetails.getGroomImagePath()), toFile(certificateDetails.getMarriageCertificatePath()));
            return result != null && result.isSuccess();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public SubmitResponse getResponse() {
        return result;
    }

    /**
     * Maps a null path to a null File, because new File(null) would throw. Any non-null path
     * becomes a File without checking that it exists.
     */
    private static File toFile(String path) {
        return path != null ? new File(path) : null;
    }

    public void setCertificateDetails(MarriageCertificateDetails certificateDetails) {
        this.certificateDetails = certificateDetails;
    }
}
