/*
 * Gson reads the entry list from under the "entry" key. setEntries replaces the whole list with
 * the one given.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The entries of the news feed.
 */
public class GoogleNewsFeed {

    @SerializedName("entry") private List<GoogleNewsEntry> entries;

    public List<GoogleNewsEntry> getEntries() { return entries; }

    public void setEntries(List<GoogleNewsEntry> entries) { this.entries = entries; }
}
