/*
 * Gson decodes a page of schemes into the success flag, the total page count and a list of items
 * that each hold a title and description.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of welfare schemes.
 */
public class SchemesResponse {

    @SerializedName("success") private boolean success;
    /**
     * A primitive int, so a reply without total_pages reads as 0.
     */
    @SerializedName("total_pages") private int totalPages;
    @SerializedName("schemes") private List<SchemeItem> schemes;

    public boolean isSuccess() { return success; }

    public int getTotalPages() { return totalPages; }

    public List<SchemeItem> getSchemes() { return schemes; }

    public static class SchemeItem {
        @SerializedName("title") private String title;
        @SerializedName("description") private String description;

        public String getTitle() { return title; }

        public String getDescription() { return description; }
    }
}
