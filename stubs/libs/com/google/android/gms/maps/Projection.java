// Stand-in for Google Maps (Projection): a simple linear projection of the camera at the time it
// was taken. The camera target sits at the centre of the padded map view, and one degree of
// latitude or longitude is 256 * 2^zoom / 360 pixels (the world is 256 pixels wide at zoom 0).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    final CameraPosition camera;
    /** Width and height of the map view less its padding. */
    final int width;
    final int height;
    private final double centerX;
    private final double centerY;

    Projection(CameraPosition camera, int viewWidth, int viewHeight, int[] padding) {
        this.camera = camera;
        width = viewWidth - padding[0] - padding[2];
        height = viewHeight - padding[1] - padding[3];
        centerX = padding[0] + width / 2.0;
        centerY = padding[1] + height / 2.0;
    }

    static double pixelsPerDegree(float zoom) {
        return 256.0 * Math.pow(2.0, zoom) / 360.0;
    }

    public Point toScreenLocation(LatLng latLng) {
        double scale = pixelsPerDegree(camera.zoom);
        // The shorter way round in longitude, in [-180, 180).
        double longitudeOffset = latLng.longitude - camera.target.longitude;
        longitudeOffset -= 360.0 * Math.floor((longitudeOffset + 180.0) / 360.0);
        return new Point((int) Math.round(centerX + longitudeOffset * scale),
                (int) Math.round(centerY - (latLng.latitude - camera.target.latitude) * scale));
    }
}
