/*
 * Serves as a Gson target for the server's office list and as an ORMLite row of rwa_offices, with
 * each field mapped once to a JSON key and once to a column. The same object can be decoded and
 * then saved without any copying.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A resident welfare association office. filtered ticks it on the selection screen.
 */
@DatabaseTable(tableName = "rwa_offices")
public class RWAOffice implements Serializable {

    /**
     * The server id is also the table's primary key, so saving an office whose id is already
     * present targets the existing row instead of adding another.
     */
    @SerializedName("_id") @DatabaseField(id = true, columnName = "_id") private String serverId;
    @SerializedName("address") @DatabaseField(columnName = "address") private String address;
    @SerializedName("latitude") @DatabaseField(columnName = "latitude") private double latitude;
    @SerializedName("longitude") @DatabaseField(columnName = "longitude") private double longitude;
    @SerializedName("rwa_office_code") @DatabaseField(columnName = "rwa_office_code") private String rwaOfficeCode;
    /**
     * Has no DatabaseField, so it is not stored and is false on every office read from the table;
     * a tick lasts only as long as the object.
     */
    private boolean filtered;

    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getAddress() { return address; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getRwaOfficeCode() { return rwaOfficeCode; }
    public boolean isFiltered() { return filtered; }
    public void setFiltered(boolean filtered) { this.filtered = filtered; }
}
