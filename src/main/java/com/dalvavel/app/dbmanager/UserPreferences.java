/*
 * Wraps the app's default SharedPreferences in static getters and setters. Each one fetches the
 * preferences through RpmApplication.appContext on every call, so that context has to be set
 * before any method runs. Setters that use commit write to disk before returning and ignore the
 * success result; those that use apply update memory at once and write in the background.
 * setToken, setLoginMethod, setEmailId, setMobile, setName, setId and the verification setters
 * write keys that clearUserSession resets or removes in a single edit. Each getter has a fixed
 * default, so an unset key reads as null, an empty string, 0, false or true depending on the
 * getter.
 */
package com.dalvavel.app.dbmanager;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalvavel.app.application.RpmApplication;

/**
 * Helper class to ease getting app preferences.
 */
public final class UserPreferences {

    /**
     * A null token removes the key rather than storing a value, so getToken then returns null.
     */
    public static void setToken(String token) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
        prefs.edit()
                .putString("token", token)
                .commit();
    }

    /**
     * Returns null both when no token was ever saved and after clearUserSession.
     */
    public static String getToken() {
        return PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext)
                .getString("token", null);
    }

    public static void setLoginMethod(int loginMethod) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
        prefs.edit()
                .putInt("login_method", loginMethod)
                .commit();
    }

    /**
     * Returns 0 when nothing is stored, the same value clearUserSession writes.
     */
    public static int getLoginMethod() {
        return PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext)
                .getInt("login_method", 0);
    }

    /**
     * All changes go through one editor and one commit, so they take effect together. The keys are
     * reset in different ways: token becomes absent; email_id, mobile, name and profile_image
     * become empty strings, so getEmailId returns an empty string after this but null before any
     * login; id and both verification flags are removed. first_name, the selected location and the
     * sync flags are left as they are.
     */
    public static void clearUserSession() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
        prefs.edit()
                .putString("token", null)
                .putInt("login_method", 0)
                .putString("email_id", "")
                .putString("mobile", "")
                .putString("name", "")
                .putString("profile_image", "")
                .putBoolean("current_password_not_shown", false)
                .putBoolean("user_verified", false)
                .remove("id")
                .remove("is_mobile_verfied")
                .remove("is_email_verfied")
                .commit();
    }

    public static void setEmailId(String emailId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
        prefs.edit()
                .putString("email_id", emailId)
                .commit();
    }

    public static String getEmailId() {
        return PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext)
                .getString("email_id", null);
    }

    public static void setMobile(String mobile) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
        prefs.edit()
                .putString("mobile", mobile)
                .commit();
    }

    public static void setName(String name) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
        prefs.edit()
                .putString("name", name)
                .commit();
    }

    public static void setFirstName(String firstName) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
        prefs.edit()
                .putString("first_name", firstName)
                .commit();
    }

    /**
     * Uses apply, so readers in this process see the flag at once while the disk write happens
     * later; a process death before that write can lose the change.
     */
    public static void setSyncCarBrandModel(boolean syncCarBrandModel) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
        prefs.edit()
                .putBoolean("is_sync_car_brand_model", syncCarBrandModel)
                .apply();
    }

    public static void setSyncBrowseCategory(boolean syncBrowseCategory) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
        prefs.edit()
                .putBoolean("is_sync_browse_cat", syncBrowseCategory)
                .apply();
    }

    /**
     * Each id gets its own flag, for example id 7 writes is_sync_quote_category_7, so setting one
     * category leaves the others unchanged.
     */
    public static void setQuoteCategorySync(int id, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
        prefs.edit()
                .putBoolean("is_sync_quote_category_" + id, value)
                .apply();
    }

    public static void setShowAddCarDialog(boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
        prefs.edit()
                .putBoolean("is_show_add_car_dialog", value)
                .commit();
    }

    /**
     * Stores the argument unchanged under current_password_not_shown, the key that
     * isCurrentPasswordNotShown reads and clearUserSession resets to false.
     */
    public static void setCurrentPasswordNotShown(boolean setPasswordShown) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
        prefs.edit()
                .putBoolean("current_password_not_shown", setPasswordShown)
                .commit();
    }

    public static void setUserVerified(boolean setUserVerified) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
        prefs.edit()
                .putBoolean("user_verified", setUserVerified)
                .commit();
    }

    public static void setId(String id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
        prefs.edit()
                .putString("id", id)
                .commit();
    }

    /**
     * Returns an empty string both when no id was ever set and after clearUserSession removes it.
     */
    public static String getId() {
        return PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext)
                .getString("id", "");
    }

    public static boolean isUserVerified() {
        return PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext)
                .getBoolean("user_verified", false);
    }

    public static boolean isCurrentPasswordNotShown() {
        return PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext)
                .getBoolean("current_password_not_shown", false);
    }

    public static void setDiagnosticFromDb(boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
        prefs.edit()
                .putBoolean("PREF_IS_DIAGNOSTIC_FROM_DB", value)
                .commit();
    }

    /**
     * Stored as a long, so getLongValue with the key sync_interval_popular_keyword reads it back.
     */
    public static void setPopularKeywordSyncInterval(long value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
        prefs.edit()
                .putLong("sync_interval_popular_keyword", value)
                .apply();
    }

    /**
     * The key is is_mobile_verfied, spelled exactly as clearUserSession removes it; the two
     * spellings have to match for sign-out to clear this flag.
     */
    public static void setMobileVerified(boolean verified) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
        prefs.edit()
                .putBoolean("is_mobile_verfied", verified)
                .apply();
    }

    public static void setEmailVerified(boolean verified) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
        prefs.edit()
                .putBoolean("is_email_verfied", verified)
                .apply();
    }

    /**
     * Coordinates are kept as strings, and an empty string means no location has been saved, so a
     * caller that parses this as a number has to handle that case.
     */
    public static String getSelectedLocationLat() {
        return PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext)
                .getString("selected_location_lat", "");
    }

    public static String getSelectedLocationLon() {
        return PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext)
                .getString("selected_location_lon", "");
    }

    public static String getSelectedLocationName() {
        return PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext)
                .getString("selected_location_name", "");
    }

    /**
     * Reads true until saveSelectedLocation stores false.
     */
    public static boolean isSavedLocationCurrent() {
        return PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext)
                .getBoolean("is_saved_location_current", true);
    }

    /**
     * All four keys go through one commit, so a reader never sees the name of one location with
     * the coordinates of another.
     */
    public static void saveSelectedLocation(String locName, String locLat, String locLon,
                                            boolean isCurrentLoc) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
        prefs.edit()
                .putString("selected_location_lat", locLat)
                .putString("selected_location_lon", locLon)
                .putString("selected_location_name", locName)
                .putBoolean("is_saved_location_current", isCurrentLoc)
                .commit();
    }

    public static void setLongValue(String key, long value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
        prefs.edit()
                .putLong(key, value)
                .apply();
    }

    /**
     * Returns 0 for an unset key; getLong throws ClassCastException if the key holds a value of
     * another type, such as a boolean.
     */
    public static long getLongValue(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext)
                .getLong(key, 0);
    }

    /**
     * Same as getLongValue("sync_interval_deals"), so setLongValue with that key sets what this
     * returns.
     */
    public static long getSyncIntervalDeals(){
        return PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext)
                .getLong("sync_interval_deals", 0);
    }

    public static boolean isForceUpdate() {
        return PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext)
                .getBoolean("is_force_update", false);
    }

    public static boolean isDealsForNonLoggedIn(){
        return PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext)
                .getBoolean("PREF_IS_DEALS_FOR_NON_LOGGED_IN", false);
    }

    public static void clearTokenSendRequired(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
        prefs.edit()
                .putBoolean("PREF_IS_TOKEN_SEND_SERVER_REQUIRED", false)
                .commit();
    }

    /**
     * Writes the same key that clearTokenSendRequired sets to false; both use commit, so the flag
     * is on disk before the call returns.
     */
    public static void setTokenSendRequired(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
        prefs.edit()
                .putBoolean("PREF_IS_TOKEN_SEND_SERVER_REQUIRED", true)
                .commit();
    }
}
