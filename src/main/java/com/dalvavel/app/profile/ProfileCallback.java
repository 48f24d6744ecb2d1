package com.dalvavel.app.profile;

import com.dalvavel.app.common.helper.sync.model.UserData;

/**
 * Receives profile data read from the local profile store by ProfileLoaderCallbacks.
 */
public interface ProfileCallback {
    /**
     * Callback method that gets triggered when current profile data loaded
     *
     * @param userData profileItems loaded from profile
     */
    void onProfileLoaded(UserData userData);
}
