/*
 * Rates a toilet and posts a comment on a worker thread. The caller sets the user, toilet, rating
 * and comment before execute, and the execute arguments are ignored. The listener is told success
 * whenever any response comes back at all, whatever that response contains.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.ToiletRatingResponse;

/**
 * Rates a toilet and adds a comment through CitizenApi.rateToilet. Callers only need the outcome.
 */
public class SubmitFeedbackTask extends TaskCallbacks {

    private String userId;
    private String toiletId;
    private String rating;
    private String comment;
    private ToiletRatingResponse result;

    public SubmitFeedbackTask(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // The toilet id goes before the user id, the reverse of the field order. Both are
            // Strings, so a swap here would still compile.
            result = new CitizenApi().rateToilet(toiletId, userId, rating, comment);
            return result != null;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setToiletId(String toiletId) {
        this.toiletId = toiletId;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
