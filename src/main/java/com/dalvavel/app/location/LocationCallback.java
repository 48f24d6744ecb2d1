/*
 * Receives LocationTracker's last known location first, then each later location update.
 */
package com.dalvavel.app.location;

public interface LocationCallback {
    void onLocationReceived(GeoLocation geoLocation);

    void onLocationUpdated(GeoLocation geoLocation);
}
