/*
 * Holds the process-wide state of the crash reporter. init reads the BlooperCrashReport annotation
 * on the Application subclass into a Config and checks that uri and appId are present. It then
 * creates the database helper, sets the report endpoint, installs CrashHandler as the default
 * uncaught-exception handler and schedules a repeating alarm for the SendExceptionLog service.
 * logException, the crash handler and the storage classes all reach the database through the
 * context kept here, so init must run first.
 */
package com.bribetro.blooper;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bribetro.blooper.annotation.BlooperCrashReport;
import com.bribetro.blooper.config.Config;
import com.bribetro.blooper.error.ConfigurationException;
import com.bribetro.blooper.error.CrashHandler;
import com.bribetro.blooper.logging.BlooperLog;
import com.bribetro.blooper.model.ExceptionRecord;
import com.bribetro.blooper.monkservice.SendExceptionLog;
import com.bribetro.blooper.network.ReportSender;
import com.bribetro.blooper.report.ExceptionDaoFactory;
import com.bribetro.blooper.storage.DatabaseHelper;
import com.bribetro.blooper.storage.ExceptionDao;
import com.bribetro.blooper.util.ErrorUtils;

public final class Blooper {
    private static Config config;
    private static CrashHandler crashHandler = null;
    /**
     * Set only by init; before that getContext returns null, which Config.saveUid,
     * ExceptionDaoFactory and ExceptionDao all depend on.
     */
    private static Context appContext;
    /**
     * Set as the last step of init, so a ConfigurationException leaves it false and init can be
     * called again.
     */
    private static boolean initialized = false;

    /**
     * Before init this only logs and returns null; it does not throw.
     */
    public static Config getConfig() {
        if (!initialized) {
            BlooperLog.error("Initialize New Blooper First");
        }
        return config;
    }

    /**
     * Reads FLAG_DEBUGGABLE from the app's ApplicationInfo. If the lookup throws, the initial true
     * is returned, so logging then depends on config.enabled alone.
     */
    private static Boolean isDebuggable(Context context) {
        Boolean isDebuggable = true;
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo packageInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            isDebuggable = (0 != (packageInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            BlooperLog.info("Error fetching debug flag");
        }
        return isDebuggable;
    }

    public static void init(Application app) throws ConfigurationException {
        if (initialized) {
            BlooperLog.info("Blooper already initialized. Nothing to do");
        } else {
            // The annotation must sit on the concrete Application class; its RUNTIME retention is
            // what lets getAnnotation see it here.
            BlooperCrashReport crashReport = app.getClass().getAnnotation(BlooperCrashReport.class);
            if (crashReport == null) {
                throw new ConfigurationException("BlooperCrashReport annotation missing");
            }
            Config config = new Config(crashReport);
            if (initialized) {
                BlooperLog.info("Blooper already initialized. Nothing to do");
            } else if (TextUtils.isEmpty(config.uri)) {
                throw new ConfigurationException("Missing Uri in configuration");
            } else if (TextUtils.isEmpty(config.appId)) {
                throw new ConfigurationException("Missing app id in configuration");
            } else {
                Blooper.config = config;
                appContext = app.getApplicationContext();
                Boolean debuggable = isDebuggable(appContext);
                // Logging is on only when both are true; for example, enabled=true on a
                // non-debuggable build still leaves it off.
                BlooperLog.enabled = Blooper.config.enabled && debuggable;
                // Creates the singleton with the application context now, so later getInstance
                // calls made through getContext return this same helper.
                DatabaseHelper.getInstance(appContext);
                BlooperLog.info("Database initialization complete");
                ReportSender.setEndpoint(Blooper.config.uri);
                // Wraps whatever handler was the default at this moment, so CrashHandler can fall
                // back to it when saving a crash fails.
                if (crashHandler == null) {
                    crashHandler = new CrashHandler(Thread.getDefaultUncaughtExceptionHandler());
                }
                Thread.setDefaultUncaughtExceptionHandler(crashHandler);
                BlooperLog.info("Exception Handler initialization complete");
                
                Context context = appContext;
                long delayMS = Blooper.config.intervalMillis;
                Intent alarmIntent = new Intent(context, SendExceptionLog.class);
                // FLAG_NO_CREATE yields null only when no matching PendingIntent is registered, so
                // the alarm is scheduled once and not again on every process start.
                if (PendingIntent.getService(context, 0, alarmIntent, PendingIntent.FLAG_NO_CREATE) == null) {
                	PendingIntent pintent = PendingIntent.getService(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // The first run is due immediately, then roughly every intervalMillis (one
                    // hour by default), waking the device; inexact timing lets the system batch
                    // it.
                    manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), delayMS, pintent);
                }
                BlooperLog.info("Blooper Sdk initialization complete");
                initialized = true;
            }
        }
    }

    /**
     * Null exceptions are skipped, and any failure while building or saving is caught and logged,
     * so the caller never sees it.
     */
    public static void logException(String tag, Exception e) {

        if (initialized) {
            try {
                if (e == null) {
                    BlooperLog.error("No exception to send");
                } else {
                    ExceptionRecord exceptionRecord = ErrorUtils.buildRecord(e, tag);
                    ExceptionDaoFactory.create();
                    ExceptionDao.save(exceptionRecord);
                }
            } catch (Exception exception) {
                BlooperLog.errorWithThrowable("Exception : ", exception);
            }
        } else {
            BlooperLog.error("Initialize New Blooper First");
        }
    }

    /**
     * Drops the per-user state on logout: the uid that reports carry.
     */
    public static void reset() {
        // Guarded because saveUid needs the stored context; it writes an empty string under the
        // "uid" key in the default SharedPreferences.
        if (initialized) {
            Config.saveUid("");
        }
    }

    public static Context getContext() {
        return appContext;
    }

}
