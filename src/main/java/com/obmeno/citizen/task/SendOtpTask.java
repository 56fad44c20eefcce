/*
 * The mobile number is set before execution and passed to sendOtp, with null as the second
 * argument. A response flagged as success gives true. The response stays available from getResult,
 * which is null when sendOtp threw.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.SubmitResponse;

/**
 * Sends a one-time password to a mobile number through CitizenApi.sendOtp.
 */
public class SendOtpTask extends TaskCallbacks {

    private String mobile;
    private SubmitResponse result;

    public SendOtpTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            result = new CitizenApi().sendOtp(mobile, null);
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

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
