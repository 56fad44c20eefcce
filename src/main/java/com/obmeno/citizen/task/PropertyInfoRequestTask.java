/*
 * The grouped setters fill fourteen fields, and doInBackground sends them all in one call. The
 * setters may run in any order, but all of them must run before the task executes, because unset
 * fields go as null. The response is held only in a local variable, so callers learn just the
 * Boolean outcome. That outcome is true when a response came back and reports success, and false
 * otherwise or on any exception, which is printed and swallowed.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.PropertyInfoResponse;

import java.io.File;

/**
 * Asks whether a colony or building is legal: uploads the property document with the building's
 * details through CitizenApi.requestPropertyInformation.
 */
public class PropertyInfoRequestTask extends TaskCallbacks {

    private String colonyName, multiName, buildingNo;
    private String zoneId, zoneName, wardId, wardName;
    private String ownerName, buildingDetails;
    private String east, west, north, south;
    private File document;

    public PropertyInfoRequestTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // The zone id and ward id are passed before the zone name and ward name, unlike
            // setZoneWard, which takes id, name, id, name. New arguments have to follow this
            // call's order, not the setters' grouping.
            PropertyInfoResponse result = new CitizenApi().requestPropertyInformation(colonyName, multiName, buildingNo, zoneId, wardId, zoneName, wardName,
                    ownerName, buildingDetails, east, west, north, south, document);
            return result != null && result.isSuccess();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setColony(String colonyName, String multiName, String buildingNo) {
        this.colonyName = colonyName;
        this.multiName = multiName;
        this.buildingNo = buildingNo;
    }

    /**
     * Takes an id and name pair for the zone, then for the ward, and doInBackground reorders them
     * to ids first.
     */
    public void setZoneWard(String zoneId, String zoneName, String wardId, String wardName) {
        this.zoneId = zoneId;
        this.zoneName = zoneName;
        this.wardId = wardId;
        this.wardName = wardName;
    }

    public void setOwner(String ownerName, String buildingDetails) {
        this.ownerName = ownerName;
        this.buildingDetails = buildingDetails;
    }

    public void setBoundaries(String east, String west, String north, String south) {
        this.east = east;
        this.west = west;
        this.north = north;
        this.south = south;
    }

    public void setDocument(File document) {
        this.document = document;
    }
}
