/*
 * ORMLite row and Gson shape for a city zone keyed by the server's _id; the nested wards come only
 * from the JSON.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * A city zone with its wards. filtered marks it as chosen in the search filter; subCategoryFiltered
 * is a scratch flag screens set while building labels.
 */
@DatabaseTable(tableName = "zones")
public class Zone {

    @SerializedName("_id") @DatabaseField(id = true, columnName = "_id") public String _id;
    @SerializedName("name") @DatabaseField(columnName = "name") private String name;
    @SerializedName("wards") private List<Ward> wards;
    @DatabaseField(columnName = "filtered") private boolean filtered;
    /**
     * Neither mapped by ORMLite nor stored, so it resets to false whenever a zone is loaded from
     * the table.
     */
    private boolean subCategoryFiltered;

    public String getZoneId() { return _id; }
    public void setZoneId(String zoneId) { this._id = zoneId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public List<Ward> getWards() { return wards; }
    public boolean isFiltered() { return filtered; }
    public void setFiltered(boolean filtered) { this.filtered = filtered; }
    public boolean isSubCategoryFiltered() { return subCategoryFiltered; }
    public void setSubCategoryFiltered(boolean subCategoryFiltered) { this.subCategoryFiltered = subCategoryFiltered; }

    @Override
    public String toString() { return name; }
}
