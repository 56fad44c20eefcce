/*
 * Gson maps one page of votes: a success flag, an optional ApiError, the page number and the
 * FeedbackItem list. Each vote points at an Officer as its user.
 */
package com.obmeno.citizen.api.response;

import com.obmeno.citizen.model.ApiError;
import com.obmeno.citizen.model.Officer;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the votes on an issue.
 */
public class VoteListResponse {

    @SerializedName("success") private boolean success;
    @SerializedName("error") private ApiError error;
    /**
     * The page number as the server returns it; it is 0 when the key is missing.
     */
    @SerializedName("page") private int page;
    @SerializedName("votes") private List<FeedbackItem> items;

    public boolean isSuccess() { return success; }

    public ApiError getError() { return error; }

    public int getPage() { return page; }

    public List<FeedbackItem> getItems() { return items; }

    /**
     * One vote: who voted, when (seconds) and how many complaints that voter has raised.
     */
    public static class FeedbackItem {
        @SerializedName("user") private Officer user;
        /**
         * An int count of seconds. Multiply it by 1000L before building a java.util.Date, which
         * takes milliseconds.
         */
        @SerializedName("created_at") private int createdAt;
        @SerializedName("complaint_count") private int complaintCount;

        public Officer getUser() { return user; }

        public int getCreatedAt() { return createdAt; }

        public int getComplaintCount() { return complaintCount; }
    }
}
