/*
 * ORMLite row and Gson shape for a sub-department, keyed by the server's string _id, with
 * departmentId pointing at its parent department and a local filtered flag.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A sub-department of the department parent_id.
 */
@DatabaseTable(tableName = "sub_departments")
public class SubDepartment {

    @SerializedName("_id") @DatabaseField(id = true, columnName = "_id") private String id;
    @SerializedName("parent_id") @DatabaseField(columnName = "parent_id") private String departmentId;
    @SerializedName("name") @DatabaseField(columnName = "name") private String name;
    /**
     * Boolean column changed through setFiltered and saved with the row; the JSON mapping does not
     * name it.
     */
    @DatabaseField(columnName = "filtered") private boolean filtered;

    public String getId() { return id; }
    public String getName() { return name; }
    public boolean isFiltered() { return filtered; }
    public void setFiltered(boolean filtered) { this.filtered = filtered; }
}
