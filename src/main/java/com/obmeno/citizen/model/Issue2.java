/*
 * Holds one complaint issue read from JSON by Gson and passes it between Android components as a
 * Parcelable. Each @Expose field is filled from the JSON key named in its @SerializedName. The
 * getters return the fields, except that missing zone and ward names are replaced by resource
 * strings. writeToParcel and the private Parcel constructor must handle the same fields in the
 * same order, and CREATOR is what Android uses to rebuild an instance from a parcel.
 */
package com.obmeno.citizen.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.IssueFeedback;
import com.obmeno.sanand.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Issue2 implements Parcelable {

    @Expose
    @SerializedName("_id")
    private String id;

    @Expose
    @SerializedName("address")
    private String address;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("created_at")
    private int createdAt;

    /**
     * Boxed Doubles stay null when the JSON lacks the key. writeToParcel unboxes latitude and
     * longitude, so both need a value before the object is parcelled.
     */
    @Expose
    @SerializedName("latitude")
    private Double latitude;

    @Expose
    @SerializedName("longitude")
    private Double longitude;

    @Expose
    @SerializedName("status_code")
    private int statusCode;

    @Expose
    @SerializedName("status_name")
    private String statusName;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("cat_name")
    private String categoryName;

    @Expose
    @SerializedName("subcat_name")
    private String subcategoryName;

    @Expose
    @SerializedName("cat_id")
    private int categoryId;

    @Expose
    @SerializedName("subcat_id")
    private int subcategoryId;

    @Expose
    @SerializedName("zone_name")
    private String zoneName;

    @Expose
    @SerializedName("ward_name")
    private String wardName;

    @Expose
    @SerializedName("issue_number")
    private String issueNumber;

    @Expose
    @SerializedName("date")
    private String date;

    @Expose
    @SerializedName("time")
    private String time;

    @Expose
    @SerializedName("statutary_authority")
    private String statutoryAuthority;

    /**
     * The image_url JSON value is read as a CertificateInfo object, which getImage returns.
     */
    @Expose
    @SerializedName("image_url")
    private CertificateInfo imageUrl;

    @Expose
    @SerializedName("user")
    private Officer user;

    @Expose
    @SerializedName("comments_count")
    private int commentsCount;

    @Expose
    @SerializedName("notifications_count")
    private int notificationsCount;

    /**
     * The comment and notification lists are filled only from JSON. writeToParcel does not write
     * them, so an instance rebuilt from a parcel has both as null.
     */
    @Expose
    @SerializedName("comments")
    private List<Comment2> comments;

    @Expose
    @SerializedName("notifications")
    private List<Comment2> notifications;

    @Expose
    @SerializedName("feedback")
    private IssueFeedback feedback;

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getTitle() {
        return title;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public CertificateInfo getImage() {
        return imageUrl;
    }

    public String getAddress() {
        return address;
    }

    public Officer getUser() {
        return user;
    }

    public String getSubcategoryName() {
        return subcategoryName;
    }

    public String getZoneName() {
        // A missing zone falls back to the zone_null string from the application resources, so
        // this getter never returns null; it relies on UMApp's instance being available.
        if (zoneName == null)
            return UMApp.getInstance().getResources().getString(R.string.zone_null);
        return zoneName;
    }

    public String getWardName() {
        // Same fallback as the zone getter, using the ward_null string.
        if (wardName == null)
            return UMApp.getInstance().getResources().getString(R.string.ward_null);
        return wardName;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getIssueNumber() {
        return issueNumber;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /*
    Implemented for Parcelable
    */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel's format. Each write here is matched by a read at the same
        // position in the private constructor, and a change to one must be made to the other.
        dest.writeString(this.id);
        dest.writeString(this.address);
        dest.writeString(this.description);
        dest.writeInt(this.createdAt);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeInt(this.statusCode);
        dest.writeString(this.statusName);
        dest.writeString(this.title);
        dest.writeString(this.categoryName);
        dest.writeString(this.subcategoryName);
        dest.writeInt(this.categoryId);
        dest.writeInt(this.subcategoryId);
        dest.writeString(this.zoneName);
        dest.writeString(this.wardName);
        dest.writeString(this.issueNumber);
        // statusName is written a second time here; the constructor reads it again at the matching
        // position, which keeps the later slots aligned.
        dest.writeString(this.statusName);
        dest.writeString(this.date);
        dest.writeString(this.time);
        dest.writeString(this.statutoryAuthority);
        // writeParcelable stores the class name with each nested object, and readParcelable
        // resolves it with the class loader given in the constructor; a null object comes back as
        // null.
        dest.writeParcelable(this.imageUrl, flags);
        dest.writeParcelable(this.user, flags);
        dest.writeInt(this.commentsCount);
        dest.writeInt(this.notificationsCount);
        dest.writeParcelable(this.feedback, flags);
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them; the second statusName read
     * overwrites the first with the same value.
     */
    private Issue2(Parcel in) {
        this.id = in.readString();
        this.address = in.readString();
        this.description = in.readString();
        this.createdAt = in.readInt();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.statusCode = in.readInt();
        this.statusName = in.readString();
        this.title = in.readString();
        this.categoryName = in.readString();
        this.subcategoryName = in.readString();
        this.categoryId = in.readInt();
        this.subcategoryId = in.readInt();
        this.zoneName = in.readString();
        this.wardName = in.readString();
        this.issueNumber = in.readString();
        this.statusName = in.readString();
        this.date = in.readString();
        this.time = in.readString();
        this.statutoryAuthority = in.readString();
        this.imageUrl = in.readParcelable(CertificateInfo.class.getClassLoader());
        this.user = in.readParcelable(Officer.class.getClassLoader());
        this.commentsCount = in.readInt();
        this.notificationsCount = in.readInt();
        this.feedback = in.readParcelable(IssueFeedback.class.getClassLoader());
    }

    /**
     * Android calls createFromParcel to rebuild an Issue2 from a parcel and newArray to size
     * arrays of them; the field is public static so the framework can find it.
     */
    public static final Parcelable.Creator<Issue2> CREATOR = new Parcelable.Creator<Issue2>() {
        @Override
        public Issue2 createFromParcel(Parcel source) {
            return new Issue2(source);
        }

        @Override
        public Issue2[] newArray(int size) {
            return new Issue2[size];
        }
    };

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public int getNotificationsCount() {
        return notificationsCount;
    }

    public void setNotificationsCount(int notificationsCount) {
        this.notificationsCount = notificationsCount;
    }

    public List<Comment2> getComments() {
        return comments;
    }

    public void setComments(List<Comment2> comments) {
        this.comments = comments;
    }

    public List<Comment2> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<Comment2> notifications) {
        this.notifications = notifications;
    }

    /**
     * feedback has only a getter; it is set either by Gson or by reading a parcel.
     */
    public IssueFeedback getFeedback() {
        return feedback;
    }

}
