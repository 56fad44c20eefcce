/*
 * Gson fills both fields, and ORMLite stores them in issue_channels keyed by _id. There are no
 * getters, so only those two libraries reach the values.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A channel issues can be reported through; stored as synced, read by no screen.
 */
@DatabaseTable(tableName = "issue_channels")
public class IssueChannel {

    @SerializedName("_id") @DatabaseField(id = true, columnName = "_id") private String id;
    @SerializedName("name") @DatabaseField(columnName = "name") private String name;
}
