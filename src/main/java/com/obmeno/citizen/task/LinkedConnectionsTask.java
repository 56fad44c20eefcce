/*
 * Stores a user id, passes it to getLinkedWaterConnections on execution and keeps the returned
 * string for getResult; any non-null string counts as success, whatever it contains.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;

/**
 * Fetches the water connections linked to a user through CitizenApi.getLinkedWaterConnections. The
 * result is the service's raw reply.
 */
public class LinkedConnectionsTask extends TaskCallbacks {

    private String userId;
    private String result;

    public LinkedConnectionsTask(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            result = new CitizenApi().getLinkedWaterConnections(userId);
            // An empty string is still non-null and so reports success; only null or an exception
            // gives false.
            return result != null;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getResult() {
        return result;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
