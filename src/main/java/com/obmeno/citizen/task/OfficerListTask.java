/*
 * Takes department ids and coordinates through setters and calls getWhoServeYou with them; success
 * needs a reply with a non-null officer list. The overridden doInBackground only forwards to the
 * public runTask, which holds the request and error handling.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.WhoServeYouResponse;

/**
 * Fetches the officers serving a location, optionally for one department, through
 * CitizenApi.getWhoServeYou.
 */
public class OfficerListTask extends TaskCallbacks {

    private String departmentId;
    private String subDepartmentId;
    /**
     * Primitive, so coordinates never set are sent as 0.0.
     */
    private double latitude;
    private double longitude;
    private WhoServeYouResponse result;

    public OfficerListTask(final Context context, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, null, showDialog);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs the argument array to be a String[] at run time; it sits outside
        // runTask's try, so a failed cast is not caught here.
        return runTask((String[]) params);
    }

    public Boolean runTask(String... args) {
        try {
            result = new CitizenApi().getWhoServeYou(departmentId, subDepartmentId, latitude, longitude);
            return result != null && result.getOfficers() != null;
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public WhoServeYouResponse getResult() {
        return result;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public void setSubDepartmentId(String subDepartmentId) {
        this.subDepartmentId = subDepartmentId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
