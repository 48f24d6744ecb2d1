// Stand-in for Google Maps (OnMapReadyCallback): gets the GoogleMap from getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
