/*
 * The zone, report type, page and location are set before execution and passed to
 * getDataCaptureReports, always with null as the first argument. getPage returns the page this
 * task requested, so a handler can read it next to getResponse. Success needs a response with a
 * non-null report list.
 */
package com.obmeno.citizen.task;

import android.content.Context;
import android.location.Location;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.DataCaptureReportResponse;

/**
 * Fetches one page of data capture reports of one kind through CitizenApi.getDataCaptureReports.
 */
public class ReportFetchTask extends TaskCallbacks {

    private String zoneId;
    private String reportType;
    /**
     * Is 0 until setPage is called, and the value goes to the API unchanged, with no bounds check
     * here.
     */
    private int page;
    private Location location;
    private DataCaptureReportResponse result;

    public ReportFetchTask(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            result = new CitizenApi().getDataCaptureReports(null, zoneId, reportType, page, location);
            return result != null && result.getReports() != null;
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public DataCaptureReportResponse getResponse() {
        return result;
    }

    public int getPage() {
        return page;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
