/*
 * Gson builds this tree from the find_location reply. Each result holds child regions, a geometry,
 * route components and lane timing. Components nest recursively and each carries its own geometry,
 * style, vehicles, item ids and details, so a stop on a route is itself a Component. Geometry
 * serves two shapes: a region fills geometryJson and its colours, while a route fills feature.
 * Every type reachable from here must stay Serializable, or writing the object into an extra fails
 * with NotSerializableException.
 */
package com.obmeno.citizen.api.response;

import com.obmeno.citizen.model.ApiError;
import com.obmeno.citizen.model.PolygonResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Waste-tracking reply of find_location: the region around a point, its collection route
 * (component) with the vehicle serving it, and when the vehicle passes or passed. The nested
 * geometry and route types are shared with the other waste-tracking replies. Serializable, as
 * screens hand it on in extras.
 */
public class IswmLocationResponse implements Serializable {

    /**
     * success is false when its key is missing, and errors is then whatever list the server sent
     * or null.
     */
    @SerializedName("success") private boolean success;
    @SerializedName("errors") private List<ApiError> errors;
    /**
     * Each result describes the region around the queried point. The list is null when the key is
     * absent.
     */
    @SerializedName("results") private List<GeocodeResult> results;

    public boolean isSuccess() { return success; }

    public List<ApiError> getErrors() { return errors; }

    public List<GeocodeResult> getResults() { return results; }

    public static class GeocodeResult implements Serializable {
        /**
         * Child regions lead to categories and areas. Areas give outlines, categories give entries
         * of item ids.
         */
        @SerializedName("child_regions") private List<Region> childRegions;
        @SerializedName("geometry") private Geometry geometry;
        @SerializedName("components") private List<Component> components;
        @SerializedName("style") private Style style;
        /**
         * lane_info carries the timing for the route at this point and is null when absent.
         */
        @SerializedName("lane_info") private LaneInfo laneInfo;

        public List<Region> getChildRegions() { return childRegions; }

        public Geometry getGeometry() { return geometry; }

        public List<Component> getComponents() { return components; }

        public Style getStyle() { return style; }

        public LaneInfo getLaneInfo() { return laneInfo; }

        /** Times are "yyyy-MM-dd HH:mm:ss". */
        public static class LaneInfo implements Serializable {
            /**
             * Both times are plain text without a zone, so parsing them with the "yyyy-MM-dd
             * HH:mm:ss" pattern applies whatever zone the parser is given.
             */
            @SerializedName("passed") private boolean passed;
            @SerializedName("expected_time") private String expectedTime;
            @SerializedName("passed_time") private String passedTime;

            public boolean isPassed() { return passed; }

            public String getExpectedTime() { return expectedTime; }

            public String getPassedTime() { return passedTime; }
        }
    }

    /**
     * A region's categories and areas are two separate lists. An Area wraps only a Geometry, whose
     * geometryJson holds the outline.
     */
    public static class Region implements Serializable {
        @SerializedName("categories") private List<Category> categories;
        @SerializedName("areas") private List<Area> areas;

        public List<Category> getCategories() { return categories; }

        public List<Area> getAreas() { return areas; }
    }

    public static class Category implements Serializable {
        @SerializedName("entries") private List<Entry> entries;

        public List<Entry> getEntries() { return entries; }
    }

    /**
     * Entry is shared by Category and Detail, so a change to it affects both paths.
     */
    public static class Entry implements Serializable {
        @SerializedName("items") private List<Item> items;

        public List<Item> getItems() { return items; }
    }

    public static class Area implements Serializable {
        @SerializedName("geometry") private Geometry geometry;

        public Geometry getGeometry() { return geometry; }
    }

    /** A region's GeoJSON with its colours, or a route's line feature. */
    public static class Geometry implements Serializable {
        @SerializedName("geometry_json") private FeatureCollection geometryJson;
        @SerializedName("geometry_fill_color") private String geometryFillColor;
        @SerializedName("geometry_border_color") private String geometryBorderColor;
        @SerializedName("feature") private Feature feature;

        public FeatureCollection getGeometryJson() { return geometryJson; }

        public String getGeometry_fill_color() { return geometryFillColor; }

        public String getGeometry_border_color() { return geometryBorderColor; }

        public Feature getFeature() { return feature; }
    }

    public static class FeatureCollection implements Serializable {
        @SerializedName("features") private List<Feature> features;

        public List<Feature> getFeatures() { return features; }
    }

    public static class Feature implements Serializable {
        /**
         * A feature carries either a polygon geometry or a line, and the one not sent stays null.
         */
        @SerializedName("geometry") private PolygonResponse geometry;
        @SerializedName("line") private Line line;

        public PolygonResponse getGeometry() { return geometry; }

        public Line getLine() { return line; }
    }

    /** Coordinates as [longitude, latitude] pairs. */
    public static class Line implements Serializable {
        /**
         * Index 0 is longitude. For [10.5, 20.25], latitude is 20.25 and longitude 10.5, so swap
         * the order for (lat, lng) map APIs.
         */
        @SerializedName("coordinates") private List<List<Double>> coordinates;

        public List<List<Double>> getCoordinates() { return coordinates; }
    }

    /** A collection route (or a stop on it), with its vehicles and ETA items. */
    public static class Component implements Serializable {
        /**
         * Routes and their stops share this type. id reads 0 when the key is missing.
         */
        @SerializedName("id") private int id;
        @SerializedName("style") private Style style;
        @SerializedName("geometry") private Geometry geometry;
        /**
         * Vehicles reuse IswmVehicleResponse.VehicleInfo. That nested class must therefore stay
         * Serializable even though its outer class is not.
         */
        @SerializedName("vehicles") private List<IswmVehicleResponse.VehicleInfo> vehicles;
        @SerializedName("items") private List<Item> items;
        @SerializedName("details") private List<Detail> details;
        /**
         * Nested components make this tree recursive. A route lists its stops here, and walking it
         * needs a null check at each level.
         */
        @SerializedName("components") private List<Component> components;

        public int getId() { return id; }

        public Style getStyle() { return style; }

        public Geometry getGeometry() { return geometry; }

        public List<IswmVehicleResponse.VehicleInfo> getVehicles() { return vehicles; }

        public List<Item> getItems() { return items; }

        public List<Detail> getDetails() { return details; }

        public List<Component> getComponents() { return components; }
    }

    public static class Detail implements Serializable {
        @SerializedName("values") private List<Entry> values;

        public List<Entry> getValues() { return values; }
    }

    public static class Style implements Serializable {
        @SerializedName("color") private String color;

        public String getColor() { return color; }
    }

    public static class Item implements Serializable {
        @SerializedName("id") private int id;

        public int getId() { return id; }
    }
}
