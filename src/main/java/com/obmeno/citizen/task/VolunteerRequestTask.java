/*
 * Sends a volunteer request on a worker thread from values set before execute. These are the
 * personal details, request type, gender, the list of interests, and the zone and ward, each set
 * as an id and name pair. Success needs a response marked successful; getResult returns it, or
 * null when the call threw.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.ApiResponse;

import java.util.ArrayList;

/**
 * Sends a volunteer request of the given type, with the volunteer's details, zone and ward, through
 * CitizenApi.sendVolunteerRequest.
 */
public class VolunteerRequestTask extends TaskCallbacks {

    private String name;
    private String middleName;
    private String address;
    private String mobile;
    private String requestType;
    private String zoneId;
    private String zoneName;
    private String wardId;
    private String wardName;
    /**
     * Held by reference without copying, so the list as it stands when the worker runs is what
     * gets sent.
     */
    private ArrayList<String> volunteerFor;
    private String gender;
    private ApiResponse result;

    public VolunteerRequestTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // The arguments follow the field order exactly. Every one except the list is a String,
            // so a reordering here would compile silently.
            result = new CitizenApi().sendVolunteerRequest(name, middleName, address, mobile, requestType, zoneId, zoneName, wardId, wardName, volunteerFor, gender);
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

    public void setName(String name) {
        this.name = name;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    /**
     * Sets the id and name in one call, so the two always change together. Calling it again
     * replaces both.
     */
    public void setZone(String zoneId, String zoneName) {
        this.zoneId = zoneId;
        this.zoneName = zoneName;
    }

    /**
     * The ward id and name likewise change together.
     */
    public void setWard(String wardId, String wardName) {
        this.wardId = wardId;
        this.wardName = wardName;
    }

    public void setVolunteerFor(ArrayList<String> volunteerFor) {
        this.volunteerFor = volunteerFor;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
