package com.bribetro.blooper.config;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bribetro.blooper.Blooper;
import com.bribetro.blooper.annotation.BlooperCrashReport;

import java.util.Map;

/**
 * Configuration for {@link Blooper}
 */
public final class Config {
    /**
     * Url of the end point where exception will be send
     */
    public String uri;

    /**
     * AppID to identify the application sending error report
     */
    public String appId;

    /**
     * After this interval library will try to sync the pending exception to the server
     */
    public long intervalMillis;

    /**
     * Defines if blooper logging is enabled.
     */
    public boolean enabled;

    /**
     * Extra parameters.
     */
    public Map<String, String> extras;

    /**
     * Leaves uri, appId and extras null, intervalMillis 0 and enabled false.
     */
    public Config() {

    }

    /**
     * Copies annotation values. Unset members keep the annotation defaults: empty uri and appId,
     * enabled false, and 1*60*60*1000 = 3,600,000 ms.
     */
    public Config(BlooperCrashReport crashReport) {
        uri = crashReport.uri();
        appId = crashReport.appId();
        enabled = crashReport.enabled();
        intervalMillis = crashReport.intervalMillis();
    }

    /**
     * Needs Blooper.init first, since the preferences come from Blooper's stored context. commit
     * writes synchronously under key "uid".
     */
    public static void saveUid(String uid) {
    	String USERID = "uid";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Blooper.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString( USERID, uid );
        editor.commit();
    }
}
