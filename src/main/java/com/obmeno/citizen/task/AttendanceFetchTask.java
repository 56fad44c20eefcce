/*
 * Task that requests attendance records for a from/to date range set beforehand and keeps the list
 * reply.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.AttendanceListResponse;

/**
 * Fetches the attendance records between two dates through CitizenApi.getAttendances.
 */
public class AttendanceFetchTask extends TaskCallbacks {

    private String fromDate;
    private String toDate;
    private AttendanceListResponse result;

    /**
     * Takes the listener before the loading message, unlike the base constructor.
     */
    public AttendanceFetchTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // The third argument is fixed at null.
            result = new CitizenApi().getAttendances(fromDate, toDate, null);
            // Success needs a non-null record list. ApiException and any other exception are only
            // logged.
            return result != null && result.getRecords() != null;
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public AttendanceListResponse getResponse() {
        return result;
    }

    /**
     * The date strings go to the API unchanged, so they must already be in the format it expects.
     */
    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }
}
