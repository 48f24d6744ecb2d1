package com.dalvavel.app.request;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvavel.app.application.RpmApplication;

/**
 * Base for API requests. The success handler is empty, and subclasses override what they need.
 */
public abstract class BaseRequest implements Response.ErrorListener, Response.Listener<Object> {
    public int requestType;

    @Override
    public void onResponse(Object obj) {
    }

    public abstract void execute(Object... objArr);

    @Override
    public void onErrorResponse(VolleyError error) {
        // A 401 status sends a local logout broadcast with an empty message. Any other status, or
        // an error with no networkResponse, is ignored here.
        if (error.networkResponse != null) {
            // Unauthorized: broadcast a logout so the app can end the session
            if (error.networkResponse.statusCode == 401) {
                Intent intent = new Intent("com.pitzop.com.logout.broadcast");
                intent.putExtra("message", "");
                LocalBroadcastManager.getInstance(RpmApplication.appContext).sendBroadcast(intent);
            }
        }
    }

    public void onStart() {
    }
}
