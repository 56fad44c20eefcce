/*
 * Task that sends the issue and comment ids set beforehand and keeps the ActionResponse for the
 * caller.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.ActionResponse;

/**
 * Deletes a comment of an issue through CitizenApi.postIssueComment.
 */
public class DeleteCommentTask extends TaskCallbacks {

    private String issueId;
    private String commentId;
    private ActionResponse result;

    public DeleteCommentTask(final Context context, final String loadingMessage, final boolean showDialog) {
        // No ResultListener is passed, so the outcome is read through getResponse.
        super(context, loadingMessage, null, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            result = new CitizenApi().postIssueComment(issueId, commentId);
            // Success requires the reply's own success flag. API errors and other exceptions are
            // logged and give false.
            return result != null && result.isSuccess();
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null when the call threw.
     */
    public ActionResponse getResponse() {
        return result;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }
}
