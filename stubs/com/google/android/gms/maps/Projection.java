// Stands in for com.google.android.gms.maps.Projection of Google Play services maps: converts between
// map and screen points with the Web Mercator projection of the camera at the time it was taken
// (256 px tiles; tilt and bearing are not applied).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /** x of a longitude in [0, 1) of the world's width. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** y of a latitude in [0, 1] of the world's height, 0 at the top. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05113, Math.min(85.05113, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private double worldSize() {
        // The world is 256 pixels wide at zoom 0 here, whatever the screen density; Play services
        // measures it as 256 dp, so on a screen denser than 1 its screen points differ from these.
        return 256 * Math.pow(2, camera.zoom);
    }

    public Point toScreenLocation(LatLng location) {
        double world = worldSize();
        return new Point((int) Math.round((x(location.longitude) - x(camera.target.longitude)) * world + width / 2.0),
                (int) Math.round((y(location.latitude) - y(camera.target.latitude)) * world + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double world = worldSize();
        double x = x(camera.target.longitude) + (point.x - width / 2.0) / world;
        double y = y(camera.target.latitude) + (point.y - height / 2.0) / world;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(
                new LatLng(nearLeft.latitude, nearLeft.longitude), new LatLng(farRight.latitude, farRight.longitude)));
    }
}
