/*
 * Stored by ORMLite and parsed by Gson from one object, so a sub-category fetched from the server
 * can be saved as-is and read back with the same _id key.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A sub-category under parent_cat_id. channel_ids is the comma list of the issue channels it is
 * offered on.
 */
@DatabaseTable(tableName = "sub_categories")
public class SubCategory {

    /**
     * Declared with id = true, so it is the table's primary key and two sub-categories with the
     * same _id cannot both be kept as separate rows.
     */
    @SerializedName("_id") @DatabaseField(id = true, columnName = "_id") private int subCategoryId;
    @SerializedName("parent_cat_id") @DatabaseField(columnName = "parent_cat_id") private int categoryId;
    @SerializedName("name") @DatabaseField(columnName = "name") private String name;
    @SerializedName("channel_ids") @DatabaseField(columnName = "channel_ids") private String channelIds;
    @SerializedName("min_version_300") @DatabaseField(columnName = "min_version_300") private int minVersion;
    @SerializedName("max_version_300") @DatabaseField(columnName = "max_version_300") private int maxVersion;
    @DatabaseField(columnName = "filtered") private boolean filtered;

    public int getSubCategoryId() { return subCategoryId; }
    public int getCategoryId() { return categoryId; }
    public String getName() { return name; }
    public String getChannelIds() { return channelIds; }
    public boolean isFiltered() { return filtered; }
    public void setFiltered(boolean filtered) { this.filtered = filtered; }
}
