/*
 * Gson decodes the success flag, an ApiError and the list of ContentItem results. The class only
 * exposes them, and the list is null when dynamic_contents is missing.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the dynamic-content search of a topic.
 */
public class SearchContentResponse {

    @SerializedName("success") private boolean success;
    @SerializedName("error") private ApiError error;
    @SerializedName("dynamic_contents") private List<ContentItem> items;

    public boolean isSuccess() { return success; }

    public ApiError getError() { return error; }

    public List<ContentItem> getItems() { return items; }
}
