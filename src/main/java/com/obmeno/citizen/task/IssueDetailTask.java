/*
 * Takes an issue id and notification id through setters, asks getIssueDetails for them on
 * execution, and reports success only when the reply carries an issue. The constructor passes a
 * null listener, so none is set at construction.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.IssueDetailResponse;

/**
 * Fetches one issue, marking its notification read, through CitizenApi.getIssueDetails.
 */
public class IssueDetailTask extends TaskCallbacks {

    private String issueId;
    private String notificationId;
    private IssueDetailResponse result;

    public IssueDetailTask(final Context context, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, null, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            result = new CitizenApi().getIssueDetails(issueId, notificationId);
            // A reply with a null issue counts as failure yet stays in result, so getResponse can
            // still return it.
            return result != null && result.getIssue() != null;
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public IssueDetailResponse getResponse() {
        return result;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }
}
