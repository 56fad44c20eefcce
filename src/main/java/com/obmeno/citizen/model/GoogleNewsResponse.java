/*
 * This is the top-level holder: Gson reads the feed object from under the "feed" key, and setFeed
 * replaces it with the one given.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

/**
 * The Google Alerts Atom feed, read from its XML turned into JSON.
 */
public class GoogleNewsResponse {

    @SerializedName("feed") private GoogleNewsFeed feed;

    public GoogleNewsFeed getFeed() { return feed; }

    public void setFeed(GoogleNewsFeed feed) { this.feed = feed; }
}
