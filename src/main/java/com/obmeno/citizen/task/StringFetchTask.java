/*
 * Fetches grocery orders as a raw string through CitizenApi.getGroceryOrders for the user id set
 * beforehand, and keeps that string for getResult.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;

public class StringFetchTask extends TaskCallbacks {

    private String url;
    /**
     * Null unless setUserId is called before the task runs, because the execute arguments are not
     * read.
     */
    private String userId;
    private String result;

    public StringFetchTask(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            final CitizenApi apiRequest = new CitizenApi();
            result = apiRequest.getGroceryOrders(userId);
            // True whenever no ApiException was thrown, even if the returned string is null.
            return true;
        } catch (final ApiException e) {
            // Only ApiException is caught here; any other exception leaves doInBackground.
            e.printStackTrace();
        }
        return false;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The signed-in user whose grocery orders are listed.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Null if the call threw, or if the client returned null.
     */
    public String getResult() {
        return result;
    }
}
