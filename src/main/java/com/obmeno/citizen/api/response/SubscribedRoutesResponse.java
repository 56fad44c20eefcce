/*
 * Gson maps the reply onto a success flag, an optional ApiError and a list of Route subscriptions.
 * Each Route holds its own id, the route id, a title and the stop's coordinates.
 */
package com.obmeno.citizen.api.response;

import com.obmeno.citizen.model.ApiError;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The waste-collection routes the user has subscribed to.
 */
public class SubscribedRoutesResponse {

    @SerializedName("success") private boolean success;
    @SerializedName("error") private ApiError error;
    @SerializedName("routes") private List<Route> routes;

    public boolean isSuccess() { return success; }

    public ApiError getError() { return error; }

    public List<Route> getRoutes() { return routes; }

    /** A subscription: the route id (query), its title and the stop it was made for. */
    public static class Route {
        @SerializedName("id") private String id;
        /**
         * Two names differ from their JSON keys: title is exposed as name, and route_id as query.
         */
        @SerializedName("title") private String name;
        @SerializedName("route_id") private String query;
        /**
         * The coordinates arrive as strings and must be parsed before they are used as numbers.
         */
        @SerializedName("latitude") private String latitude;
        @SerializedName("longitude") private String longitude;

        public String getId() { return id; }

        public String getName() { return name; }

        public String getQuery() { return query; }

        public String getLatitude() { return latitude; }

        public String getLongitude() { return longitude; }
    }
}
