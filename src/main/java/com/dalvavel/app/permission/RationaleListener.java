/*
 * Notified when the user declines the permission rationale dialog.
 */
package com.dalvavel.app.permission;

public interface RationaleListener {
    void onRationaleDismissed();
}
