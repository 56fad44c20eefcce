/*
 * The six search criteria are set one by one. doInBackground adds the user id from the app's
 * preferences at run time, so the search is tied to whoever is signed in when it executes. Success
 * needs a response whose data is non-null. getResponse returns the last response even when it
 * lacked data, and stays null if the call threw.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.PropertySearchResponse;

/**
 * Searches properties for the signed-in user through CitizenApi.searchProperty.
 */
public class PropertySearchTask extends TaskCallbacks {

    private String ownerName;
    private String email;
    private String mobileNo;
    private String pincode;
    private String propertyId;
    private String ward;
    private PropertySearchResponse result;

    public PropertySearchTask(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // Criteria are passed as email, mobile, owner name, pincode, property id, ward, then
            // user id, which is not the setter order, and any criterion never set is sent as null.
            result = new CitizenApi().searchProperty(email, mobileNo, ownerName, pincode, propertyId, ward, UMApp.getInstance().getPrefs().getUserId());
            return result != null && result.getData() != null;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public PropertySearchResponse getResponse() {
        return result;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    public void setWard(String ward) {
        this.ward = ward;
    }
}
