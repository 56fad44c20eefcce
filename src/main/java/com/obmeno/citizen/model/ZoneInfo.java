/*
 * Holder for a tracking-server zone filled through setters: the numeric zoneId, and zoneName,
 * which toString returns and which is null until set.
 */
package com.obmeno.citizen.model;

/**
 * A zone of the vehicle-tracking server; toString gives the spinner text.
 */
public class ZoneInfo {

    private int zoneId;
    private String zoneName;

    public int getZoneId() { return zoneId; }

    public void setZoneId(int zoneId) { this.zoneId = zoneId; }

    public void setZoneName(String zoneName) { this.zoneName = zoneName; }

    @Override
    public String toString() { return zoneName; }
}
