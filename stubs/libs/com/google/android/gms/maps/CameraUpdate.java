// Stand-in for Google Maps (CameraUpdate): a change that GoogleMap applies to its kept camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    /** The camera after the update, given the map's current projection. */
    abstract CameraPosition apply(Projection projection);
}
