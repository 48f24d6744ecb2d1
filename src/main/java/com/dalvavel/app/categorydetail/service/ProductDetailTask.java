/*
 * Sends one request to the given detail url and parses the reply as ProviderDetail[]. A non-empty
 * reply is written on a background SaveDetailTask, which replaces the jd row for that url and
 * refreshes its expiry entry, and only then reports to the listener. An empty reply is reported
 * directly. If the save fails, the listener gets the mapped exception instead of the details. The
 * url is kept in a field because the save runs after the reply.
 */
package com.dalvavel.app.categorydetail.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.AsyncTask;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.google.gson.Gson;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.categorydetail.model.detail.ProviderDetail;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.error.ErrorMapper;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

/**
 * Fetches one vendor's detail from its srp_detail_url, caches the first result in jd under that
 * url, then passes the whole array to the listener.
 */
public final class ProductDetailTask extends BaseRequest {
    RequestCallback listener = null;
    /**
     * Set by execute and read by SaveDetailTask as the jd row id and expiry key.
     * DetailPresenterImpl looks up the same id.
     */
    String detailUrl = null;

    public ProductDetailTask(int requestType, RequestCallback listener) {
        this.requestType = requestType;
        this.listener = listener;
        this.listener.onStatusChanged(requestType);
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        MessageUtils.handleResponse(error, listener, requestType);
    }

    @Override
    public final void onResponse(Object response) {
        super.onResponse(response);
        ProviderDetail[] details = (ProviderDetail[]) response;
        // Empty responses skip the cache and go straight to the listener.
        if (CommonUtils.isEmptyArray(details) || details[0] == null) {
            if (listener != null) {
                listener.onItemsLoaded(details, requestType);
            }
        } else {
            new SaveDetailTask().execute(details);
        }
    }

    @Override
    public final void execute(Object... args) {
        // args[0] is the srp_detail_url: the full detail url given by search, deal or quote data.
        detailUrl = (String) args[0];
        // The url is used as given, with method code 0 and no body.
        new HttpRequest(RpmApplication.appContext).sendRequest(0, detailUrl, null,
                ProviderDetail[].class, RequestFactory.getDefaultHeaders(), this, this);
    }

    private final class SaveDetailTask extends AsyncTask<ProviderDetail, Void, Void> {
        private ProviderDetail[] details = null;
        private Exception error = null;

        @Override
        protected Void doInBackground(ProviderDetail... params) {
            try {
                // Kept so onPostExecute can hand the same array to the listener.
                details = params;
                // One jd row per url: the old row, if any, is replaced.
                String[] whereArgs = {detailUrl};
                ContentResolver contentResolver = RpmApplication.appContext.getContentResolver();
                contentResolver.delete(ProviderUris.jdUri, "id = ?", whereArgs);
                ContentValues values = new ContentValues();
                values.put("id", detailUrl);
                // Only the first detail is cached, as JSON. The rest of the array reaches the
                // listener but is not stored in jd.
                values.put("detail", new Gson().toJson(params[0]));
                contentResolver.insert(ProviderUris.jdUri, values);
                // Refreshes the expiry entry that DetailPresenterImpl checks against its 30-minute
                // window.
                ExpiryHelper.upsert("jd", detailUrl, false);
            } catch (Exception e) {
                // A failure in the delete, insert or expiry write is kept here and reported in
                // onPostExecute on the main thread. Steps already done are not undone.
                error = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (listener != null) {
                if (error == null) {
                    // details holds the array set in doInBackground.
                    listener.onItemsLoaded(details, requestType);
                } else {
                    listener.onFailure(ErrorMapper.mapException(error), requestType);
                }
            }
        }
    }
}
