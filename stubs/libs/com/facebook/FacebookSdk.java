// Stand-in for the Facebook SDK 4.x (FacebookSdk): keeps the application context it is
// initialized with; Graph requests read the device's accounts through it.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    static volatile Context applicationContext;

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
