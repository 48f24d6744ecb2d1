package com.dalvavel.app.authenticate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvavel.app.authenticate.logout.LogoutTask;
import com.dalvavel.app.splash.MeterScreen;

/**
 * Hears the logout broadcast that a 401 answer sends, and ends the session as the drawer's logout
 * does: MeterScreen opens, as a new task in place of the screens that were open.
 */
public final class SessionExpiredReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new LogoutTask().execute();
        Intent meter = new Intent(context, MeterScreen.class);
        meter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(meter);
    }
}
