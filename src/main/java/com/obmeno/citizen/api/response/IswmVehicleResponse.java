/*
 * Gson maps a vehicle lookup onto this class: a list of vehicles, each with segments that each
 * carry a topic and a list of position points. The outer class is not Serializable, but
 * VehicleInfo and everything it holds are. This lets IswmLocationResponse.Component embed vehicles
 * and still be written into extras.
 */
package com.obmeno.citizen.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Waste-tracking reply for one vehicle: its live position per route segment and the socket
 * topic that streams updates. status_code 200 with no data means message is a link to open.
 */
public class IswmVehicleResponse {

    @SerializedName("success") private boolean success;
    @SerializedName("status_code") private int statusCode;
    @SerializedName("message") private String message;
    @SerializedName("data") private List<VehicleInfo> data;

    public boolean isSuccess() { return success; }

    public int getStatusCode() { return statusCode; }

    public String getMessage() { return message; }

    public List<VehicleInfo> getData() { return data; }

    /**
     * Shared with IswmLocationResponse.Component, so its fields and Serializable status affect
     * both replies.
     */
    public static class VehicleInfo implements Serializable {
        @SerializedName("name") private String name;
        @SerializedName("segments") private List<Segment> segments;

        public String getName() { return name; }

        public List<Segment> getSegments() { return segments; }
    }

    public static class Segment implements Serializable {
        /**
         * Each segment carries its own topic, so updates are followed per segment rather than once
         * per vehicle.
         */
        @SerializedName("topic") private String topic;
        @SerializedName("points") private List<Point> points;

        public String getTopic() { return topic; }

        public List<Point> getPoints() { return points; }
    }

    /** A position fix: distance in km from the user's stop, bearing in degrees. */
    public static class Point implements Serializable {
        /**
         * All four fields read 0 when their keys are missing, which puts a point at latitude 0,
         * longitude 0 rather than leaving it null.
         */
        @SerializedName("distance") private double distance;
        @SerializedName("latitude") private double latitude;
        @SerializedName("longitude") private double longitude;
        @SerializedName("bearing") private float bearing;

        public double getDistance() { return distance; }

        public double getLatitude() { return latitude; }

        public double getLongitude() { return longitude; }

        public float getBearing() { return bearing; }
    }
}
