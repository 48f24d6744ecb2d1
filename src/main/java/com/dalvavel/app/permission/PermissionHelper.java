/*
 * Runs the runtime permission flow. requestPermissionIfNeeded returns true when no request is
 * needed. Otherwise it either asks the system directly or first shows a ConfirmDialog rationale,
 * and in both cases returns false. RationaleCallback reads the activity, request code, permission
 * and listener back out of the dialog's extras map. On confirm it issues the same system request;
 * on decline it notifies the RationaleListener. The grant itself is not observed here: it reaches
 * the activity's permission result callback under the request code.
 */
package com.dalvavel.app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.pitzop.app.R;
import com.dalvavel.app.ui.ConfirmDialog;
import com.dalvavel.app.util.CommonUtils;

import java.util.HashMap;

public final class PermissionHelper {

    /**
     * Checks whether the given permission has been granted.
     *
     * @param permission - String permission type
     * @param context Context
     * @return true if the permission is granted
     */
    public static boolean isPermissionGranted(String permission, Context context) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     *
     * @param permissionRequest - PermissionRequest
     * @param activity - activity used to ask for the permission
     * @return boolean false if the permission is not granted else true
     */
    public static boolean requestPermissionIfNeeded(PermissionRequest permissionRequest, AppCompatActivity activity) {
        // Runtime permission requests only apply from Android 6.0, so when this check fails the
        // permission is reported as available without asking.
        if (!CommonUtils.isMarshmallowOrLater()) {
            return true;
        }
        String permission = permissionRequest.permission;
        if (isPermissionGranted(permission, activity)) {
            return true;
        }
        int requestCode = permissionRequest.requestCode;
        String message = permissionRequest.rationaleMessage;
        boolean showRationale = permissionRequest.showRationale;
        RationaleListener rationaleListener = permissionRequest.rationaleListener;
        // The system returns true here only after the user has denied once without choosing not to
        // be asked again. The rationale dialog therefore appears only in that state, and only when
        // the request allows it.
        boolean shouldShowDialog = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        if (!showRationale
                || !shouldShowDialog) {
            requestPermission(activity, requestCode, permission);
        } else {
            // The dialog gets a new RationaleCallback that has no fields, so everything it needs
            // travels in this map. The keys must match the ones read in onResult.
            HashMap<String, Object> extras = new HashMap<>();
            extras.put("RationaleListener", rationaleListener);
            extras.put("ActivityContext", activity);
            extras.put("RequestCode", requestCode);
            extras.put("Permission", permission);
            ConfirmDialog.newInstance(new RationaleCallback(), extras, "", message, activity.getString(R.string.label_button_ok_go_ahead),
                    activity.getString(R.string.label_button_not_now), false).show(activity.getSupportFragmentManager(), "");
            // False here means the outcome depends on the dialog and then on the system prompt.
            // The caller should wait for the permission result rather than proceed.
            return false;
        }
        // Reached after a direct system request, which is asynchronous, so the permission is not
        // granted yet.
        return false;
    }

    static void requestPermission(Activity activity, int requestCode, String permission) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /// #--------------------------------------------------------------------------####
    ///  Implementations
    /// #--------------------------------------------------------------------------####

    static final class RationaleCallback implements ConfirmDialog.ConfirmListener {
        @Override
        public final void onResult(HashMap<String, Object> extras, boolean isResultOk) {
            // The casts assume the map was built by requestPermissionIfNeeded. If RequestCode were
            // missing, unboxing it to int would throw.
            RationaleListener callback = (RationaleListener) extras.get("RationaleListener");
            Activity context = (Activity) extras.get("ActivityContext");
            int requestCode = (Integer) extras.get("RequestCode");
            String permission = (String) extras.get("Permission");

            if (isResultOk) {
                PermissionHelper.requestPermission(context, requestCode, permission);
            } else if (callback != null) {
                // Declining the rationale sends no system request at all. The listener, if one was
                // given, decides what happens next.
                callback.onRationaleDismissed();
            }
        }
    }
}
