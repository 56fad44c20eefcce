/*
 * Gson fills one page of nearby field reports. pageCount is 0 and reports null when their keys are
 * missing.
 */
package com.obmeno.citizen.api.response;

import com.obmeno.citizen.model.ReportItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of field reports (unipoles, parkings) near a point.
 */
public class DataCaptureReportResponse {

    @SerializedName("page_count") private int pageCount;
    @SerializedName("reports") private List<ReportItem> reports;

    public int getPageCount() { return pageCount; }

    public List<ReportItem> getReports() { return reports; }
}
