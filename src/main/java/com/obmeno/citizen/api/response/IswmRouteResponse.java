/*
 * Gson maps the route reply onto this class. routes reuses the Component type from
 * IswmLocationResponse, while segments leads through Segment, Leg, Path and PathGeometry down to
 * PathCoordinates. Each PathCoordinate wraps a polygon rather than a single point. Any link of
 * that chain is null when its key is absent.
 */
package com.obmeno.citizen.api.response;

import com.obmeno.citizen.model.PolygonResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Waste-tracking reply for one route: the route with its vehicles, and the segments whose first
 * leg outlines the area served. status_code 200 with an error means message is a link to open.
 */
public class IswmRouteResponse implements Serializable {

    @SerializedName("success") private boolean success;
    /**
     * Declared as Object, so Gson fills it with whatever JSON shape arrives: a String, Double,
     * Boolean, list or map. Callers must check its type before casting.
     */
    @SerializedName("error") private Object error;
    @SerializedName("status_code") private int statusCode;
    @SerializedName("message") private String message;
    @SerializedName("segments") private List<Segment> segments;
    @SerializedName("routes") private List<IswmLocationResponse.Component> routes;

    public boolean isSuccess() { return success; }

    public Object getError() { return error; }

    public int getStatusCode() { return statusCode; }

    public String getMessage() { return message; }

    public List<Segment> getSegments() { return segments; }

    public List<IswmLocationResponse.Component> getRoutes() { return routes; }

    /**
     * Each nested level only forwards to the next. The first leg's path polygons make up the
     * served-area outline.
     */
    public static class Segment implements Serializable {
        @SerializedName("legs") private List<Leg> legs;

        public List<Leg> getLegs() { return legs; }
    }

    public static class Leg implements Serializable {
        @SerializedName("path") private Path path;

        public Path getPath() { return path; }
    }

    public static class Path implements Serializable {
        @SerializedName("geometry") private PathGeometry geometry;

        public PathGeometry getGeometry() { return geometry; }
    }

    public static class PathGeometry implements Serializable {
        @SerializedName("coordinates") private List<PathCoordinate> coordinates;

        public List<PathCoordinate> getCoordinates() { return coordinates; }
    }

    public static class PathCoordinate implements Serializable {
        @SerializedName("polygon") private PolygonResponse polygon;

        public PolygonResponse getPolygon() { return polygon; }
    }
}
