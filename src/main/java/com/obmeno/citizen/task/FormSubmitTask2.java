/*
 * Submits one drainage request. The screen fills the applicant fields through the setters, then
 * runs the task with the photo path as the first argument. doInBackground reads those fields and
 * passes them to CitizenApi.sendDrainageRequest. It keeps the reply so that getResponse can return
 * it after the run.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.SubmitResponse;

import java.io.File;

/**
 * Sends a drainage request through CitizenApi.sendDrainageRequest. The photo path is the first
 * execute argument and may be null.
 */
public class FormSubmitTask2 extends TaskCallbacks {

    private String name;
    private String fatherHusbandName;
    private String address;
    private String mobileNumber;
    private String date;
    private String sidePlan;
    private SubmitResponse result;

    public FormSubmitTask2(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        // The setters must be called before the task runs, because the fields are read only here;
        // any field left unset is sent as null. A null path sends no file. An empty argument array
        // throws ArrayIndexOutOfBoundsException, which the last catch turns into false.
        try {
            result = new CitizenApi().sendDrainageRequest(args[0] != null ? new File(args[0]) : null, name, fatherHusbandName, address, mobileNumber, date, sidePlan);
            // True only when a reply came back and it reports success. The reply is stored either
            // way, so the caller can read its details from getResponse.
            return result != null && result.isSuccess();
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception. In that case the API call never returned, so result
        // still holds the previous run's reply, or null on a first run.
        return false;
    }

    public SubmitResponse getResponse() {
        return result;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFatherHusbandName(String fatherHusbandName) {
        this.fatherHusbandName = fatherHusbandName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSidePlan(String sidePlan) {
        this.sidePlan = sidePlan;
    }
}
