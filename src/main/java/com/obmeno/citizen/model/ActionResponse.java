/*
 * Gson builds it from the reply. writeToParcel and the private Parcel constructor mirror each
 * other field by field, and CREATOR is what Android uses to rebuild it from an intent or bundle.
 */
package com.obmeno.citizen.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to posting or deleting a comment; holds the comment it acted on. Parcelable, as the
 * feedback screen returns it in its result.
 */
public class ActionResponse implements Parcelable {

    @SerializedName("success") private boolean success;
    @SerializedName("message") private String message;
    @SerializedName("error") private ApiError error;
    @SerializedName("comment") private Comment2 comment;

    public boolean isSuccess() { return success; }

    public String getMessage() { return message; }

    public ApiError getError() { return error; }

    public Comment2 getComment() { return comment; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is stored as one byte, 1 or 0, and read back as true for any non-zero value.
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeString(message);
        // ApiError is Serializable, not Parcelable, so it goes through Java serialization. The
        // writes here must stay in the same order as the reads in the constructor below.
        dest.writeSerializable(error);
        dest.writeParcelable(comment, flags);
    }

    private ActionResponse(Parcel in) {
        success = in.readByte() != 0;
        message = in.readString();
        error = (ApiError) in.readSerializable();
        // Comment2's class loader is passed so the nested Parcelable can be recreated.
        comment = in.readParcelable(Comment2.class.getClassLoader());
    }

    public static final Parcelable.Creator<ActionResponse> CREATOR = new Parcelable.Creator<ActionResponse>() {
        @Override
        public ActionResponse createFromParcel(Parcel source) { return new ActionResponse(source); }

        @Override
        public ActionResponse[] newArray(int size) { return new ActionResponse[size]; }
    };
}
