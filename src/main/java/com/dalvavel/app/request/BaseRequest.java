package com.dalvavel.app.request;

import android.content.Intent;
import android.support.v4.c.g;

import com.android.volley.n;
import com.android.volley.s;
import com.dalvavel.app.application.RpmApplication;

/**
 * Base for API requests. The success handler is empty, and subclasses override what they need.
 */
public abstract class BaseRequest implements n.a, n.b {
    public int requestType;

    @Override
    public void a(Object obj) {
    }

    public abstract void execute2(Object... objArr);

    @Override
    public void a(s error) {
        // A 401 status sends a local logout broadcast with an empty message. Any other status, or
        // an error whose a field is null, is ignored here.
        if (error.a != null) {
            // Unauthorized: broadcast a logout so the app can end the session
            if (error.a.a == 401) {
                Intent intent = new Intent("com.pitzop.com.logout.broadcast");
                intent.putExtra("message", "");
                g.a(RpmApplication.appContext).a(intent);
            }
        }
    }

    public void onStart() {
    }
}
