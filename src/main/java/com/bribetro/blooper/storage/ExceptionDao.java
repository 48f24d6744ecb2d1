/*
 * Stores exception records in the blooper_exception table and reads them all back. Both static
 * methods obtain the database through DatabaseHelper.getInstance with the context Blooper keeps,
 * so they need init to have run first. save refuses new rows once 20 are stored, and loadAll
 * returns every row in query order.
 */
package com.bribetro.blooper.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bribetro.blooper.Blooper;
import com.bribetro.blooper.logging.BlooperLog;
import com.bribetro.blooper.model.ExceptionList;
import com.bribetro.blooper.model.ExceptionRecord;

public final class ExceptionDao {

    public  DatabaseHelper helper;
    private ExceptionList records;
    private final int maxRecords = 20;

    public ExceptionDao(DatabaseHelper helper, ExceptionList records) {
        this.helper = helper;
        this.records = records;
    }

    private static Cursor queryAll(SQLiteDatabase database) {
        return database.query("blooper_exception", null, null, null, null, null, null);
    }

    /**
     * Returns a list whose records array stays null when the helper or database is missing or the
     * table is empty. Otherwise the array holds one entry per row. The cursor is closed in finally
     * even if reading throws.
     */
    public static ExceptionList loadAll() {
        ExceptionList records = new ExceptionList();
        Cursor cursor = null;
        try {

            DatabaseHelper helper = DatabaseHelper.getInstance(Blooper.getContext());
            if (helper != null) {
                SQLiteDatabase database = helper.getReadableDatabase();
                if (database != null) {
                    cursor = queryAll(database);
                    // moveToFirst is false for an empty table, so records stays null rather than
                    // becoming an empty array.
                    if (cursor != null && cursor.moveToFirst()) {
                        int count = cursor.getCount();
                        records.records = new ExceptionRecord[count];
                        // The row count is taken up front, and the cursor advances after each row,
                        // so exactly getCount rows are read.
                        for (int i = 0; i < count; ++i) {
                            ExceptionRecord e = new ExceptionRecord();
                            e.code = cursor.getString(cursor.getColumnIndex("code"));
                            e.count = cursor.getString(cursor.getColumnIndex("count"));
                            e.file = cursor.getString(cursor.getColumnIndex("file"));
                            e.line = cursor.getInt(cursor.getColumnIndex("line"));
                            e.message = cursor.getString(cursor.getColumnIndex("message"));
                            e.stackTrace = cursor.getString(cursor.getColumnIndex("stacktrace"));
                            e.type = cursor.getString(cursor.getColumnIndex("type"));
                            e.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                            e.tag = cursor.getString(cursor.getColumnIndex("tag"));
                            records.records[i] = e;
                            cursor.moveToNext();
                        }
                        BlooperLog.info("Exception count : " + count);
                    }
                } else {
                    BlooperLog.error("Exception : Database Fetch Error");
                }
                
            } else {
                BlooperLog.error("Exception : Data base readable permission Error");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    /**
     * Counts the stored rows with a full query and inserts only while fewer than 20 exist; with 20
     * rows stored, the record is dropped and only an error is logged. A null record is also
     * skipped. insertOrThrow throws on SQLite errors, and both logException and CrashHandler catch
     * that.
     */
    public static void save(ExceptionRecord record) {
        Cursor cursor = null;
        try {
            DatabaseHelper helper = DatabaseHelper.getInstance(Blooper.getContext());
            if (helper != null) {
                SQLiteDatabase database = helper.getWritableDatabase();
                System.out.println("crsor");
                cursor = queryAll(database);
                // A null cursor counts as zero rows, so insertion is still attempted.
                int count = (cursor != null) ? cursor.getCount() : 0;
                if (count < 20) {
                    if (database != null && record != null) {

                        // The keys are the table's column names; id is left out so SQLite assigns
                        // it as the INTEGER PRIMARY KEY.
                        ContentValues values = new ContentValues();
                        values.put("code", record.code);
                        values.put("count", record.count);
                        values.put("file", record.file);
                        values.put("line", record.line);
                        values.put("message", record.message);
                        values.put("stacktrace", record.stackTrace);
                        values.put("tag", record.tag);
                        values.put("timestamp", record.timestamp);
                        values.put("type", record.type);
                        
                        long id = database.insertOrThrow("blooper_exception", null, values);
                        if (id != 0) {
                            BlooperLog.info("Exception Inserted");
                        }
                    } else {
                        BlooperLog.error("Exception : Database Insertion Error");
                    }
                } else {
                    BlooperLog.error("Exception : Database insertion limit exceeded.");

                }
            } else {
                BlooperLog.error("Exception : Data base writable permission Error");
            }
        } finally {
            // Closed even when the insert throws; the exception still propagates after this block.
            if (cursor != null) {
                cursor.close();
            }
        }
        System.out.println("finaly");
    }
}
