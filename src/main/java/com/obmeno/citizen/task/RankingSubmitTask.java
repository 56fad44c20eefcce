/*
 * Nine text fields are set one at a time and sent in a single sendSwachtaSurvey call when the task
 * runs, and any field left unset goes as null. The response is kept and returned by getResponse.
 * Success requires it to report success, and exceptions of every kind are printed and turn into
 * false.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.SubmitResponse;

/**
 * Sends a Swachhata ranking entry through CitizenApi.sendSwachtaSurvey; the category is the survey
 * type.
 */
public class RankingSubmitTask extends TaskCallbacks {

    private String category;
    private String name;
    private String representativeName;
    private String mobileNumber;
    private String address;
    private String zoneId;
    private String zoneName;
    private String wardId;
    private String wardName;
    private SubmitResponse result;

    public RankingSubmitTask(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // The parameter order differs from the field order. After the address come ward id,
            // ward name, zone name and then zone id, so any added or moved argument has to follow
            // this call's sequence.
            result = new CitizenApi().sendSwachtaSurvey(category, name, representativeName, mobileNumber, address, wardId, wardName, zoneName, zoneId);
            return result != null && result.isSuccess();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public SubmitResponse getResponse() {
        return result;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRepresentativeName(String representativeName) {
        this.representativeName = representativeName;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setAddress(String address) {
        this.address = address;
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
}
