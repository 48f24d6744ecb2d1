/*
 * Deletes one file off the main thread and reports the outcome to a FileDeleteListener on the main
 * thread. The path is built from a directory and an optional filename. Any failure is stored,
 * logged and reported through onDeleteFailure.
 */
package com.dalvavel.app.download.image;

import android.os.AsyncTask;

import com.bribetro.blooper.Blooper;
import com.dalvavel.app.util.CommonUtils;

import java.io.File;

public final class FileDeleteTask extends AsyncTask<String, Void, Void> {

	private FileDeleteListener listener = null;
	private Exception error = null;
	private int requestId = 0;

	public FileDeleteTask(FileDeleteListener listener, int requestId) {
		this.listener = listener;
		this.requestId = requestId;
	}

	private Void deleteFile(String... params) {
		try {
			String fileDir = params[0];
			String filename = params[1];
			File file = null;

			// A blank directory deletes nothing and is reported as success.
			if (!CommonUtils.isBlank(fileDir)) {
				new BitmapDecoder();
				if (CommonUtils.isBlank(filename)) {
					file = new File(fileDir);
				} else {
					file = new File(fileDir, filename);
				}
				// A file that does not exist also counts as success; only a failed delete sets an
				// error.
				if (file.exists() && !file.delete()) {
					error = new Exception("Could not delete " + file.getPath());
				}
			}
		} catch (Exception e) {
			error = e;
		}
		return null;
	}

	@Override
	protected Void doInBackground(String... params) {
		return deleteFile(params);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		if (error == null) {
			if (listener != null) {
				listener.onDeleteSuccess(requestId);
			}
		} else {
			Blooper.logException(getClass().getName(), error);
			if (listener != null) {
				listener.onDeleteFailure(requestId);
			}
		}
	}
}
