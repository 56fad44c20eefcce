/*
 * The six account fields must be set before execution, and unset ones are sent as null.
 * doInBackground adds the device token from preferences and the app's version code, turned into
 * text by concatenation with an empty string. It also adds the platform id, the OS release and the
 * device name. The response is kept for getResult whether or not registration succeeded, and is
 * null only if register threw.
 */
package com.obmeno.citizen.task;

import android.content.Context;
import android.os.Build;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.ApiResponse;

/**
 * Creates an account through CitizenApi.register with the fields set below and this device's
 * details. No avatar or social account is sent. On success the returned configuration is applied,
 * as SubmitTask2 does for the e-mail sign-in.
 */
public class RegisterTask extends TaskCallbacks {

    private String email;
    private String password;
    private String firstName;
    private String lastName;
    private String gender;
    private String mobile;
    private ApiResponse result;

    public RegisterTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // A new account has no reference data on the device yet, so every upgrade flag asks
            // the server to send it.
            result = new CitizenApi().register(email, password, firstName, lastName, null,
                    UMApp.getInstance().getPrefs().getDeviceToken(), "" + UMApp.getVersionCode(context),
                    CitizenApi.platformId, Build.VERSION.RELEASE, UMApp.getDeviceName(), "true", gender,
                    "true", "true", "true", mobile, null, null, null, null);
            // applyConfig runs only after this check. A null or failed response skips it and
            // yields false, so a failed sign-up leaves the app's stored configuration as it was.
            if (result != null && result.isSuccess()) {
                UMApp.getInstance().applyConfig(result);
                return true;
            }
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

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
