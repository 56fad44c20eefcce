/*
 * Signs in through CitizenApi with the values held in its fields. On success it applies the
 * returned configuration to the app singleton, and it keeps the response for getResult. The stored
 * token preference is overwritten after each sign-in call that returns. The response's success
 * flag then becomes the task's Boolean, and any exception gives false.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.ApiResponse;

/**
 * Submits the form in one call, using the fields set through its setters. Each should be set
 * before execute.
 */
public class SubmitTask2 extends TaskCallbacks {

    private ApiResponse result;

    @Override
    protected Object doInBackground(Object[] params) {
        return runTask((String[])params);
    }

    protected Boolean runTask(String... urls) {

        try {
            // Arguments are passed by position, so their order must match the parameters of
            // signIn. Latitude and longitude are not adjacent here: city and state sit between
            // them.
            result = new CitizenApi().signIn(email, password, deviceToken, appVersion, platform, osVersion, deviceName, latitude, cityName, stateName, longitude);

            if(result.isSuccess()) {
                // Runs only for a successful response. If applyConfig throws, the token write
                // below is skipped and the task returns false.
                UMApp.getInstance().applyConfig(result);
            }

            // Runs whether or not sign-in succeeded, as long as neither signIn nor applyConfig
            // threw.
            UMApp.getInstance().getPrefs().setToken("");

            return result.isSuccess();
        } catch (ApiException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Plain strings with no checks. Each stays null until its setter is called, and runTask reads
     * them only when it runs.
     */
    private String email;
    private String password;
    private String deviceToken;
    private String appVersion;
    private String platform;
    private String osVersion;
    private String deviceName;
    private String latitude;
    private String cityName;
    private String stateName;
    private String longitude;
    private String deviceId;

    public SubmitTask2(Context context, ResultListener listener, String status, boolean showDialog) {
        super(context, status, listener, showDialog);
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

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
