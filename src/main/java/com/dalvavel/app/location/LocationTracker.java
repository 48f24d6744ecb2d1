/*
 * Wraps a Google Play services client to deliver device locations to a LocationCallback. The
 * constructor connects at once, and onConnected then builds a LocationRequest and checks location
 * settings. SettingsResultCallback either reports availability to connectionListener and calls
 * fetchLocation, or reports unavailability and opens a resolution screen. fetchLocation registers
 * LocationUpdateListener for continuing updates and reports the last known location once.
 * disconnect removes the updates before dropping the client and the callback.
 */
package com.dalvavel.app.location;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;

/**
 * The context given to the constructor must be an instance of FragmentActivity, because it is cast and later used
 * as the Activity that launches settings resolution and error dialogs. Location updates start only
 * from the settings check callback, never directly on connection.
 */
public final class LocationTracker implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code for the resolution screen started from SettingsResultCallback, and the hosting
     * activity receives the user's choice in its onActivityResult under this code. It is public
     * and static, so a change affects every tracker.
     */
    public static int resolutionRequestCode = 101;
    /**
     * Optional and public, it is told true or false from the settings check. This class only reads
     * it and never assigns it.
     */
    public ConnectionListener connectionListener;
    private LocationCallback locationCallback;
    private LocationUpdateListener locationListener;
    private LocationRequest locationRequest;
    /**
     * Intervals are in milliseconds: updates are requested every 5000 ms and accepted as often as
     * every 3000 ms. 9000 is the request code for the Play services error dialog.
     */
    private final int connectionFailureRequestCode = 9000;
    private final long updateInterval = 5000L;
    private final long fastestUpdateInterval = 3000L;
    private GoogleApiClient apiClient;
    /**
     * Host activity for the error dialog and the settings resolution.
     */
    FragmentActivity activity;

    public interface ConnectionListener {
        void onAvailabilityChanged(boolean available);
    }

    /**
     * Forwards each non-null location as a GeoLocation through onLocationUpdated. After disconnect
     * locationCallback is null, so late updates are dropped.
     */
    private final class LocationUpdateListener implements LocationListener {
        private LocationUpdateListener() {
        }

        @Override
        public final void onLocationChanged(Location location) {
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
     * Runs when the settings check started in onConnected finishes.
     */
    private final class SettingsResultCallback implements ResultCallback {
        private SettingsResultCallback() {
        }

        @Override
        public final void onResult(Result result) {
            LocationSettingsResult settingsResult = (LocationSettingsResult) result;
            Status status = settingsResult.getStatus();
            LocationSettingsStates settingsStates = settingsResult.getLocationSettingsStates();
            switch (status.getStatusCode()) {
                // On status 0, fetchLocation runs only while the client is connected, because the
                // result can arrive after disconnect has nulled apiClient.
                case 0:
                    if (LocationTracker.this.connectionListener != null) {
                        LocationTracker.this.connectionListener.onAvailabilityChanged(true);
                    }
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
                        // The resolution screen opens only when the status has a resolution.
                        // Otherwise the listener has already been told false and nothing more
                        // happens.
                        if (status.hasResolution()) {
                            status.startResolutionForResult(activity, requestCode);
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

    /**
     * Builds the client with this object as both the connection and the failure listener and
     * connects immediately, so the callbacks can arrive any time after construction.
     */
    public LocationTracker(LocationCallback locationCallback, Context context) {
        this.locationCallback = locationCallback;
        this.activity = (FragmentActivity) context;
        this.apiClient = new GoogleApiClient.Builder(this.activity)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApi((Api) LocationServices.API).build();
        this.apiClient.connect();
    }

    @Override
    public final void onConnected(Bundle bundle) {
        // A fresh request is built on every connection, including after a reconnect, so the
        // settings check runs again each time.
        this.locationRequest = new LocationRequest();
        LocationRequest locationRequest = this.locationRequest;
        // Update interval, with the fastest interval applied explicitly afterwards
        locationRequest.setInterval(updateInterval);
        int i = 102;
        locationRequest.setFastestInterval(fastestUpdateInterval);
        locationRequest.setPriority(i);
        LocationRequest locationRequest2 = this.locationRequest;
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest2)
                .setAlwaysShow(true)
                .build();
        // The answer arrives asynchronously in SettingsResultCallback, and no updates are
        // requested before then.
        LocationServices.SettingsApi.checkLocationSettings(this.apiClient, settingsRequest).setResultCallback(new SettingsResultCallback());
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        // Shows the Play services error dialog for the failure code with request code 9000 and no
        // cancel listener. No reconnect is attempted here.
        GoogleApiAvailability.getInstance().getErrorDialog((Activity) this.activity, connectionResult.getErrorCode(), connectionFailureRequestCode,
                (DialogInterface.OnCancelListener) null).show();
    }

    @Override
    public final void onConnectionSuspended(int i) {
        // Reconnects only if the client still exists, and a successful reconnect passes through
        // onConnected again.
        if (this.apiClient != null) {
            this.apiClient.reconnect();
        }
    }

    /**
     * Requires locationRequest, which is built only in onConnected(Bundle). Registration comes
     * first, then the last known location is delivered through onLocationReceived. A null last
     * location gives no callback.
     */
    public final void fetchLocation() {
        this.locationListener = new LocationUpdateListener();
        LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, this.locationRequest, this.locationListener);
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(this.apiClient);
        if (lastLocation != null) {
            double latitude = lastLocation.getLatitude();
            double longitude = lastLocation.getLongitude();
            GeoLocation geoLocation = new GeoLocation(latitude, longitude);
            if (this.locationCallback != null) {
                this.locationCallback.onLocationReceived(geoLocation);
            }
        }
    }

    /**
     * Unregisters the current listener only while the client is connected. The reference is
     * cleared in every case, so a second call does nothing.
     */
    public final void removeUpdates() {
        if (!(this.apiClient == null || !this.apiClient.isConnected() || this.locationListener == null)) {
            LocationServices.FusedLocationApi.removeLocationUpdates(this.apiClient, this.locationListener);
        }
        this.locationListener = null;
    }

    public final void disconnect() {
        // Does nothing when there is no client, so locationCallback stays set in that
        // case.
        if (this.apiClient != null) {
            // removeUpdates has to run before disconnect, because it only unregisters while the
            // client is still connected.
            removeUpdates();
            this.apiClient.disconnect();
            this.apiClient = null;
            this.locationCallback = null;
        }
    }

    /**
     * Returns false after disconnect, because the client reference is gone.
     */
    public final boolean isConnected() {
        return this.apiClient != null && this.apiClient.isConnected();
    }
}
