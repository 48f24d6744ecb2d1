/*
 * Removes every row behind the profile URI on a background thread. deleteUsers passes a null
 * selection and null arguments so nothing narrows the delete. It returns the provider's
 * deleted-row count and records any exception instead of throwing it.
 */
package com.dalvavel.app.common.helper.sync;

import android.os.AsyncTask;

import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.common.helper.sync.callback.UserListener;
import com.dalvavel.app.dbmanager.ProviderUris;

/**
 * The Class ClearUserTask.
 */
public final class ClearUserTask extends AsyncTask {
    private Exception exception = null;
    private UserListener listener = null;


    @Override
    protected final Object doInBackground(Object[] params) {
        return this.deleteUsers();
    }

    private Integer deleteUsers() {
        int deletedRows = 0;

        try {
            deletedRows = RpmApplication.appContext.getContentResolver().delete(ProviderUris.profileUri, null, null);
        } catch (Exception ex) {
            this.exception = ex;
        }

        // After a failure the returned count stays 0.
        return Integer.valueOf(deletedRows);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Integer deletedRows = (Integer) result;
        super.onPostExecute(deletedRows);
        if (this.listener != null && this.exception == null) {
            deletedRows.intValue();
        }

    }
}
