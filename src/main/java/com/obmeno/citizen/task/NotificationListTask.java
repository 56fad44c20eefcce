/*
 * Takes a page and type through setters, calls getNotifications with them and null in the third
 * slot, and succeeds only when the reply has a non-null notification list.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.NotificationResponse;

/**
 * Fetches one page of notifications through CitizenApi.getNotifications.
 */
public class NotificationListTask extends TaskCallbacks {

    /**
     * Zero until setPage is called.
     */
    private int page;
    private String type;
    private NotificationResponse result;

    public NotificationListTask(final Context context, final String loadingMessage, final boolean showDialog) {
        // The constructor always passes a null listener to the base class, so none is set at
        // construction.
        super(context, loadingMessage, null, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            result = new CitizenApi().getNotifications(page, type, null);
            return result != null && result.getNotifications() != null;
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public NotificationResponse getResult() {
        return result;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setType(String type) {
        this.type = type;
    }
}
