/*
 * Gson target for one directory topic: display data, flags, the content-search options in tags and
 * its TopicItem sub-topics. Java serialization of a whole group also needs AccessMenuTags and
 * TopicItem to be Serializable.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A directory topic with its sub-topics and the options of its content search.
 */
public class TopicGroup implements Serializable {

    @SerializedName("id") private String id;
    @SerializedName("name") private String name;
    @SerializedName("icon_url") private String iconUrl;
    @SerializedName("show_map") private boolean showMap;
    /**
     * Primitive booleans read false when the reply omits them.
     */
    @SerializedName("authenticated") private boolean authenticated;
    @SerializedName("disclaimer_link") private String disclaimerLink;
    @SerializedName("tags") private AccessMenuTags tags;
    /**
     * Null when the reply has no sub_topics key, so check it before iterating.
     */
    @SerializedName("sub_topics") private List<TopicItem> subTopics;

    public String getId() { return id; }

    public String getName() { return name; }

    public String getIconUrl() { return iconUrl; }

    public boolean isShowMap() { return showMap; }

    public boolean isAuthenticated() { return authenticated; }

    public String getDisclaimerLink() { return disclaimerLink; }

    public AccessMenuTags getTags() { return tags; }

    public List<TopicItem> getSubTopics() { return subTopics; }
}
