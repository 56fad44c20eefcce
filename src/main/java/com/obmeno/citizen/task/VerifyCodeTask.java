/*
 * Verifies a received code together with a security code on a worker thread, with both set before
 * execute. Success needs a response marked successful. getResult returns that response, so the
 * caller can read the server's reply even after a failure.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.ApiResponse;

/**
 * Verifies the code the user received, with the security PIN when one is set, through
 * CitizenApi.verifyOtp.
 */
public class VerifyCodeTask extends TaskCallbacks {

    private String code;
    private String securityCode;
    private ApiResponse result;

    public VerifyCodeTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // This is the same verifyOtp call VerifyOtpTask makes, but here the second argument is
            // the security code. It stays null if its setter was never called.
            result = new CitizenApi().verifyOtp(code, securityCode);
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

    public void setCode(String code) {
        this.code = code;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }
}
