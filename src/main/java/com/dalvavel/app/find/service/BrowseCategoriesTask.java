/*
 * Fetches the browse categories with a GET and passes the parsed FeaturedGroup array to
 * FeaturedBackgroundTask. The groups reach the callback only after that task reports success. The
 * constructor reports the request status at once. Network errors are turned into callback calls by
 * MessageUtils, and a failed save becomes a generic mapped error.
 */
package com.dalvavel.app.find.service;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.common.callback.ResultCallback;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.error.ErrorMapper;
import com.dalvavel.app.find.model.FeaturedGroup;
import com.dalvavel.app.find.task.FeaturedBackgroundTask;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.MessageUtils;

/**
 * Fetches the Find tab's browse categories. FeaturedBackgroundTask replaces browse_category and
 * browse_sub_category with them and caches the background image before the callback hears.
 */
public final class BrowseCategoriesTask extends BaseRequest {
    /**
     * The result paths check this for null, but the constructor calls it unchecked, so a null
     * callback throws there.
     */
    RequestCallback callback = null;

    public BrowseCategoriesTask(int requestType, RequestCallback callback) {
        this.requestType = requestType;
        this.callback = callback;
        // Called in the constructor, before execute, so the status is reported before the request
        // is sent.
        callback.onStatusChanged(requestType);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        MessageUtils.handleResponse(error, callback, requestType);
    }

    @Override
    public void onResponse(Object responseObj) {
        super.onResponse(responseObj);
        // The cast holds because execute asks HttpRequest to parse the reply into FeaturedGroup[].
        final FeaturedGroup[] groups = (FeaturedGroup[]) responseObj;
        new FeaturedBackgroundTask(groups, new ResultCallback() {
            @Override
            public void onSuccess() {
                // Only a successful save stamps the time the settings sync sends back.
                UserPreferences.setLongValue("last_sync_browse_cat", System.currentTimeMillis());
                if (callback != null) {
                    callback.onItemsLoaded(groups, requestType);
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    // A fresh Exception with no message is mapped, so the callback gets a generic
                    // error, not the cause of the save failure.
                    callback.onFailure(ErrorMapper.mapException(new Exception()), requestType);
                }
            }
        }).execute();
    }

    /**
     * Takes no parameters; any values passed in are ignored.
     */
    @Override
    public void execute(Object... params) {
        // method 0: GET
        new HttpRequest(RpmApplication.appContext).sendRequest(0,
                "https://api.service.example/v1/browseCategories", null, FeaturedGroup[].class,
                RequestFactory.getDefaultHeaders(), this, this);
    }
}
