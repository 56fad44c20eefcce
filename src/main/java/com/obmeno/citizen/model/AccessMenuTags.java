/*
 * Filled by Gson and has only getters, so its values come solely from the JSON. It is Serializable
 * so it can travel in intent extras or bundles together with its nested Complain.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Options of a menu entry or topic: whether it raises a complaint (and the complaint form's
 * settings), its channels, list sort order, an app to launch and the owners' emails (comma list).
 */
public class AccessMenuTags implements Serializable {

    /**
     * false when the key is missing.
     */
    @SerializedName("is_complain") private boolean complain;
    /**
     * null when the key is absent.
     */
    @SerializedName("complain") private Complain complainForm;
    @SerializedName("channel_ids") private String channelIds;
    @SerializedName("sort_by") private String sortBy;
    @SerializedName("action") private String action;
    @SerializedName("android_package_name") private String androidPackageName;
    /**
     * Not split here; callers split the comma list themselves.
     */
    @SerializedName("emails") private String emails;

    public boolean isComplain() { return complain; }

    public Complain getComplain() { return complainForm; }

    public String getChannelIds() { return channelIds; }

    public String getSortBy() { return sortBy; }

    public String getAction() { return action; }

    public String getAndroidPackageName() { return androidPackageName; }

    public String getEmails() { return emails; }
}
