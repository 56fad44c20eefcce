// Stands in for com.google.android.gms.maps.model.LatLngBounds of Google Play services maps.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        // Nothing is checked here. Play services throws an IllegalArgumentException when the
        // southwest latitude is above the northeast one.
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        boolean lat = southwest.latitude <= point.latitude && point.latitude <= northeast.latitude;
        // A box that crosses the antimeridian has west > east.
        boolean lng = southwest.longitude <= northeast.longitude
                ? southwest.longitude <= point.longitude && point.longitude <= northeast.longitude
                : southwest.longitude <= point.longitude || point.longitude <= northeast.longitude;
        return lat && lng;
    }

    public LatLng getCenter() {
        double east = northeast.longitude < southwest.longitude ? northeast.longitude + 360 : northeast.longitude;
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + east) / 2);
    }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY, north = Double.NEGATIVE_INFINITY;
        private double west = Double.NaN, east = Double.NaN;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            if (Double.isNaN(west)) {
                west = east = point.longitude;
            } else if (!new LatLngBounds(new LatLng(0, west), new LatLng(0, east)).contains(new LatLng(0, point.longitude))) {
                // Widen towards whichever side needs less, as Play services does.
                if (((west - point.longitude) + 360) % 360 < ((point.longitude - east) + 360) % 360) {
                    west = point.longitude;
                } else {
                    east = point.longitude;
                }
            }
            return this;
        }

        public LatLngBounds build() {
            if (Double.isNaN(west)) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
