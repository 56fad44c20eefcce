/*
 * Gson maps the issue detail reply, an error plus the issue, and every issue field is read-only
 * after parsing. The issue reuses other model types: CertificateInfo for its photo, Officer for
 * its user, the vote list's FeedbackItem for its votes and Comment2 for its comments.
 */
package com.obmeno.citizen.model;

import com.obmeno.citizen.api.response.VoteListResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One issue with its latest votes and comments, as the issue detail screen shows it.
 */
public class IssueDetailResponse {

    @SerializedName("error") private ApiError error;
    @SerializedName("issue") private IssueDetail issue;

    public ApiError getError() { return error; }

    public IssueDetail getIssue() { return issue; }

    /**
     * feedback is the citizen's rating text ("" when none, else "Satisfied", "Neutral" or
     * "Dissatisfied"); created_at is in seconds.
     */
    public static class IssueDetail {
        @SerializedName("_id") private String id;
        @SerializedName("issue_number") private String issueNumber;
        @SerializedName("title") private String title;
        @SerializedName("address") private String address;
        @SerializedName("landmark") private String landmark;
        @SerializedName("locality") private String locality;
        @SerializedName("status_code") private int statusCode;
        @SerializedName("status_name") private String statusName;
        /**
         * created_at is an int counting seconds. Multiply it by 1000L before handing it to a
         * millisecond API such as java.util.Date, or the time lands near 1970. As an int it cannot
         * hold more than 2147483647 seconds.
         */
        @SerializedName("created_at") private int createdAt;
        /**
         * The counts and the voted flag are primitives, so a missing vote_count, comment_count or
         * is_voted reads as 0 or false.
         */
        @SerializedName("vote_count") private int voteCount;
        @SerializedName("comment_count") private int commentCount;
        @SerializedName("is_voted") private boolean voted;
        /**
         * An empty string means no rating, but null means the feedback key was missing altogether,
         * so a check for "no rating" must test for both.
         */
        @SerializedName("feedback") private String feedback;
        @SerializedName("photo") private CertificateInfo photo;
        @SerializedName("user") private Officer user;
        @SerializedName("votes") private List<VoteListResponse.FeedbackItem> votes;
        @SerializedName("comments") private List<Comment2> comments;

        public String getId() { return id; }

        public String getIssueNumber() { return issueNumber; }

        public String getTitle() { return title; }

        public String getAddress() { return address; }

        public String getLandmark() { return landmark; }

        public String getLocality() { return locality; }

        public int getStatusCode() { return statusCode; }

        public String getStatusName() { return statusName; }

        public int getCreatedAt() { return createdAt; }

        public int getVoteCount() { return voteCount; }

        public int getCommentCount() { return commentCount; }

        public boolean isVoted() { return voted; }

        public String getFeedback() { return feedback; }

        public CertificateInfo getPhoto() { return photo; }

        public Officer getUser() { return user; }

        public List<VoteListResponse.FeedbackItem> getVotes() { return votes; }

        public List<Comment2> getComments() { return comments; }
    }
}
