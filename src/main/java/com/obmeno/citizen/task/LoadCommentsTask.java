/*
 * Takes a page, sort order and issue id through setters and passes them to getIssueComments on
 * execution. Success needs a reply with a non-null comment list, and getPage returns the page that
 * was requested.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.CommentListResponse;

/**
 * Fetches one page of an issue's comments through CitizenApi.getIssueComments.
 */
public class LoadCommentsTask extends TaskCallbacks {

    private int page;
    private String order;
    private String issueId;
    private CommentListResponse result;

    public LoadCommentsTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // The argument order here is page, issue id, order, which differs from the field
            // order; an unset page goes as 0 and unset strings as null.
            result = new CitizenApi().getIssueComments(page, issueId, order);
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

    public void setOrder(String order) {
        this.order = order;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }
}
