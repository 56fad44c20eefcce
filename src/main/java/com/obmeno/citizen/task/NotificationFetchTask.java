/*
 * Takes an issue id and page through setters, calls getNotificationComments with them on
 * execution, and counts the run as successful only when the reply has a non-null comment list. The
 * reply and the requested page stay readable through getResponse and getPage.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.CommentListResponse;

/**
 * Fetches one page of the notification comments of an issue through
 * CitizenApi.getNotificationComments.
 */
public class NotificationFetchTask extends TaskCallbacks {

    private int page;
    private String issueId;
    private CommentListResponse result;

    public NotificationFetchTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // The order is issue id, then page, unlike getIssueComments; a page never set goes as
            // 0, and a reply without comments is kept but yields false.
            result = new CitizenApi().getNotificationComments(issueId, page);
            return result != null && result.getComments() != null;
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public CommentListResponse getResponse() {
        return result;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }
}
