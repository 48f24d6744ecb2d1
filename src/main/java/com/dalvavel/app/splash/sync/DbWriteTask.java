/*
 * Replaces all rows behind a content URI on a background thread, then notifies a DoneCallback on
 * the main thread. Any exception from the delete or the insert is kept in error and suppresses the
 * callback.
 */
package com.dalvavel.app.splash.sync;

import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;

import com.dalvavel.app.application.RpmApplication;

public final class DbWriteTask extends
AsyncTask {

	private Uri uri = null;
	private ContentValues[] values = null;
	private DoneCallback listener = null;
	private Exception error = null;

	public DbWriteTask(Uri uri, ContentValues[] values
			, DoneCallback listener) {
		this.uri = uri;
		this.values = values;
		this.listener = listener;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}

	private Void writeRows() {
		try {
			// delete any existing ones.
			RpmApplication.appContext.getContentResolver().delete(uri, null, null);
			RpmApplication.appContext.getContentResolver().bulkInsert(uri, values);
		} catch (Exception e) {
			error = e;
		}
		return null;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return writeRows();
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute((Void)result);

		if (listener != null && error == null)
			listener.onComplete();
	}
}
