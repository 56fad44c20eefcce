/*
 * Gson maps status, total_pages and issues. A missing total_pages reads as 0 and a missing issues
 * list is null, so a loop bounded by the page count runs zero times.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the issue search, with the page count; a failure comes under "status".
 */
public class IssueListResponse {

    @SerializedName("status") private ApiError status;
    @SerializedName("total_pages") private int totalPages;
    @SerializedName("issues") private List<Issue2> issues;

    public ApiError getStatus() { return status; }

    public int getTotalPages() { return totalPages; }

    public List<Issue2> getIssues() { return issues; }
}
