/*
 * The issue id, comment and status code are used in both modes. satisfaction and feedbackText are
 * read only when feedbackMode is true. feedbackMode defaults to false, so a plain comment is
 * posted unless setFeedbackMode(true) was called first. Both paths pass false as the third
 * argument and store the response for getResponse.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.ActionResponse;

/**
 * Posts a comment on an issue through CitizenApi.postComment. In feedback mode the satisfaction
 * level and the chosen checklist id go with it through CitizenApi.postCommentWithChecklist.
 */
public class SendCommentTask extends TaskCallbacks {

    private String issueId;
    private String comment;
    /**
     * Defaults to 0 when setStatusCode is never called, and that 0 is sent.
     */
    private int statusCode;
    private String satisfaction;
    private String feedbackText;
    private boolean feedbackMode;
    private ActionResponse result;

    public SendCommentTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            if (feedbackMode) {
                result = new CitizenApi().postCommentWithChecklist(issueId, comment, false, statusCode, satisfaction, feedbackText);
            } else {
                // On this path the last argument is always null, and satisfaction and feedbackText
                // are ignored even if set.
                result = new CitizenApi().postComment(issueId, comment, false, statusCode, null);
            }
            // Either branch leaves its response in result, and success is judged the same way for
            // both.
            return result != null && result.isSuccess();
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public ActionResponse getResponse() {
        return result;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setSatisfaction(String satisfaction) {
        this.satisfaction = satisfaction;
    }

    public void setFeedbackText(String feedbackText) {
        this.feedbackText = feedbackText;
    }

    public void setFeedbackMode(boolean feedbackMode) {
        this.feedbackMode = feedbackMode;
    }
}
