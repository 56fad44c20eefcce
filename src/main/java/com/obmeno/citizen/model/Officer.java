/*
 * Gson fills the server fields, including the two CertificateInfo pictures, while the display
 * names and any edited name or designation come from setters. Instances cross Android components
 * as Parcelables. writeToParcel and the private Parcel constructor write and read the fields in
 * one fixed order, and CREATOR connects them. A Parcel carries no field names, so any field that
 * is added, removed or moved must change both methods in the same way.
 */
package com.obmeno.citizen.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A person as the server sends it: an officer, a commenter, a voter or the author of an issue.
 * The display names are set by the screens, not read from the server.
 */
public class Officer implements Parcelable {

    @SerializedName("_id") private String id;
    @SerializedName("name") private String name;
    @SerializedName("first_name") private String firstName;
    @SerializedName("last_name") private String lastName;
    @SerializedName("designation") private String designation;
    @SerializedName("email") private String email;
    @SerializedName("phone_number") private String phoneNumber;
    /**
     * A primitive int, so a reply without user_type decodes as 0.
     */
    @SerializedName("user_type") private int userType;
    @SerializedName("image") private CertificateInfo image;
    @SerializedName("avatar") private CertificateInfo avatar;
    /**
     * Not annotated, so Gson fills these only if the JSON carries keys with these exact field
     * names; otherwise they stay null until a screen sets them.
     */
    private String displayFirstName;
    private String displayLastName;

    public String getId() { return id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getFirstName() { return firstName; }

    public String getLastName() { return lastName; }

    public String getDesignation() { return designation; }

    public void setDesignation(String designation) { this.designation = designation; }

    public String getEmail() { return email; }

    public String getPhoneNumber() { return phoneNumber; }

    public int getUserType() { return userType; }

    public CertificateInfo getImage() { return image; }

    public CertificateInfo getAvatar() { return avatar; }

    public String getDisplayFirstName() { return displayFirstName; }

    public void setDisplayFirstName(String displayFirstName) { this.displayFirstName = displayFirstName; }

    public String getDisplayLastName() { return displayLastName; }

    public void setDisplayLastName(String displayLastName) { this.displayLastName = displayLastName; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null and readString returns null for it, so missing strings
        // survive the trip unchanged.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(designation);
        dest.writeString(email);
        dest.writeString(phoneNumber);
        dest.writeInt(userType);
        // writeParcelable records the class name ahead of the object, and a null picture is
        // written as a null marker that readParcelable turns back into null.
        dest.writeParcelable(image, flags);
        dest.writeParcelable(avatar, flags);
        dest.writeString(displayFirstName);
        dest.writeString(displayLastName);
    }

    /**
     * This is the only constructor and it is private, so Gson builds Officer objects without
     * running a constructor and fills the fields by reflection.
     */
    private Officer(Parcel in) {
        id = in.readString();
        name = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        designation = in.readString();
        email = in.readString();
        phoneNumber = in.readString();
        userType = in.readInt();
        // The class loader lets readParcelable find CertificateInfo's CREATOR when the Parcel is
        // read in another component.
        image = in.readParcelable(CertificateInfo.class.getClassLoader());
        avatar = in.readParcelable(CertificateInfo.class.getClassLoader());
        displayFirstName = in.readString();
        displayLastName = in.readString();
    }

    public static final Parcelable.Creator<Officer> CREATOR = new Parcelable.Creator<Officer>() {
        @Override
        public Officer createFromParcel(Parcel source) { return new Officer(source); }

        @Override
        public Officer[] newArray(int size) { return new Officer[size]; }
    };
}
