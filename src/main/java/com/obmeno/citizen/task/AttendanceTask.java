/*
 * Task that submits an attendance mark with the position, address, notes and selfie-verification
 * flag set beforehand, and keeps the SubmitResponse.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.SubmitResponse;

import com.google.android.gms.maps.model.LatLng;

/**
 * Marks attendance at the given place through CitizenApi.markAttendance.
 */
public class AttendanceTask extends TaskCallbacks {

    private LatLng latLng;
    private String address;
    private String notes;
    private boolean selfieVerified;
    private String selfiePath;
    private SubmitResponse result;

    /**
     * Takes the listener before the loading message, unlike the base constructor.
     */
    public AttendanceTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // latLng stays null if setLatLng was not called, and it is passed on as is.
            result = new CitizenApi().markAttendance(latLng, address, notes, selfieVerified);
            // Success needs both a reply and its own success flag. A refusal from the server is
            // therefore reported as failure, while getResponse still holds the reply.
            return result != null && result.isSuccess();
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null when the call threw or has not run yet.
     */
    public SubmitResponse getResponse() {
        return result;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setSelfieVerified(boolean selfieVerified) {
        this.selfieVerified = selfieVerified;
    }

    public void setSelfiePath(String selfiePath) {
        this.selfiePath = selfiePath;
    }
}
