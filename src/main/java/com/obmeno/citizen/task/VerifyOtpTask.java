/*
 * Verifies a one-time password on a worker thread, using the value set before execute. Success
 * needs a response marked successful, and getResult returns that response.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.ApiResponse;

/**
 * Verifies a one-time password through CitizenApi.verifyOtp.
 */
public class VerifyOtpTask extends TaskCallbacks {

    private String otp;
    private ApiResponse result;

    public VerifyOtpTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // The second argument is always null here. VerifyCodeTask passes a security code in
            // that position.
            result = new CitizenApi().verifyOtp(otp, null);
            return result != null && result.isSuccess();
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public ApiResponse getResult() {
        return result;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }
}
