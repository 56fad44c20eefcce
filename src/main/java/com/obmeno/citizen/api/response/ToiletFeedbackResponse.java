/*
 * Gson unwraps data into FeedbackData. That holds the toilet's overall rating and a list of
 * Feedback entries, each a comment with its creation time as sent.
 */
package com.obmeno.citizen.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The feedback given on one toilet, with its overall rating.
 */
public class ToiletFeedbackResponse {

    @SerializedName("data") private FeedbackData data;

    public FeedbackData getData() { return data; }

    public static class FeedbackData {
        /**
         * A float primitive: with no overall_rating in the reply it reads 0.0, the same as a real
         * zero rating.
         */
        @SerializedName("overall_rating") private float overallRating;
        @SerializedName("feedback") private List<Feedback> feedbackList;

        public float getOverallRating() { return overallRating; }

        public List<Feedback> getFeedbackList() { return feedbackList; }

        public static class Feedback {
            /**
             * The raw string from the server; no date parsing happens here.
             */
            @SerializedName("created_at") private String createdAt;
            @SerializedName("comment") private String comment;

            public String getCreatedAt() { return createdAt; }

            public String getComment() { return comment; }
        }
    }
}
