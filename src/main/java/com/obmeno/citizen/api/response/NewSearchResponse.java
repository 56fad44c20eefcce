/*
 * Gson fills one page of results. error and issues stay null when their keys are missing, and
 * totalPages reads 0.
 */
package com.obmeno.citizen.api.response;

import com.obmeno.citizen.model.ApiError;
import com.obmeno.citizen.model.CertificateInfo;
import com.obmeno.citizen.model.Officer;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the complaint search.
 */
public class NewSearchResponse {

    @SerializedName("error") private ApiError error;
    @SerializedName("total_pages") private int totalPages;
    @SerializedName("issues") private List<Complaint> issues;

    public ApiError getError() { return error; }

    public int getTotalPages() { return totalPages; }

    public List<Complaint> getIssues() { return issues; }

    /**
     * A complaint row. timestamp is in seconds; status is the status name; feedback is ""
     * or "Satisfied", "Neutral", "Dissatisfied".
     */
    public static class Complaint {
        /**
         * The key is "_id", bound to id.
         */
        @SerializedName("_id") private String id;
        @SerializedName("title") private String title;
        @SerializedName("address") private String address;
        @SerializedName("landmark") private String landmark;
        @SerializedName("status") private String status;
        /**
         * A numeric status sits beside the status name, and both come from the server unchanged.
         */
        @SerializedName("status_code") private int statusCode;
        /**
         * Seconds in an int. Widen to long before scaling to milliseconds, since 1600000000 * 1000
         * overflows int arithmetic.
         */
        @SerializedName("timestamp") private int timestamp;
        @SerializedName("vote_count") private int voteCount;
        @SerializedName("comment_count") private int commentCount;
        @SerializedName("is_voted") private boolean voted;
        @SerializedName("feedback") private String feedback;
        @SerializedName("photo") private CertificateInfo photo;
        @SerializedName("user") private Officer user;

        public String getId() { return id; }

        public String getTitle() { return title; }

        public String getAddress() { return address; }

        public String getLandmark() { return landmark; }

        public String getStatus() { return status; }

        public int getStatusCode() { return statusCode; }

        public int getTimestamp() { return timestamp; }

        public int getVoteCount() { return voteCount; }

        /**
         * voteCount and voted are the only mutable fields, so a vote can be reflected on the
         * parsed row in place. Both setters must be called together to keep count and flag
         * consistent.
         */
        public void setVoteCount(int voteCount) { this.voteCount = voteCount; }

        public int getCommentCount() { return commentCount; }

        public boolean isVoted() { return voted; }

        public void setVoted(boolean voted) { this.voted = voted; }

        public String getFeedback() { return feedback; }

        public CertificateInfo getPhoto() { return photo; }

        /**
         * Typed as Officer, and null when the user key is absent.
         */
        public Officer getUser() { return user; }
    }
}
