/*
 * Gathers search filters through setters, one per field, and on execution passes all of them in
 * one positional call to searchIssues, filling the remaining slots with null and false constants.
 * Success requires a reply whose issue list is non-null; the reply is kept for getResponse and
 * getPage returns the page that was requested.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.IssueListResponse;

import com.google.android.gms.maps.model.LatLng;
import java.util.List;

/**
 * Fetches one page of issues for the chosen filters through CitizenApi.searchIssues. The listener
 * may be given later through setResultListener.
 */
public class IssueListTask2 extends TaskCallbacks {

    /**
     * Zero until setPage is called, so an unset task asks for page 0.
     */
    private int page;
    /**
     * Lists are stored by reference, not copied; changing a list after its setter and before
     * execution changes what is sent.
     */
    private List<Integer> statusIds;
    private LatLng location;
    private String filterType;
    /**
     * Primitive, so an unset radius is sent as 0.0 rather than null.
     */
    private double radius;
    private String sortBy;
    private String status;
    private String dateFrom;
    private String dateTo;
    private List<Integer> categoryIds;
    private List<Integer> subCategoryIds;
    private List<String> zoneIds;
    private String keyword;
    private String searchTag;
    private IssueListResponse result;

    public IssueListTask2(final Context context, final String loadingMessage, final boolean showDialog, final ResultListener listener) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // Eighteen arguments are matched by position, so the order here must follow the
            // searchIssues signature; unset reference fields go as null. A thrown exception leaves
            // result unassigned and the method returns false.
            result = new CitizenApi().searchIssues(filterType, sortBy, status, statusIds, location, radius, dateFrom, dateTo, categoryIds, subCategoryIds, keyword, page, null, false, false, zoneIds, null, searchTag);
            return result != null && result.getIssues() != null;
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public IssueListResponse getResponse() {
        return result;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setStatusIds(List<Integer> statusIds) {
        this.statusIds = statusIds;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    public void setCategoryIds(List<Integer> categoryIds) {
        this.categoryIds = categoryIds;
    }

    public void setSubCategoryIds(List<Integer> subCategoryIds) {
        this.subCategoryIds = subCategoryIds;
    }

    public void setZoneIds(List<String> zoneIds) {
        this.zoneIds = zoneIds;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSearchTag(String searchTag) {
        this.searchTag = searchTag;
    }
}
