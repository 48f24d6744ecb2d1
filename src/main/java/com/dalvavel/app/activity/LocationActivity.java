/*
 * Base for screens that need the device's current position. requestLocation checks Play Services
 * and the fine-location permission, then creates a LocationTracker whose callbacks land in
 * LocationUpdateHandler; with location enabled it also shows a progress dialog and posts a
 * 10-second timeout. A location update disconnects the tracker, stores the fix in lastLocation and
 * RpmApplication.appPreferences and calls onLocationFound. When the saved location is marked
 * current, the fix is reverse-geocoded and the address saved; otherwise the timeout and dialog end
 * at once. The lookup callback, the update handler and onDestroy each cancel the pending timeout
 * before nulling handler and timeoutTask.
 */
package com.dalvavel.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.location.GeoLocation;
import com.dalvavel.app.location.LocationCallback;
import com.dalvavel.app.location.LocationTracker;
import com.dalvavel.app.location.ReverseGeocoder;
import com.dalvavel.app.permission.PermissionHelper;
import com.dalvavel.app.permission.PermissionRequest;
import com.dalvavel.app.permission.RationaleListener;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

public abstract class LocationActivity extends BaseActivity
{
    /**
     * Null before any timeout was started and after one was cancelled.
     */
    Handler handler = null;
    public Dialog loadingDialog = null;
    /**
     * Latest fix from the tracker; reset to null when reverse geocoding yields no address.
     */
    private GeoLocation lastLocation = null;
    /**
     * Set only after a successful reverse geocode; the timeout task checks it.
     */
    private String lastAddress = null;
    private LocationTracker locationTracker;
    private LocationTimeoutTask timeoutTask = null;

    /**
     * Called from onLocationUpdated once the new fix is stored, before any address lookup starts.
     */
    public abstract void onLocationFound();

    public abstract void onLocationDenied();

    // Starts the location timeout and shows the progress dialog
    private void startLocationTimeout()
    {
        // A fresh handler and task replace the previous ones; 10000 ms later the task checks
        // whether a usable location arrived.
        this.handler = new Handler();
        this.timeoutTask = new LocationTimeoutTask();
        this.handler.postDelayed(this.timeoutTask, 10000);
        this.loadingDialog = MessageUtils.showProgressDialog(this);
    }

    private void disconnectTracker()
    {
        // Does nothing without a tracker, so it can run more than once; nulling the field also
        // makes onActivityResult skip its restart.
        if (this.locationTracker != null)
        {
            this.locationTracker.disconnect();
            this.locationTracker = null;
        }
    }

    private final class PermissionDeniedHandler implements RationaleListener
    {
        private PermissionDeniedHandler()
        {
        }

        public final void onRationaleDismissed()
        {
            // Runs when the rationale built in requestLocation is dismissed.
            MessageUtils.showToast(LocationActivity.this.getString(R.string.msg_permission_location_denied));
        }
    }

    public final void requestLocation()
    {
        String title = getString(R.string.dialog_title_update_play_services);
        String message = getString(R.string.dialog_message_update_play_services_for_location);
        String ok = getString(R.string.label_button_update);
        String cancel = getString(R.string.label_button_later);

        // Nothing further runs when this returns false.
        boolean playServicesAvailable = MessageUtils.checkPlayServices(this, true, title, message, ok, cancel);
        if (playServicesAvailable)
        {
            // Request code 101 is the one onRequestPermissionsResult matches to call
            // requestLocation again once the user grants access.
            PermissionRequest request = new PermissionRequest("android.permission.ACCESS_FINE_LOCATION", 101, getString(R.string.msg_permission_location_rationale), new PermissionDeniedHandler());

            boolean permissionGranted = PermissionHelper.requestPermissionIfNeeded(request, this);
            if (permissionGranted)
            {
                // Disconnects an earlier tracker so it is not left connected when the field is
                // replaced.
                disconnectTracker();
                locationTracker = new LocationTracker(new LocationUpdateHandler(), this);

                // With location switched off the tracker is still created but no timeout or dialog
                // starts; onActivityResult starts them later if the resolution request returns
                // RESULT_OK and the tracker is connected.
                if (MessageUtils.isLocationEnabled())
                {
                    startLocationTimeout();
                }
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // All four checks must pass: the resolution request code, RESULT_OK, a tracker still held
        // and connected.
        if (requestCode == LocationTracker.resolutionRequestCode && resultCode == RESULT_OK && locationTracker != null && locationTracker.isConnected())
        {
            startLocationTimeout();
            locationTracker.fetchLocation();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Cancels a pending timeout so it cannot run against a destroyed activity, then releases
        // the tracker before the superclass teardown.
        if (this.handler != null && this.timeoutTask != null)
        {
            this.handler.removeCallbacks(this.timeoutTask);
        }
        this.timeoutTask = null;
        this.handler = null;
        disconnectTracker();
        super.onDestroy();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case 101:
                // A denial calls onLocationDenied only when shouldShowRequestPermissionRationale is
                // false. Otherwise nothing happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    requestLocation();
                    return;
                } else if (!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_FINE_LOCATION"))
                {
                    onLocationDenied();
                    return;
                } else
                {
                    return;
                }
            default:
                return;
        }
    }

    final class LocationTimeoutTask implements Runnable
    {
        public final void run()
        {
            // && binds tighter than ||, so this fires when no fix arrived at all, or when the
            // saved location is current but no address was found; with a fix present and the saved
            // location not current it does nothing.
            if (lastLocation == null || UserPreferences.isSavedLocationCurrent() && CommonUtils.isBlank(lastAddress))
            {
                if (locationTracker != null)
                {
                    locationTracker.removeUpdates();
                }
                MessageUtils.dismissDialog(loadingDialog);
                MessageUtils.showToast(LocationActivity.this.getString(R.string.message_current_location_unavailable));
            }
        }
    }

    final class LocationLookupCallback implements ReverseGeocoder.AddressCallback
    {
        @Override
        public final void onAddressFound(String address)
        {
            // An answer came back, so the pending timeout is cancelled and the dialog closed
            // whatever the address is.
            if (LocationActivity.this.handler != null && LocationActivity.this.timeoutTask != null)
            {
                LocationActivity.this.handler.removeCallbacks(LocationActivity.this.timeoutTask);
            }
            LocationActivity.this.timeoutTask = null;
            LocationActivity.this.handler = null;
            MessageUtils.dismissDialog(LocationActivity.this.loadingDialog);
            // The address is saved with lastLocation's coordinates only when both exist; otherwise
            // the user gets the unavailable message and lastLocation is reset.
            if (!CommonUtils.isBlank(address) && LocationActivity.this.lastLocation != null)
            {
                lastAddress = address;
                UserPreferences.saveSelectedLocation(lastAddress, String.valueOf(lastLocation.latitude), String.valueOf(lastLocation.longitude), true);
            } else
            {
                MessageUtils.showToast(LocationActivity.this.getString(R.string.message_current_location_unavailable));
                lastLocation = null;
            }
        }
    }

    private final class LocationUpdateHandler implements LocationCallback
    {
        private LocationUpdateHandler()
        {
        }

        @Override
        public final void onLocationReceived(GeoLocation l)
        {
            // Records the fix without ending the search: the tracker stays connected, the timeout
            // keeps running and onLocationFound is not called.
            lastLocation = l;
            RpmApplication.appPreferences = lastLocation;
        }

        @Override
        public final void onLocationUpdated(GeoLocation l)
        {
            // Disconnects first so no further updates reach this handler, then publishes the fix
            // and notifies the subclass.
            LocationActivity.this.disconnectTracker();
            LocationActivity.this.lastLocation = l;
            RpmApplication.appPreferences = lastLocation;
            LocationActivity.this.onLocationFound();
            // When the saved location is current the dialog and timeout stay until
            // LocationLookupCallback or the timeout ends them; otherwise they end here.
            if (UserPreferences.isSavedLocationCurrent())
            {
                ReverseGeocoder task = new ReverseGeocoder(new LocationLookupCallback(), LocationActivity.this);
                task.reverseGeocode(lastLocation);
            } else
            {
                if (LocationActivity.this.handler != null && LocationActivity.this.timeoutTask != null)
                {
                    LocationActivity.this.handler.removeCallbacks(LocationActivity.this.timeoutTask);
                }
                LocationActivity.this.timeoutTask = null;
                LocationActivity.this.handler = null;
                MessageUtils.dismissDialog(LocationActivity.this.loadingDialog);
            }
        }
    }
}
