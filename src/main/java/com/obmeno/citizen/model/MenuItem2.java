/*
 * Holds one menu entry as Gson decodes it from the server, with child entries nested as more
 * MenuItem2 objects and topics as TopicGroup lists, so one item carries a whole subtree. Callers
 * read fields through the getters and change a few (name, title, type, key, url, tags, icon)
 * through setters. getTags decodes the stored tag string afresh on each call. Because Gson writes
 * every non-transient field, local values such as iconResource travel in the same JSON string as
 * the server fields.
 */
package com.obmeno.citizen.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One entry of the server-driven menu. type says what a tap does ("android", "web", "email",
 * "call"); tags is a JSON object sent as a string. It parcels as its own JSON, child menus and
 * topics included.
 */
public class MenuItem2 implements Parcelable {

    @SerializedName("id") private String id;
    @SerializedName("name") private String name;
    @SerializedName("title") private String title;
    @SerializedName("label") private String label;
    @SerializedName("type") private String type;
    @SerializedName("display_type") private String displayType;
    @SerializedName("menu_key") private String menuKey;
    @SerializedName("access_menu") private String accessMenu;
    @SerializedName("email") private String email;
    @SerializedName("phone") private String phone;
    @SerializedName("whatsapp_number") private String whatsappNumber;
    @SerializedName("url") private String url;
    @SerializedName("page_title") private String pageTitle;
    @SerializedName("icon_url") private String iconUrl;
    @SerializedName("tags") private String tags;
    @SerializedName("child_menu") private List<MenuItem2> childMenu;
    @SerializedName("topics") private List<TopicGroup> topics;
    /**
     * Has no SerializedName and is set locally through setIconResource; Gson still writes and
     * reads it under its field name, so it survives the writeToParcel and CREATOR round trip.
     */
    private int iconResource;

    /**
     * Gson and CREATOR build instances through this no-argument constructor.
     */
    public MenuItem2() {
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getLabel() { return label; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public String getDisplayType() { return displayType; }

    public String getMenuKey() { return menuKey; }

    public void setMenuKey(String menuKey) { this.menuKey = menuKey; }

    public String getAccessMenu() { return accessMenu; }

    public String getEmail() { return email; }

    public String getPhone() { return phone; }

    public String getWhatsappNumber() { return whatsappNumber; }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public String getPageTitle() { return pageTitle; }

    public String getIconUrl() { return iconUrl; }

    public int getIconResource() { return iconResource; }

    public void setIconResource(int iconResource) { this.iconResource = iconResource; }

    /** The tags parsed from their JSON string, or null when there are none. */
    public AccessMenuTags getTags() {
        // A new Gson parses the string on every call, so each call returns a fresh AccessMenuTags
        // and edits to it are never written back to tags; a malformed string makes Gson throw
        // JsonSyntaxException.
        return tags == null ? null : new Gson().fromJson(tags, AccessMenuTags.class);
    }

    public void setTags(String tags) { this.tags = tags; }

    public List<MenuItem2> getChildMenu() { return childMenu; }

    public List<TopicGroup> getTopics() { return topics; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes exactly one string, and createFromParcel reads exactly one back, so the two must
        // change together; childMenu and topics are serialized recursively into that same string.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Parcelable.Creator<MenuItem2> CREATOR = new Parcelable.Creator<MenuItem2>() {
        // Rebuilds the item from the single JSON string that writeToParcel wrote, so a null or
        // different string yields null or a different item.
        @Override
        public MenuItem2 createFromParcel(Parcel source) { return new Gson().fromJson(source.readString(), MenuItem2.class); }

        @Override
        public MenuItem2[] newArray(int size) { return new MenuItem2[size]; }
    };
}
