/*
 * Plain Gson holder; either field is null when its key is absent, so both need checking.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of comments (or comment notifications) of an issue.
 */
public class CommentListResponse {

    @SerializedName("error") private ApiError error;
    @SerializedName("comments") private List<Comment2> comments;

    public ApiError getError() { return error; }

    public List<Comment2> getComments() { return comments; }
}
