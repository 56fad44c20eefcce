/*
 * Gson decodes a feed page into its error, page number and entry list, and the class only exposes
 * them.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the news feed (notifications).
 */
public class NotificationResponse {

    @SerializedName("error") private ApiError error;
    /**
     * A primitive, so a reply without current_page reads as 0.
     */
    @SerializedName("current_page") private int currentPage;
    /**
     * Null rather than empty when the newsfeeds key is missing, so check before iterating.
     */
    @SerializedName("newsfeeds") private List<Notification2> notifications;

    public ApiError getError() { return error; }

    public int getCurrentPage() { return currentPage; }

    public List<Notification2> getNotifications() { return notifications; }
}
