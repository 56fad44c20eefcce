/*
 * Plain holder with no Gson annotations, filled through its setters; Serializable so a vehicle can
 * be passed between screens. Outside code reads it back through vehicleId, the two coordinates and
 * toString.
 */
package com.obmeno.citizen.model;

import java.io.Serializable;

/**
 * A tracked vehicle and its last reported position, as the vehicle-tracking server lists it.
 * toString gives the spinner text.
 */
public class VehicleInfo implements Serializable {

    private long vehicleId;
    private String vehicleName;
    private String zone;
    private String ward;
    private String currentLocation;
    /**
     * Both coordinates default to 0.0, so a vehicle whose position was never set sits at 0,0 on a
     * map.
     */
    private double latitude;
    private double longitude;
    private String dateTime;

    public long getVehicleId() { return vehicleId; }

    public void setVehicleId(long vehicleId) { this.vehicleId = vehicleId; }

    public void setVehicleName(String vehicleName) { this.vehicleName = vehicleName; }

    public void setZone(String zone) { this.zone = zone; }

    public void setWard(String ward) { this.ward = ward; }

    public void setCurrentLocation(String currentLocation) { this.currentLocation = currentLocation; }

    public double getLatitude() { return latitude; }

    public void setLatitude(double latitude) { this.latitude = latitude; }

    public double getLongitude() { return longitude; }

    public void setLongitude(double longitude) { this.longitude = longitude; }

    public void setDateTime(String dateTime) { this.dateTime = dateTime; }

    /**
     * Returns null until setVehicleName is called.
     */
    @Override
    public String toString() { return vehicleName; }
}
