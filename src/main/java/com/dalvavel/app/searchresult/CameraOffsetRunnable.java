/*
 * Shifts the map camera so a given point lands horizontally centred and a quarter of the screen
 * down, reading MapFragment's map and paddings when it runs.
 */
package com.dalvavel.app.searchresult;

import android.graphics.Point;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

final class CameraOffsetRunnable implements Runnable {
    final MapFragment mapFragment;
    final LatLng latLng;

    CameraOffsetRunnable(final MapFragment mapFragment, final LatLng latLng) {
        this.mapFragment = mapFragment;
        this.latLng = latLng;
    }

    @Override
    public void run() {
        mapFragment.projection = mapFragment.googleMap.getProjection();
        Point markerPoint = mapFragment.projection.toScreenLocation(latLng);
        markerPoint.x -= mapFragment.horizontalPadding;
        markerPoint.y -= mapFragment.verticalPadding;
        // Example: paddings of 540 and 480 with the marker at (700, 900) scroll the camera by
        // (160, 420) over 1000 ms.
        com.google.android.gms.maps.CameraUpdate cameraUpdate = CameraUpdateFactory.scrollBy(markerPoint.x, markerPoint.y);
        mapFragment.googleMap.animateCamera(cameraUpdate, 1000, null);
    }
}
