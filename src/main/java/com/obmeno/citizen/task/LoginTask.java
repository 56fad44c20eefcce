/*
 * Collects the account, device and location values through setters, then on execution sends them
 * all in one positional call to signInWithProvider. Only when the reply exists and reports success
 * does it hand the reply to UMApp.applyConfig and return true. The reply is kept for getResponse
 * either way, so a failed reply can be read too. Exceptions are printed and give false without
 * applying anything.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.ApiResponse;

/**
 * Signs in with a Facebook or Google account through CitizenApi.signInWithProvider. On success the
 * returned configuration is applied, as SubmitTask2 does for the e-mail sign-in. The last four
 * values go in the slots CitizenApi names as upgrade flags.
 */
public class LoginTask extends TaskCallbacks {

    /**
     * Passed through unchanged; which values the server accepts is decided by signInWithProvider,
     * not checked here.
     */
    private String provider;
    private String email;
    private String firstName;
    private String lastName;
    private String socialId;
    private String accessToken;
    private String profileImageUrl;
    private String gender;
    private String deviceToken;
    private String appVersion;
    private String platform;
    private String osVersion;
    private String deviceName;
    /**
     * Coordinates are held as strings and sent as given, with no parsing or range check.
     */
    private String latitude;
    private String longitude;
    private String locality;
    private String postalCode;
    /**
     * Null until the call returns; left null if signInWithProvider throws.
     */
    private ApiResponse result;

    public LoginTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // Seventeen values are matched by position, so the order in this call, not the order
            // of the fields, decides which slot each value fills; any setter left uncalled sends
            // null.
            result = new CitizenApi().signInWithProvider(provider, email, firstName, lastName, socialId, accessToken, profileImageUrl, deviceToken, appVersion, platform, osVersion, deviceName, latitude, gender, longitude, locality, postalCode);
            if (result != null && result.isSuccess()) {
                // Applied only on the path that returns true; a null or unsuccessful reply skips
                // it, and the method falls through to return false.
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

    public ApiResponse getResponse() {
        return result;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public void setGender(String gender) {
        this.gender = gender;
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

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }
}
