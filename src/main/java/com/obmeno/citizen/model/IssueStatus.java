/*
 * A status is a Gson reply object and also an ORMLite row of issue_statuses, keyed by its numeric
 * code, and it can be written to an Android Parcel. writeToParcel and createFromParcel must handle
 * code and then name in the same order. Adding or swapping a field on only one side shifts every
 * later read.
 */
package com.obmeno.citizen.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An issue status: its numeric code and display name. Parcelable, as the feedback screen returns
 * it in its result.
 */
@DatabaseTable(tableName = "issue_statuses")
public class IssueStatus implements Parcelable {

    @SerializedName("code") @DatabaseField(id = true, columnName = "code") private int code;
    @SerializedName("name") @DatabaseField(columnName = "name") private String name;

    public int getCode() { return code; }
    public String getName() { return name; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<IssueStatus> CREATOR = new Parcelable.Creator<IssueStatus>() {
        @Override
        public IssueStatus createFromParcel(Parcel source) {
            // This uses the implicit no-argument constructor, which ORMLite also needs in order to
            // create rows.
            IssueStatus status = new IssueStatus();
            status.code = source.readInt();
            status.name = source.readString();
            return status;
        }

        @Override
        public IssueStatus[] newArray(int size) { return new IssueStatus[size]; }
    };
}
