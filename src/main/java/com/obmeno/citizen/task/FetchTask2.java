/*
 * Holds a registration number and request type set before execution, passes them to getBillDetail
 * when the task body runs, and keeps the returned string for getResponse; success means only that
 * some string came back.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;

/**
 * Fetches the bill details of a registration number through CitizenApi.getBillDetail. The response
 * is the raw XML.
 */
public class FetchTask2 extends TaskCallbacks {

    private String registrationNumber;
    private String requestType;
    private String result;

    public FetchTask2(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // A null reply and a thrown exception both give false; after an exception result is
            // not assigned, so getResponse returns null on a fresh task.
            result = new CitizenApi().getBillDetail(registrationNumber, requestType);
            return result != null;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getResponse() {
        return result;
    }

    public void setRegistrationNumber(String registrationNumber) {
        this.registrationNumber = registrationNumber;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }
}
