/*
 * Gson fills the server fields. The Parcelable methods carry all seven fields, display strings
 * included, so a comment keeps its formatted date and time when passed in an intent. Officer is
 * itself Parcelable and is nested with its own class loader.
 */
package com.obmeno.citizen.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A comment on an issue, or a notification about one (which also names the comment it is about).
 * created_at is in seconds; date and time are its display form, set by the screens.
 */
public class Comment2 implements Parcelable {

    @SerializedName("_id") private String id;
    @SerializedName("comment_id") private String commentId;
    @SerializedName("content") private String text;
    /**
     * Holds seconds in an int, so it must become a long before being multiplied by 1000: 3,000,000
     * * 1000 already goes past the int range.
     */
    @SerializedName("created_at") private int createdAt;
    @SerializedName("user") private Officer officer;
    private String date;
    private String time;

    public String getId() { return id; }

    public String getCommentId() { return commentId; }

    public String getText() { return text; }

    public int getCreatedAt() { return createdAt; }

    public Officer getOfficer() { return officer; }

    public String getDate() { return date; }

    public void setDate(String date) { this.date = date; }

    public String getTime() { return time; }

    public void setTime(String time) { this.time = time; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(commentId);
        dest.writeString(text);
        dest.writeInt(createdAt);
        // writeParcelable stores the Officer's class name and then its fields, and it accepts
        // null.
        dest.writeParcelable(officer, flags);
        dest.writeString(date);
        dest.writeString(time);
    }

    /**
     * The reads must follow writeToParcel's order exactly: three strings, the int, the Officer,
     * then date and time.
     */
    private Comment2(Parcel in) {
        id = in.readString();
        commentId = in.readString();
        text = in.readString();
        createdAt = in.readInt();
        officer = in.readParcelable(Officer.class.getClassLoader());
        date = in.readString();
        time = in.readString();
    }

    public static final Parcelable.Creator<Comment2> CREATOR = new Parcelable.Creator<Comment2>() {
        @Override
        public Comment2 createFromParcel(Parcel source) { return new Comment2(source); }

        @Override
        public Comment2[] newArray(int size) { return new Comment2[size]; }
    };
}
