/*
 * Gson fills the id, name and sub-departments from the reply. ORMLite stores only the id, the name
 * and the filtered flag in the departments table, keyed by _id.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * A city department with its sub-departments. filtered marks it as chosen on the selection screens.
 */
@DatabaseTable(tableName = "departments")
public class Department {

    @SerializedName("_id") @DatabaseField(id = true, columnName = "_id") private String departmentId;
    @SerializedName("name") @DatabaseField(columnName = "name") private String name;
    @SerializedName("subdepartments") private List<SubDepartment> subdepartments;
    @DatabaseField(columnName = "filtered") private boolean filtered;

    public String getDepartmentId() { return departmentId; }
    public String getName() { return name; }
    public List<SubDepartment> getSubdepartments() { return subdepartments; }
    public boolean isFiltered() { return filtered; }
    public void setFiltered(boolean filtered) { this.filtered = filtered; }
}
