/*
 * Stores a registration number, calls trackTradeLicense with it on execution and keeps the reply
 * for getResult; success means the reply carries a trade licence.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.LicenseTrackResponse;

/**
 * Tracks a trade licence by its registration number through CitizenApi.trackTradeLicense.
 */
public class LicenseDetailsTask extends TaskCallbacks {

    private String registrationNumber;
    private LicenseTrackResponse result;

    public LicenseDetailsTask(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            result = new CitizenApi().trackTradeLicense(registrationNumber);
            // A reply without a licence returns false but is still stored, so the caller can
            // inspect it; any exception is printed and also gives false.
            return result != null && result.getTradeLicense() != null;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public LicenseTrackResponse getResult() {
        return result;
    }

    public void setRegistrationNumber(String registrationNumber) {
        this.registrationNumber = registrationNumber;
    }
}
