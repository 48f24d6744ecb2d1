// Stand-in for Google Play services (location SettingsApi): checks Android's own location
// providers. SUCCESS (0) when a provider that fits the requests is enabled (GPS for a
// high-accuracy request, else GPS or network); RESOLUTION_REQUIRED (6), with the system's
// location settings screen as the resolution, when the device has such a provider but it is off;
// SETTINGS_CHANGE_UNAVAILABLE (8502) when it has none.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;

public final class SettingsApi {

    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
            LocationSettingsRequest request) {
        Context context = client.getContext();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsNeeded = false;
        for (LocationRequest locationRequest : request.requests) {
            gpsNeeded |= locationRequest.priority == 100;
        }
        List<String> providers = locationManager.getAllProviders();
        Status status;
        if (gps || (network && !gpsNeeded)) {
            status = new Status(0, null);
        } else if (providers.contains(LocationManager.GPS_PROVIDER)
                || (providers.contains(LocationManager.NETWORK_PROVIDER) && !gpsNeeded)) {
            Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            status = new Status(6, PendingIntent.getActivity(context, 0, settings, PendingIntent.FLAG_IMMUTABLE));
        } else {
            status = new Status(8502, null);
        }
        return new PendingResult<>(new LocationSettingsResult(status, new LocationSettingsStates(gps, network)));
    }
}
