/*
 * Gson decodes a polygon's coordinates array into three nested lists: rings, then points, then the
 * two numbers of a point. Serializable lets the shape travel in an Intent or Bundle.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A GeoJSON polygon: rings of [longitude, latitude] pairs, the outer ring first.
 */
public class PolygonResponse implements Serializable {

    /**
     * coordinates.get(0).get(2).get(1) is the latitude of the third point of the outer ring; map
     * APIs that take latitude first need the two values swapped.
     */
    @SerializedName("coordinates") private List<List<List<Double>>> coordinates;

    public List<List<List<Double>>> getCoordinates() { return coordinates; }
}
