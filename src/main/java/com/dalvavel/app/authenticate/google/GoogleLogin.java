/*
 * Builds a Google API client for sign-in and Plus, auto-managed by the activity passed as context,
 * and reports to a GoogleLoginCallback. The constructor sets sign-in options that request email,
 * an ID token and the profile, then connects. In mode 0 each connection triggers a sign-out whose
 * result is passed to onResult. A People.LoadPeopleResult arriving in onResult yields the first
 * person together with the stored account id and name. notifyError turns a numeric code into a
 * localized message for callback.onError.
 */
package com.dalvavel.app.authenticate.google;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;

public final class GoogleLogin implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Result> {

    private final String serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
    private GoogleLoginCallback callback = null;
    public GoogleApiClient client = null;
    public Context context = null;

    /**
     * In mode 0, onConnected makes the follow-up call; any other mode skips it.
     */
    public final int mode;
    /**
     * Passed to onPersonLoaded as they stand; this class never assigns them.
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

        // client is always null while a constructor runs, so this block executes on every
        // construction.
        if (client == null) {

            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
            builder.requestEmail();
            builder.requestIdToken(serverClientId);

            GoogleSignInOptions gso = builder.requestProfile().build();

            // Throws ClassCastException unless context is an AppCompatActivity.
            android.support.v7.app.AppCompatActivity activity = (android.support.v7.app.AppCompatActivity) context;

            GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(context);

            // Uses client id 0 with this as the failure listener; auto-management ties connect and
            // disconnect to the activity lifecycle, and a second auto-managed client with the same
            // id on one activity is rejected.
            clientBuilder.enableAutoManage(activity, 0, this);

            client = clientBuilder.addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks)this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addApi(Plus.API)
                    .build();

            client.connect();
        }
    }

    @Override
    public final void onConnectionSuspended(int arg0) {
        // Repeats the client.connect() call that the constructor ends with.
        client.connect();
    }

    @Override
    public final void onConnected(Bundle arg0) {
        // Reconnects after a suspension also land here, so in mode 0 every connection, not just
        // the first, issues a sign-out.
        if (mode == 0) {
            Auth.GoogleSignInApi.signOut(client).setResultCallback(this);
        }
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logs, and the callback is not notified of the failed connection.
        Log.e("Google API Client", "Connection Failed");
    }

    @Override
    public final void onResult(Result result) {

        if (result instanceof People.LoadPeopleResult) {

            People.LoadPeopleResult googlePlusPeopleResult = (People.LoadPeopleResult) result;

            // Only code 0 goes on; any other code reports the generic login error through
            // notifyError(-1), since -1 falls to the default case.
            if (googlePlusPeopleResult.getStatus().getStatusCode() == 0) {

                PersonBuffer personLists = googlePlusPeopleResult.getPersonBuffer();

                try {

                    Person person = null;

                    // An empty buffer passes a null person to the callback rather than an error.
                    if (personLists.getCount() > 0) {
                        person = personLists.get(0);
                    }

                    if (callback != null) {
                        callback.onPersonLoaded(person, accountId, accountName);
                    }

                } finally {
                    // Released in finally so the buffer is freed even when the callback throws.
                    personLists.release();
                }

            } else {
                notifyError(-1);
            }

        } else if (result instanceof com.google.android.gms.common.api.Status) {

            if (((com.google.android.gms.common.api.Status) result).getStatusCode() == 0)  {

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

    /**
     * Maps a code to a message and passes it to callback.onError. Code 7 gives the network-error
     * string, 12501 keeps the initial message without a lookup, and any other code, such as -1
     * from onResult, gives the generic login error.
     */
    public final void notifyError(int errorCode) {

        String message = "";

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
