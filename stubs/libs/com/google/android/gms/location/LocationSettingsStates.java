// Stand-in for Google Play services (location LocationSettingsStates): which of Android's
// location providers are enabled at the time of the settings check.
package com.google.android.gms.location;

public final class LocationSettingsStates {
    final boolean gpsUsable;
    final boolean networkLocationUsable;

    LocationSettingsStates(boolean gpsUsable, boolean networkLocationUsable) {
        this.gpsUsable = gpsUsable;
        this.networkLocationUsable = networkLocationUsable;
    }
}
