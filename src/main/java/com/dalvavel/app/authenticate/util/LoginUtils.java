package com.dalvavel.app.authenticate.util;

import com.dalvavel.app.analytics.InputValidator;
import com.dalvavel.app.common.helper.sync.UserUpdater;
import com.dalvavel.app.common.helper.sync.model.UserData;
import com.dalvavel.app.common.model.UserProfile;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.util.CommonUtils;

/**
 * Login id checks and the saving of a signed-in user.
 */
public final class LoginUtils {

    /**
     * 1 for a mobile number, 2 for an email address, 0 for anything else (blank or null too).
     */
    public static int getUserType(String loginId) {
        if (isPhoneNumber(loginId)) {
            return 1;
        }
        return isEmailAddress(loginId) ? 2 : 0;
    }

    // A mobile number has exactly 10 digits.
    public static boolean isPhoneNumber(String text) {
        return text != null && text.trim().matches("\\d{10}");
    }

    public static boolean isEmailAddress(String text) {
        return text != null && InputValidator.isValidEmail(text.trim());
    }

    /**
     * Stores the user in the preferences and the profile row, with the login method already
     * saved. Returns whether the user counts as verified: a verified mobile or email.
     */
    public static boolean saveUserData(UserProfile user) {
        boolean verified = user.mobileVerified == 1 || user.emailVerified == 1;
        UserPreferences.setId(user.userId);
        UserPreferences.setEmailId(CommonUtils.trimSafe(user.email));
        UserPreferences.setMobile(CommonUtils.trimSafe(user.mobile));
        UserPreferences.setFirstName(CommonUtils.trimSafe(user.firstName));
        UserPreferences.setName((CommonUtils.trimSafe(user.firstName) + " " + CommonUtils.trimSafe(user.lastName)).trim());
        UserPreferences.setUserVerified(verified);

        UserData userData = new UserData();
        userData.socialLoginType = UserPreferences.getLoginMethod();
        userData.email = CommonUtils.trimSafe(user.email);
        userData.firstName = CommonUtils.trimSafe(user.firstName);
        userData.lastName = CommonUtils.trimSafe(user.lastName);
        userData.image = CommonUtils.isEmptyArray(user.images) ? null : user.images[0];
        userData.mobileNumber = user.mobile;
        userData.emailVerified = user.emailVerified;
        userData.mobileVerified = user.mobileVerified;
        userData.gender = user.gender;
        userData.birthDate = user.birthDate;
        userData.about = user.about;
        UserUpdater.update(null, userData);
        return verified;
    }
}
