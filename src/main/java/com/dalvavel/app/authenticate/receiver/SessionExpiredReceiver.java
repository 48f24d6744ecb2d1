package com.dalvavel.app.authenticate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvavel.app.authenticate.logout.LogoutTask;

/**
 * Hears the logout broadcast that a 401 answer sends, and ends the session as the drawer's logout
 * does.
 */
public final class SessionExpiredReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new LogoutTask().execute();
    }
}
