/*
 * Filled by Gson, then passed between components either as a Parcelable or by Java serialization;
 * both paths carry the same four URL strings. The parcel write and read orders must match exactly,
 * or the fields come back swapped.
 */
package com.obmeno.citizen.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An uploaded file as the server describes it (certificate, photo, avatar, attachment): its URL
 * and, for images, the URLs of the sized copies. Parcelable for issues, Serializable for extras.
 */
public class CertificateInfo implements Parcelable, Serializable {

    @SerializedName("url") private String url;
    @SerializedName("image_url") private String imageUrl;
    @SerializedName("list_image_url") private String listImageUrl;
    @SerializedName("thumbnail_url") private String thumbnailUrl;

    public String getUrl() { return url; }

    public String getImageUrl() { return imageUrl; }

    public String getListImageUrl() { return listImageUrl; }

    public String getThumbnailUrl() { return thumbnailUrl; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as url, imageUrl, listImageUrl, thumbnailUrl; writeString accepts null.
        dest.writeString(url);
        dest.writeString(imageUrl);
        dest.writeString(listImageUrl);
        dest.writeString(thumbnailUrl);
    }

    /**
     * Private, so outside code gets instances only from CREATOR or from Gson, which does not need
     * a public constructor.
     */
    private CertificateInfo(Parcel in) {
        url = in.readString();
        imageUrl = in.readString();
        listImageUrl = in.readString();
        thumbnailUrl = in.readString();
    }

    public static final Parcelable.Creator<CertificateInfo> CREATOR = new Parcelable.Creator<CertificateInfo>() {
        @Override
        public CertificateInfo createFromParcel(Parcel source) { return new CertificateInfo(source); }

        @Override
        public CertificateInfo[] newArray(int size) { return new CertificateInfo[size]; }
    };
}
