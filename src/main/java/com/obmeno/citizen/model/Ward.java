/*
 * ORMLite row and Gson shape for a ward, keyed by the server's _id, with zoneId linking it to its
 * zone and a local filtered flag persisted with the row.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A ward of the zone parent_id. filtered marks it as chosen in the search filter.
 */
@DatabaseTable(tableName = "wards")
public class Ward {

    /**
     * Public as well as reachable through getWardId and setId; as the primary key, a second ward
     * with the same id cannot be stored as a separate row.
     */
    @SerializedName("_id") @DatabaseField(id = true, columnName = "_id") public String _id;
    @SerializedName("parent_id") @DatabaseField(columnName = "parent_id") private String zoneId;
    @SerializedName("name") @DatabaseField(columnName = "name") private String name;
    @DatabaseField(columnName = "filtered") private boolean filtered;

    public String getWardId() { return _id; }
    public void setId(String wardId) { this._id = wardId; }
    public String getZoneId() { return zoneId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isFiltered() { return filtered; }
    public void setFiltered(boolean filtered) { this.filtered = filtered; }

    /**
     * Lets an adapter show the ward's name directly; null until a name is parsed or set.
     */
    @Override
    public String toString() { return name; }
}
