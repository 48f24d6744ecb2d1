/*
 * Holds the inputs for PermissionHelper.requestPermissionIfNeeded: the permission, the request
 * code echoed back in the result, the rationale text and an optional dismissal listener.
 */
package com.dalvavel.app.permission;

public final class PermissionRequest {
    public int requestCode;
    public String rationaleMessage;
    public RationaleListener rationaleListener;
    public String permission;
    public boolean showRationale;

    public PermissionRequest(String permission, int requestCode, String message, RationaleListener rationaleListener) {
        this.permission = permission;
        this.requestCode = requestCode;
        this.rationaleMessage = message;
        this.rationaleListener = rationaleListener;
        // The rationale is on by default. Callers can clear this public field so the system
        // request is always made directly.
        this.showRationale = true;
    }
}
