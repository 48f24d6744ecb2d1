/*
 * Loads a bitmap off the main thread and reports to a BitmapListener on the main thread.
 * doInBackground decodes the file through BitmapDecoder and stores any exception. onPostExecute
 * then logs the exception and calls onBitmapError, or calls onBitmapLoaded with the result.
 */
package com.dalvavel.app.download.image;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bribetro.blooper.Blooper;

public final class BitmapLoadTask extends AsyncTask<String, Void, Object> {
	private BitmapListener listener = null;
	private Exception error = null;
	/**
	 * Stays 0 when the three-argument constructor is used.
	 */
	private int requestId = 0;
	/**
	 * A zero width or height decodes the image at full size.
	 */
	int width = 0;
	int height = 0;

	public BitmapLoadTask(BitmapListener listener, int width, int height) {
		this.listener = listener;
		this.width = width;
		this.height = height;
	}

	public BitmapLoadTask(BitmapListener listener, int requestId,
			int width, int height) {
		this.listener = listener;
		this.requestId = requestId;
		this.width = width;
		this.height = height;
	}

	private Object loadBitmap(String... params) {
		Bitmap bitmap = null;

		// params must hold the directory first and then the filename, which may be blank.
		String fileDir = params[0];
		String filename = params[1];

		try {
			new BitmapDecoder();
			bitmap = BitmapDecoder.decodeBitmap(fileDir, filename, width,
					height);
		} catch (Exception e) {
			error = e;
		}
		return bitmap;
	}

	@Override
	protected Object doInBackground(String... params) {
		return loadBitmap(params);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// With no exception, the result is passed on even if it is null.
		if (error == null) {
			if (listener != null) {
				listener.onBitmapLoaded(result, requestId);
			}
		} else {
			Blooper.logException(getClass().getName(), error);
			if (listener != null) {
				listener.onBitmapError(requestId);
			}
		}
	}
}
