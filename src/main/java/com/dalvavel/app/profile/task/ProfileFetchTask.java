/*
 * Fetches the current user's profile with a GET and stores it locally. onResponse copies the first
 * UserProfile into a UserData, records the user id and the default-password flag in
 * UserPreferences, and passes the data to UserUpdater. The callback gets onItemsLoaded with null
 * items both when the response is empty and after the save succeeds, and onFailure with a mapped
 * exception when the save fails. Network errors go through MessageUtils.handleResponse. The
 * profile thus reaches the caller only through the stored data, never in the callback items.
 */
package com.dalvavel.app.profile.task;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.common.helper.sync.UserUpdater;
import com.dalvavel.app.common.helper.sync.callback.UserResultListener;
import com.dalvavel.app.common.helper.sync.model.UserData;
import com.dalvavel.app.common.model.Attachment;
import com.dalvavel.app.common.model.UserProfile;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.error.ErrorMapper;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

/**
 * Task class for fetching profile
 */
public final class ProfileFetchTask extends BaseRequest {
    /**
     * Receives start, result and failure notifications; each use checks it for null.
     */
    RequestCallback listener = null;

    public ProfileFetchTask(final int taskId, final RequestCallback requestCallback) {
        requestType = taskId;
        listener = requestCallback;
    }

    @Override
    public final void onErrorResponse(final VolleyError volleyError) {
        super.onErrorResponse(volleyError);
        MessageUtils.handleResponse(volleyError, listener, requestType);
    }

    @Override
    public final void onResponse(final Object response) {
        super.onResponse(response);

        UserProfile[] responseModels = (UserProfile[]) response;

        // An empty array or a null first element is reported as loaded with no items, and nothing
        // is stored.
        if (CommonUtils.isEmptyArray(responseModels) || responseModels[0] == null) {
            if (listener != null) {
                listener.onItemsLoaded(null, requestType);
            }
        } else {
            UserProfile userProfile = responseModels[0];

            // Only the first image is kept; with no images the profile image is null.
            Attachment image = CommonUtils.isEmptyArray(userProfile.images) ? null :
                    userProfile.images[0];

            UserData userData = new UserData();
            // Email and names are trimmed through trimSafe; the other fields are copied as they
            // are.
            userData.email = CommonUtils.trimSafe(userProfile.email);
            userData.firstName = CommonUtils.trimSafe(userProfile.firstName);
            userData.lastName = CommonUtils.trimSafe(userProfile.lastName);
            userData.image = image;
            userData.mobileNumber = userProfile.mobile;
            userData.emailVerified = userProfile.emailVerified;
            userData.mobileVerified = userProfile.mobileVerified;
            userData.gender = userProfile.gender;
            userData.birthDate = userProfile.birthDate;
            userData.about = userProfile.about;

            UserPreferences.setId(userProfile.userId);
            // A defaultValue of 1 sets the flag that makes ChangePasswordScreen hide and skip the
            // current-password field; any other value clears it.
            UserPreferences.setCurrentPasswordNotShown(userProfile.defaultValue == 1);

            // The listener is not notified here; SaveCallback reports once the update finishes.
            new UserUpdater().update(new SaveCallback(), userData);
        }
    }

    @Override
    public final void execute(final Object... params) {
        if (listener != null) {
            listener.onStatusChanged(requestType);
        }

        // 0 is a GET request
        new HttpRequest(RpmApplication.appContext).sendRequest(0, "https://api.app.example/v1/user", null,
                UserProfile[].class, RequestFactory.getDefaultHeaders(), this, this);
    }

    /**
     * Turns the outcome of the local save into the task's callback calls.
     */
    private final class SaveCallback implements UserResultListener {
        @Override
        public final void onSuccess() {
            if (listener != null) {
                listener.onItemsLoaded(null, requestType);
            }
        }

        @Override
        public final void onError(final Exception exception) {
            // The storage exception passes through ErrorMapper before reaching the listener.
            Exception newException = ErrorMapper.mapException(exception);

            if (listener != null) {
                listener.onFailure(newException, requestType);
            }
        }
    }
}
