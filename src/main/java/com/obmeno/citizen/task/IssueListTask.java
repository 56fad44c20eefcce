/*
 * Holds a page number, map location, query text and issue type set before execution, and passes
 * them to newSearchIssues with null in the third slot. Success requires a reply with a non-null
 * issue list, and getPage returns the page the request used.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.NewSearchResponse;

import com.google.android.gms.maps.model.LatLng;

/**
 * Fetches one page of complaints through CitizenApi.newSearchIssues. The listener may be given
 * later through setResultListener.
 */
public class IssueListTask extends TaskCallbacks {

    /**
     * Zero until setPage is called; sent as is, with no bounds check.
     */
    private int page;
    private LatLng location;
    private String query;
    private String issueType;
    private NewSearchResponse result;

    public IssueListTask(final Context context, final String loadingMessage, final boolean showDialog, final ResultListener listener) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // location and query may be left null; they are passed straight through.
            result = new CitizenApi().newSearchIssues(query, location, null, page, issueType);
            return result != null && result.getIssues() != null;
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public NewSearchResponse getResult() {
        return result;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }
}
