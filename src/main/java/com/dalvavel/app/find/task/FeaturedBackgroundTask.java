/*
 * Saves featured groups and downloads the first group's background image off the main thread, then
 * reports to a ResultCallback on the main thread. doInBackground delegates to downloadBackground,
 * which stores any failure from saving the groups in error. onPostExecute reads that field to
 * choose onSuccess or onFailure. Exceptions inside the image download are caught and printed
 * there, so they do not set error.
 */
package com.dalvavel.app.find.task;

import android.os.AsyncTask;

import com.facebook.HttpMethod;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.common.callback.ResultCallback;
import com.dalvavel.app.find.CategorySync;
import com.dalvavel.app.find.model.FeaturedGroup;
import com.dalvavel.app.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FeaturedBackgroundTask extends AsyncTask {

    /**
     * When CommonUtils.isEmptyArray reports these as empty, nothing is saved or downloaded and the
     * callback still gets onSuccess.
     */
    FeaturedGroup[] groups = null;

    /**
     * Set only by the outer catch, and read by onPostExecute to pick the callback method.
     */
    Exception error;

    ResultCallback listener;

    public FeaturedBackgroundTask(FeaturedGroup[] groups, ResultCallback callback) {
        this.groups = groups;
        this.listener = callback;
    }


    private Void downloadBackground() {
        if (!CommonUtils.isEmptyArray(groups)) {
            try {
                CategorySync.saveCategories(groups);
                // Only the first group's bgUrl is downloaded.
                FeaturedGroup group = groups[0];

                if (group != null) {
                    String bgUrl = group.bgUrl;
                    if (!CommonUtils.isBlank(bgUrl)) {

                        HttpURLConnection connection = null;
                        InputStream inputStream = null;
                        FileOutputStream outputStream = null;
                        try {
                            URL url = new URL(bgUrl);
                            connection = (HttpURLConnection) url.openConnection();
                            connection.setRequestMethod(String.valueOf(HttpMethod.GET));
                            connection.setDoInput(true);
                            connection.connect();
                            inputStream = connection.getInputStream();
                            // Written under the app's files directory with a fixed name;
                            // FileOutputStream truncates, so each run overwrites the previous
                            // image.
                            File myNewFile = new File(RpmApplication.appContext.getFilesDir() + "/featured_back.jpeg");
                            outputStream = new FileOutputStream(myNewFile);

                            byte[] buffer = new byte[1024];
                            // Copies in 1 KB chunks until read returns -1 at the end of the
                            // stream.
                            for (int len1; (len1 = inputStream.read(buffer)) > 0; ) {
                                outputStream.write(buffer, 0, len1);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Each close has its own try, so a failing output close still lets the
                            // input stream close and the connection disconnect.
                            try {
                                if (outputStream != null) outputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (inputStream != null) inputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (connection != null) connection.disconnect();
                        }
                    }
                }
            } catch (Exception e) {
                error = e;
            }
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return downloadBackground();
    }

    @Override
    protected void onPostExecute(Object result) {
        if (error == null) {
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            error.printStackTrace();
            if (listener != null) {
                listener.onFailure();
            }
        }
    }
}
