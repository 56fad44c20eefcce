/*
 * Gson target for one sub-topic: id, name and icon URL; Serializable so it can travel inside a
 * serialized TopicGroup.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A sub-topic of a directory topic.
 */
public class TopicItem implements Serializable {

    @SerializedName("id") private String id;
    @SerializedName("name") private String name;
    @SerializedName("icon_url") private String iconUrl;

    public String getId() { return id; }

    public String getName() { return name; }

    public String getIconUrl() { return iconUrl; }
}
