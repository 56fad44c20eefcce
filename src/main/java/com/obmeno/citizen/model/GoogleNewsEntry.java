/*
 * Gson fills an entry from the feed, and the setters then let the loading code swap in cleaned
 * text and a display date. setTitle and setContent build new Text holders instead of changing the
 * old ones. Text.setText, by contrast, edits a holder in place.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

/**
 * One news entry. Title and content are Atom text elements (a type and the text itself, HTML
 * until the loading task turns it into plain text); pubDate is the published time, replaced by
 * its display form after loading.
 */
public class GoogleNewsEntry {

    @SerializedName("title") private Text title;
    @SerializedName("content") private Text description;
    @SerializedName("published") private String pubDate;
    @SerializedName("updated") private String updated;
    @SerializedName("link") private Link link;

    public Text getTitle() { return title; }

    public void setTitle(String type, String text) { title = new Text(type, text); }

    public Text getDescription() { return description; }

    public void setContent(String type, String text) { description = new Text(type, text); }

    public String getPubDate() { return pubDate; }

    public void setPubDate(String pubDate) { this.pubDate = pubDate; }

    public void setUpdated(String updated) { this.updated = updated; }

    /**
     * The link arrives as an object with an href. This unwraps it and returns null when the entry
     * had no link.
     */
    public String getLink() { return link == null ? null : link.href; }

    public void setLink(String href) { link = new Link(href); }

    /**
     * The Text constructor is package-private, so code outside the model package gets new Text
     * values only through setTitle and setContent.
     */
    public static class Text {
        @SerializedName("type") private String type;
        @SerializedName("content") private String text;

        Text(String type, String text) {
            this.type = type;
            this.text = text;
        }

        public String getText() { return text; }

        public void setText(String text) { this.text = text; }
    }

    public static class Link {
        @SerializedName("href") private String href;

        Link(String href) {
            this.href = href;
        }
    }
}
