/*
 * This Parcelable has no fields. writeToParcel writes nothing and CREATOR returns a fresh empty
 * instance without reading anything, so the parcel stays aligned for whatever is written after it.
 */
package com.obmeno.citizen.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The citizen's feedback block of an issue. Nothing reads its content yet; it only travels with
 * the issue through parcels.
 */
public class IssueFeedback implements Parcelable {

    /**
     * It returns 0 because the object holds no file descriptors.
     */
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<IssueFeedback> CREATOR = new Parcelable.Creator<IssueFeedback>() {
        @Override
        public IssueFeedback createFromParcel(Parcel source) { return new IssueFeedback(); }

        @Override
        public IssueFeedback[] newArray(int size) { return new IssueFeedback[size]; }
    };
}
