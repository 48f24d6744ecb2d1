/*
 * Opens the SQLite file blooper.db at schema version 1 and defines the blooper_exception table
 * that ExceptionDao uses; getInstance keeps one helper per process.
 */
package com.bribetro.blooper.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bribetro.blooper.logging.BlooperLog;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static volatile DatabaseHelper instance = null;

    private DatabaseHelper(Context context) {
        super(context, "blooper.db", null, 1);
    }

    /**
     * Double-checked locking on the volatile field builds the helper at most once, and later calls
     * return it whatever context they pass. A null context only logs and returns the existing
     * instance, which is null if none was built.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (context != null) {
            if (instance == null) {
                synchronized (DatabaseHelper.class) {
                    if (instance == null) {
                        instance = new DatabaseHelper(context);
                    }
                }
            }
        } else {
            BlooperLog.error("Exception : Context Null, Sdk not initialized");
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs this only when the file is first created; these column names must
        // match the keys ExceptionDao reads and writes.
        db.execSQL("CREATE TABLE blooper_exception(id INTEGER PRIMARY KEY, tag TEXT, timestamp TEXT, type TEXT, message TEXT, code TEXT, count INTEGER, file TEXT, line INTEGER, stacktrace TEXT)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
