package com.dalvavel.app.error;

import android.database.sqlite.SQLiteException;

import com.android.volley.VolleyError;
import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;

public final class ErrorMapper {

    /**
     * Converts a checked Exception type in to a app specific exception.
     */
    public static Exception mapException(final Exception exception) {
        // SQLiteException is checked first. Every other non-network exception falls through to a
        // plain AppException with the same localized text, and the original exception is not kept
        // as a cause. RpmApplication.appContext must be set before any mapping, or this throws a
        // NullPointerException.
        if (exception instanceof SQLiteException) {
            //If checked exception is a SQLiteException, map it to a DatabaseException with local message
            return new DatabaseException(RpmApplication.appContext.getString(R.string.error_tech_error));
        } else if (exception instanceof VolleyError) {
            //Don't map errors from the network layer
            return exception;
        } else {
            return new AppException(RpmApplication.appContext.getString(R.string.error_tech_error));
        }
    }
}
