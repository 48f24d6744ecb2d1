// Stand-in for Google Maps (model BitmapDescriptorFactory): makes a marker icon from a drawable.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
