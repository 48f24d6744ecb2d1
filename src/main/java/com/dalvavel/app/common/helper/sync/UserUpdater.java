/*
 * Starts a background SaveUserTask storing userData for listener; saveUser never reads the
 * trailing Long.
 */
package com.dalvavel.app.common.helper.sync;

import com.dalvavel.app.common.helper.sync.callback.UserResultListener;
import com.dalvavel.app.common.helper.sync.model.UserData;

/**
 * The Class UserUpdater.
 */
public final class UserUpdater {

    public static void update(UserResultListener listener, UserData userData) {
        new SaveUserTask(listener).execute(userData, Long.valueOf(0L));
    }

}
