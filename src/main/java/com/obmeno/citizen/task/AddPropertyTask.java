/*
 * Task that sends the token, property id and type set beforehand to CitizenApi.addProperty and
 * reports through its ResultListener whether a response came back.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.AddPropertyResponse;

/**
 * Links a property to the user through CitizenApi.addProperty. Callers only need the outcome.
 */
public class AddPropertyTask extends TaskCallbacks {

    private String authToken;
    private String propertyId;
    private String propertyType;
    private AddPropertyResponse result;

    public AddPropertyTask(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // All three setters must be called before execution, because unset fields are passed
            // as null.
            result = new CitizenApi().addProperty(authToken, propertyId, propertyType);
            // Any non-null response counts as success: its contents are not checked and the task
            // does not expose it. Exceptions are logged and give false.
            return result != null;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }
}
