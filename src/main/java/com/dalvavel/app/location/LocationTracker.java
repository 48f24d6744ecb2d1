package com.dalvavel.app.location;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.b.l;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.e;
import com.google.android.gms.location.f;
import com.google.android.gms.location.g;
import com.google.android.gms.location.h;
import com.google.android.gms.location.i;

/**
 * The context given to the constructor must be an instance of l, because it is cast and later used
 * as the Activity that launches settings resolution and error dialogs. Location updates start only
 * from the settings check callback, never directly on connection.
 */
public final class LocationTracker implements com.google.android.gms.common.api.c.b, com.google.android.gms.common.api.c.c {
    /**
     * Request code for the settings resolution screen. The hosting activity's onActivityResult
     * receives it. It is public static and mutable, so it is shared by every instance.
     */
    public static int resolutionRequestCode = 101;
    public ConnectionListener connectionListener;
    private LocationCallback locationCallback;
    private LocationUpdateListener locationListener;
    private LocationRequest locationRequest;
    /**
     * Request code for the error dialog shown when the connection fails.
     */
    private final int connectionFailureRequestCode = 9000;
    /**
     * Both intervals are in milliseconds: 5000 is 5 s between updates, and 3000 is the fastest
     * accepted rate of 3 s.
     */
    private final long updateInterval = 5000L;
    private final long fastestUpdateInterval = 3000L;
    private com.google.android.gms.common.api.c apiClient;
    l activity;

    public interface ConnectionListener {
        void onAvailabilityChanged(boolean available);
    }

    private final class LocationUpdateListener implements e {
        private LocationUpdateListener() {
        }

        @Override
        public final void a(Location location) {
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                if (LocationTracker.this.locationCallback != null) {
                    LocationTracker.this.locationCallback.onLocationUpdated(new GeoLocation(latitude, longitude));
                }
            }
        }
    }

    /**
     * Status 0 reports availability and fetches a location. Status 6 reports unavailability and
     * may open the resolution screen. Any other status is ignored, so no listener is notified.
     */
    private final class SettingsResultCallback implements com.google.android.gms.common.api.g {
        private SettingsResultCallback() {
        }

        @Override
        public final void a(com.google.android.gms.common.api.f result) {
            h settingsResult = (h) result;
            Status status = settingsResult.b;
            i settingsStates = settingsResult.c;
            switch (status.i) {
                case 0:
                    if (LocationTracker.this.connectionListener != null) {
                        LocationTracker.this.connectionListener.onAvailabilityChanged(true);
                    }
                    // The client may have disconnected while the check was pending, and
                    // fetchLocation needs a live client.
                    if (LocationTracker.this.isConnected()) {
                        LocationTracker.this.fetchLocation();
                        return;
                    }
                    return;
                case 6:
                    // Location settings are not satisfied; ask the user to resolve them
                    if (LocationTracker.this.connectionListener != null) {
                        LocationTracker.this.connectionListener.onAvailabilityChanged(false);
                    }
                    try {
                        Activity activity = LocationTracker.this.activity;
                        int requestCode = LocationTracker.resolutionRequestCode;
                        boolean hasResolution;
                        if (status.k != null) {
                            hasResolution = true;
                        } else {
                            hasResolution = false;
                        }
                        // The resolution screen opens only when status.k is non-null. Otherwise
                        // the listener has already been told false and nothing more happens.
                        if (hasResolution) {
                            activity.startIntentSenderForResult(status.k.getIntentSender(), requestCode, null, 0, 0, 0);
                            return;
                        }
                        return;
                    } catch (IntentSender.SendIntentException e) {
                        return;
                    }
                default:
                    return;
            }
        }
    }

    public LocationTracker(LocationCallback locationCallback, Context context) {
        this.locationCallback = locationCallback;
        this.activity = (l) context;
        this.apiClient = new com.google.android.gms.common.api.c.a(this.activity)
                .a((com.google.android.gms.common.api.c.b) this)
                .a((com.google.android.gms.common.api.c.c) this)
                .a((com.google.android.gms.common.api.a) f.a).b();
        this.apiClient.e();
    }

    @Override
    public final void a(Bundle bundle) {
        this.locationRequest = new LocationRequest();
        LocationRequest locationRequest = this.locationRequest;
        // Update interval, with the fastest interval applied explicitly afterwards
        LocationRequest.a(updateInterval);
        locationRequest.c = updateInterval;
        if (!locationRequest.e) {
            // 5000 / 6.0 truncates to 833 here, but that value is replaced by
            // fastestUpdateInterval a few lines below.
            locationRequest.d = (long) (((double) locationRequest.c) / 6.0d);
        }
        int i = 102;
        LocationRequest.a(fastestUpdateInterval);
        locationRequest.e = true;
        locationRequest.d = fastestUpdateInterval;
        locationRequest.b = i;
        LocationRequest locationRequest2 = this.locationRequest;
        g.a settingsBuilder = new g.a();
        settingsBuilder.a.add(locationRequest2);
        settingsBuilder.b = true;
        g settingsRequest = new g(settingsBuilder.a, settingsBuilder.b, settingsBuilder.c, (byte) 0);
        // The answer goes to SettingsResultCallback, which alone calls fetchLocation.
        f.d.a(this.apiClient, settingsRequest).a(new SettingsResultCallback());
    }

    @Override
    public final void a(com.google.android.gms.common.a connectionResult) {
        // Shows an error dialog with connectionFailureRequestCode (9000) as its request code. The
        // cast needs the activity passed to the constructor.
        com.google.android.gms.common.c.a().a((Activity) this.activity, connectionResult.c, connectionFailureRequestCode,
                (DialogInterface.OnCancelListener) null).show();
    }

    @Override
    public final void a(int i) {
        // disconnect sets apiClient to null, so this guard covers callbacks that arrive after it.
        if (this.apiClient != null) {
            this.apiClient.h();
        }
    }

    /**
     * Requires locationRequest, which is built only in a(Bundle). Registration comes first, then
     * the last known location is delivered through onLocationReceived. A null last location gives
     * no callback.
     */
    public final void fetchLocation() {
        this.locationListener = new LocationUpdateListener();
        f.b.a(this.apiClient, this.locationRequest, this.locationListener);
        Location lastLocation = f.b.a(this.apiClient);
        if (lastLocation != null) {
            double latitude = lastLocation.getLatitude();
            double longitude = lastLocation.getLongitude();
            GeoLocation geoLocation = new GeoLocation(latitude, longitude);
            if (this.locationCallback != null) {
                this.locationCallback.onLocationReceived(geoLocation);
            }
        }
    }

    public final void removeUpdates() {
        // Unregistration happens only with a connected client and an existing listener, but the
        // listener reference is cleared in every case.
        if (!(this.apiClient == null || !this.apiClient.j() || this.locationListener == null)) {
            f.b.a(this.apiClient, this.locationListener);
        }
        this.locationListener = null;
    }

    public final void disconnect() {
        // Does nothing when the client is not connected, so locationCallback stays set in that
        // case.
        if (this.apiClient != null && this.apiClient.j()) {
            removeUpdates();
            this.apiClient.g();
            this.apiClient = null;
            this.locationCallback = null;
        }
    }

    public final boolean isConnected() {
        return this.apiClient != null && this.apiClient.j();
    }
}
