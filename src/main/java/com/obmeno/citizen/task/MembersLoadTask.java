/*
 * Takes a page, zone filter and search text through setters and passes them to getElectedMembers
 * on execution. Success needs a reply with a non-null item list, and the reply is kept for
 * getResponse.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.ElectedMembersResponse;

import java.util.List;

/**
 * Fetches one page of elected members through CitizenApi.getElectedMembers. It shows no dialog; the
 * listener is given through setResultListener.
 */
public class MembersLoadTask extends TaskCallbacks {

    private int page;
    /**
     * Stored by reference; null is passed through unchanged.
     */
    private List<String> zoneFilter;
    private String searchQuery;
    private ElectedMembersResponse result;

    /**
     * Passes an empty loading message, a null listener and no dialog, so this task shows no
     * progress and has no listener until one is set.
     */
    public MembersLoadTask(final Context context) {
        super(context, "", null, false);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            result = new CitizenApi().getElectedMembers(page, zoneFilter, searchQuery);
            return result != null && result.getItems() != null;
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public ElectedMembersResponse getResponse() {
        return result;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setZoneFilter(List<String> zoneFilter) {
        this.zoneFilter = zoneFilter;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }
}
