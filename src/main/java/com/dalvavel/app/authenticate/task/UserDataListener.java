package com.dalvavel.app.authenticate.task;

import com.dalvavel.app.common.model.UserProfile;

/**
 * Hears the stored profile; profile is null when none is stored.
 */
public interface UserDataListener {

    void populateFields(UserProfile profile);
}
