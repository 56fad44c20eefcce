/*
 * Sends the edited profile on a worker thread, combining the setter values with device data
 * gathered at run time: the device token and device id from stored preferences, the app version
 * code, the device name and the OS release. An optional photo path is turned into a File just
 * before the call. Success needs a response marked successful, and getResponse returns it either
 * way.
 */
package com.obmeno.citizen.task;

import android.content.Context;
import android.os.Build;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.ApiResponse;

import java.io.File;

/**
 * Updates the user's profile, with an optional new photo, through CitizenApi.updateProfile. The
 * device details come from this device and the stored preferences.
 */
public class UpdateProfileTask extends TaskCallbacks {

    private String gender;
    private String firstName;
    private String lastName;
    private String password;
    private String mobile;
    private String address;
    private String email;
    private String zoneId;
    private String zoneName;
    private String wardId;
    private String wardName;
    /**
     * Null means there is no new photo, and null is then passed in place of the File.
     */
    private String photoPath;
    private ApiResponse result;

    public UpdateProfileTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // The version code becomes a String by concatenation, so 42 becomes "42". The
            // preference and device values are read here, on the worker thread at call time, not
            // when the task is built. The API receives first name, last name, photo, password,
            // mobile, gender, email in that order. Every argument except the File is a String, so
            // reordering them compiles unnoticed.
            result = new CitizenApi().updateProfile(firstName, lastName, photoPath != null ? new File(photoPath) : null, password, mobile, gender, email, UMApp.getInstance().getPrefs().getDeviceToken(), UMApp.getVersionCode(context) + "", UMApp.getDeviceName(), Build.VERSION.RELEASE, UMApp.getInstance().getPrefs().getDeviceId());
            return result != null && result.isSuccess();
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // Both catch branches only log, so any failure of the call ends here as false.
        return false;
    }

    public ApiResponse getResponse() {
        return result;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setWardId(String wardId) {
        this.wardId = wardId;
    }

    public void setWardName(String wardName) {
        this.wardName = wardName;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}
