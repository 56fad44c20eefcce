/*
 * One class serves as both the Gson model and the ORMLite row. Fields with both annotations pass
 * through JSON and the categories table alike. subcategories exists only in JSON and filtered only
 * in the database and locally.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * An issue category with its sub-categories. Stored as a row; filtered marks it as chosen in the
 * search filter.
 */
@DatabaseTable(tableName = "categories")
public class Category {

    /**
     * The primary key, taken directly from the server's _id.
     */
    @SerializedName("_id") @DatabaseField(id = true, columnName = "_id") private int categoryId;
    @SerializedName("name") @DatabaseField(columnName = "name") private String name;
    @SerializedName("main_url") @DatabaseField(columnName = "main_url") private String mainUrl;
    @SerializedName("min_version_300") @DatabaseField(columnName = "min_version_300") private int minVersion;
    @SerializedName("max_version_300") @DatabaseField(columnName = "max_version_300") private int maxVersion;
    @SerializedName("user_role_str") @DatabaseField(columnName = "user_role_str") private String userRoles;
    /**
     * Has no DatabaseField, so it is not stored and is null for categories read back from the
     * table.
     */
    @SerializedName("subcategories") private List<SubCategory> subcategories;
    /**
     * Has no SerializedName and is changed through setFiltered; because it has its own column, the
     * choice can be saved with the row.
     */
    @DatabaseField(columnName = "filtered") private boolean filtered;

    public int getCategoryId() { return categoryId; }
    public String getName() { return name; }
    public String getMainUrl() { return mainUrl; }
    public List<SubCategory> getSubcategories() { return subcategories; }
    public boolean isFiltered() { return filtered; }
    public void setFiltered(boolean filtered) { this.filtered = filtered; }
}
