package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An issue status: its numeric code and display name.
 */
@DatabaseTable(tableName = "issue_statuses")
public class IssueStatus implements Serializable {

    @SerializedName("code") @DatabaseField(id = true, columnName = "code") private int code;
    @SerializedName("name") @DatabaseField(columnName = "name") private String name;

    public int getCode() { return code; }
    public String getName() { return name; }
}
