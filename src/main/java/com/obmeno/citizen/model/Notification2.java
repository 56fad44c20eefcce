/*
 * Gson fills one feed entry from the server JSON, with the sender decoded as an Officer and the
 * title and text kept in the nested Content. Only the read flag can change after decoding, through
 * setRead.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

/**
 * One news-feed entry: a general notice or a comment/status notification about an issue.
 * timestamp is in seconds.
 */
public class Notification2 {

    @SerializedName("_id") private String id;
    @SerializedName("issue_id") private String issueId;
    @SerializedName("type") private String type;
    /**
     * A primitive, so a reply without is_read decodes as false, meaning unread.
     */
    @SerializedName("is_read") private boolean read;
    /**
     * An int, so convert with a long factor (1000L): any value above about 2.1 million overflows
     * int when multiplied by 1000.
     */
    @SerializedName("timestamp") private int timestamp;
    @SerializedName("sender") private Officer sender;
    @SerializedName("content") private Content content;

    public String getId() { return id; }

    public String getIssueId() { return issueId; }

    public String getType() { return type; }

    public boolean isRead() { return read; }

    public void setRead(boolean read) { this.read = read; }

    public int getTimestamp() { return timestamp; }

    public Officer getSender() { return sender; }

    public Content getContent() { return content; }

    public static class Content {
        @SerializedName("title") private String title;
        @SerializedName("text") private String text;

        public String getTitle() { return title; }

        public String getText() { return text; }
    }
}
