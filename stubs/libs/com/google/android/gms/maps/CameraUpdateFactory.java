// Stand-in for Google Maps (CameraUpdateFactory): camera updates worked out with the linear
// projection of Projection: a new position, a scroll by pixels, or bounds fitted into the padded
// map view (the zoom is kept while the view has no size yet; zoom stays within 2..21).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Google Maps throws when bounds are fitted before the map has a size; this stub instead keeps the
 * zoom and only recentres.
 */
public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(Projection projection) {
                return cameraPosition;
            }
        };
    }

    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(Projection projection) {
                CameraPosition camera = projection.camera;
                double scale = Projection.pixelsPerDegree(camera.zoom);
                LatLng target = new LatLng(camera.target.latitude - yPixel / scale,
                        camera.target.longitude + xPixel / scale);
                return moved(camera, target, camera.zoom);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(Projection projection) {
                CameraPosition camera = projection.camera;
                double width = projection.width - 2.0 * padding;
                double height = projection.height - 2.0 * padding;
                float zoom = camera.zoom;
                if (width > 0 && height > 0) {
                    double longitudeSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                    if (longitudeSpan < 0) {
                        longitudeSpan += 360.0;
                    }
                    double latitudeSpan = bounds.northeast.latitude - bounds.southwest.latitude;
                    double scale = Math.min(width / Math.max(longitudeSpan, 1e-9), height / Math.max(latitudeSpan, 1e-9));
                    // For a 1000-pixel square view and bounds 10 degrees each way, scale is 100
                    // pixels per degree, so zoom is log2(100 × 360 / 256) ≈ 7.1.
                    zoom = (float) Math.max(2.0, Math.min(21.0, Math.log(scale * 360.0 / 256.0) / Math.log(2.0)));
                }
                return moved(camera, bounds.getCenter(), zoom);
            }
        };
    }

    private static CameraPosition moved(CameraPosition camera, LatLng target, float zoom) {
        return new CameraPosition.Builder().target(target).zoom(zoom).tilt(camera.tilt).bearing(camera.bearing).build();
    }
}
