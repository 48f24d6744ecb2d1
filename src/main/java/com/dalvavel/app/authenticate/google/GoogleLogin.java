package com.dalvavel.app.authenticate.google;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.a_2;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.c.t;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.c;
import com.google.android.gms.common.api.f;
import com.google.android.gms.common.api.g;
import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;

/**
 * Builds the Google client and reports the loaded person or an error to the callback.
 */
public final class GoogleLogin implements c.b, c.c_2, g<f> {

    private final String serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
    private GoogleLoginCallback callback = null;
    public c client = null;
    public Context context = null;

    /**
     * In mode 0, a(Bundle) makes the follow-up call; any other mode skips it.
     */
    public final int mode;
    /**
     * This class never assigns these, so they stay null unless set from outside.
     */
    public String accountId = null;
    public String accountName = null;

    public GoogleLogin(final GoogleLoginCallback callback, Context context) {
        this(callback, context, 0);
    }

    public GoogleLogin(final GoogleLoginCallback callback, Context context, int mode) {

        this.callback = callback;
        this.context = context;
        this.mode = mode;

        if (client == null) {

            GoogleSignInOptions.a builder = new GoogleSignInOptions.a(GoogleSignInOptions.d_3);
            builder.a.add(GoogleSignInOptions.b);
            builder.b = true;

            com.google.android.gms.common.internal.c.a(serverClientId);

            com.google.android.gms.common.internal.c.b(builder.c_3 == null || builder.c_3.equals(serverClientId),
                    "two different server client ids provided");
            builder.c_3 = serverClientId;

            GoogleSignInOptions gso = builder.b().c();

            // Throws ClassCastException unless context is an android.support.v7.a.f.
            android.support.v7.a.f activity = (android.support.v7.a.f) context;

            c.a clientBuilder = new c.a(context);

            t activityHelper = new t(activity);

            int clientId = 0;

            com.google.android.gms.common.internal.c.b(true, "clientId must be non-negative");

            clientBuilder.b = clientId;
            clientBuilder.c_3 = this;
            clientBuilder.a = activityHelper;

            client = clientBuilder.a((c.b)this)
                    .a(a_2.f, gso)
                    .a(com.google.android.gms.plus.c.c_3)
                    .b();

            client.e();
        }
    }

    @Override
    public final void a(int arg0) {
        // Repeats the client.e() call that the constructor ends with.
        client.e();
    }

    @Override
    public final void a(Bundle arg0) {
        if (mode == 0) {
            a_2.k.b(client).a(this);
        }
    }

    @Override
    public final void a(com.google.android.gms.common.a connectionResult) {
        // Only logs, so the callback gets no onError on this path.
        Log.e("Google API Client", "Connection Failed");
    }

    @Override
    public final void a(f result) {

        if (result instanceof com.google.android.gms.plus.b.a) {

            com.google.android.gms.plus.b.a googlePlusPeopleResult = (com.google.android.gms.plus.b.a) result;

            if (googlePlusPeopleResult.a().i == 0) {

                com.google.android.gms.plus.a.a.b personLists = googlePlusPeopleResult.c();

                try {

                    com.google.android.gms.plus.a.a.a person = null;

                    // An empty list leaves person null, which is still passed to the callback.
                    if (personLists.a() > 0) {
                        person = personLists.b(0);
                    }

                    if (callback != null) {
                        callback.onPersonLoaded(person, accountId, accountName);
                    }

                } finally {
                    // This sits in finally so it runs even if the callback throws.
                    personLists.b();
                }

            } else {
                // -1 falls to the default case and gives the unable-login message.
                notifyError(-1);
            }

        } else if (result instanceof com.google.android.gms.common.api.Status) {

            if (((com.google.android.gms.common.api.Status) result).i == 0)  {

                if (callback != null) {
                    RpmApplication.appContext.getString(R.string.successfull_signout);
                }

            } else {
                if (callback != null) {
                    RpmApplication.appContext.getString(R.string.un_successfull_signout);

                }
            }
        }
    }

    public final void notifyError(int errorCode) {

        String message = "";

        // 12501 leaves the message empty, but onError still fires; 7 gives the network error; any
        // other code gives the unable-login text.
        switch (errorCode) {

            case 12501:
                break;
            case 7:
                message = RpmApplication.appContext.getString(R.string.error_netwrok_error);
                break;
            default:
                message = RpmApplication.appContext.getString(R.string.unable_login);
                break;
        }

        if (callback != null) {
            callback.onError(message);
        }
    }
}
