/*
 * Task that requests one page of dynamic contents for a topic and sub-topic, with the sort order
 * and location set beforehand. It keeps the page number together with the result.
 */
package com.obmeno.citizen.task;

import android.content.Context;
import android.location.Location;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.SearchContentResponse;

/**
 * Fetches one page of a topic's dynamic contents through CitizenApi.searchDynamicContent, sorted by
 * the given sort order, around the given location.
 */
public class ContentSearchTask extends TaskCallbacks {

    private String sortOrder;
    private Location location;
    /**
     * Defaults to 0 when setPage is not called, and the value goes to the API unchanged.
     */
    private int page;
    private String topicId;
    private String subTopicId;
    private SearchContentResponse result;

    public ContentSearchTask(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // The two trailing arguments are fixed at 0 and null for every search.
            result = new CitizenApi().searchDynamicContent(sortOrder, location, page, topicId, subTopicId, 0, null);
            // Success needs a reply with its success flag set. Exceptions are logged and give
            // false.
            return result != null && result.isSuccess();
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public SearchContentResponse getResult() {
        return result;
    }

    /**
     * Tells the caller which page a finished task fetched, for example when appending results.
     */
    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setSubTopicId(String subTopicId) {
        this.subTopicId = subTopicId;
    }
}
