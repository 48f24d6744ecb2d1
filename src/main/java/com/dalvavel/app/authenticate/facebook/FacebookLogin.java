package com.dalvavel.app.authenticate.facebook;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.a_2;
import com.facebook.b.r;
import com.facebook.c.m;
import com.facebook.c.m$1;
import com.facebook.c.o;
import com.facebook.e;
import com.facebook.f;
import com.facebook.g;
import com.facebook.i;
import com.facebook.l;
import com.facebook.v;
import com.facebook.y;
import com.pitzop.app.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Handles the login result by requesting the user's fields, then building a profile picture URI.
 */
public final class FacebookLogin implements g {

    /**
     * A login is accepted only when every entry here appears in the result.
     */
    public List permissions = Arrays.asList("public_profile", "email");

    public e callbackManager = null;
    CurrentProfileTracker profileTracker = null;
    FacebookLoginCallback callback = null;
    public Context context = null;
    int pictureSize = 0;

    /**
     * This constructor sets only context; callbackManager, callback and profileTracker stay null
     * and pictureSize stays 0.
     */
    public FacebookLogin(Context context) {
        this.context = context;
    }

    public FacebookLogin(Context context, FacebookLoginCallback callback) {

        callbackManager = new com.facebook.b.e();

        m loginManager = m.a();

        final e callbackManager1 = callbackManager;
        if (callbackManager1 instanceof com.facebook.b.e) {
            com.facebook.b.e callbackManagerImpl = (com.facebook.b.e) callbackManager1;
            final int requestCode = com.facebook.b.e.b.Login.a();

            m$1 loginCallback = new m$1(loginManager, this);
            r.a(loginCallback, "callback");
            callbackManagerImpl.a.put(requestCode, loginCallback);

        } else {
            throw new i("Unexpected CallbackManager, " +
                    "please use the provided Factory.");
        }

        this.callback = callback;
        this.context = context;

        this.profileTracker = new CurrentProfileTracker();
        this.profileTracker.a();

        // getDimension returns pixels as a float, and the cast truncates, so 96.7 becomes 96.
        pictureSize = (int) context.getResources().getDimension(R.dimen.social_profile_pic_dimens);
    }

    public final void logOut() {
        // l.a(...) runs only when l.a() returns false, and always before m.a() and m.b().
        if (!l.a()) {
            l.a(context.getApplicationContext());
        }

        m.a();
        m.b();
    }

    @Override
    public final void a(Object result) {

        o loginResult = (o) result;

        // A null result returns without telling the callback.
        if (loginResult != null) {

            // If any entry of permissions is missing, the no-email error is reported.
            if (loginResult.a.b.containsAll(permissions)) {

                String accountId = loginResult.a.d;

                // The response goes to PictureRequestCallback, which passes accountId on as
                // onSuccess's userId.
                com.facebook.o request = com.facebook.o.a(a_2.a(),
                        new PictureRequestCallback(accountId)
                );

                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,link,first_name,last_name,age_range,gender,verified,locale,email");

                request.d = parameters;
                request.b();

            } else {

                if (callback != null) {
                    callback.onError(context.getString(R.string.error_social_login_no_email));
                }
            }
        }
    }

    @Override
    public final void a(i error) {
        // With no callback, nothing happens, not even logOut.
        if (callback != null) {
            // Only an f error logs out first; every error reports the same message.
            if (error != null && error instanceof f) {
                logOut();
            }

            callback.onError(context.getString(R.string.unable_login));
        }
    }

    static final class CurrentProfileTracker extends y {

        v profile = null;

        /**
         * A null update is ignored, so the last non-null profile is kept.
         */
        @Override
        protected final void a(v currentProfile) {
            if (currentProfile != null) {
                profile = currentProfile;
            }
        }
    }

    private final class PictureRequestCallback implements com.facebook.o.c {

        String userId = null;

        PictureRequestCallback(String userId) {
            this.userId = userId;
        }

        @Override
        public final void a(com.facebook.r response) {

            JSONObject jsonObject = response.a;

            // With no tracked profile the login fails, even though the request succeeded.
            if (callback != null) {
                if (profileTracker != null && profileTracker.profile != null) {
                    v profile = profileTracker.profile;

                    // Graph API picture URI for the tracked profile, sized to the social picture dimension
                    String profileId = profile.a;
                    r.a(profileId, "userId");
                    // A negative pictureSize clamps to 0, and a size of 0 throws inside this
                    // callback.
                    int width = Math.max(pictureSize, 0);
                    int height = Math.max(pictureSize, 0);
                    if (width == 0 && height == 0) {
                        throw new IllegalArgumentException("Either width or height must be greater than 0");
                    }
                    Uri.Builder builder = new Uri.Builder().scheme("https").authority("graph.facebook.com")
                            .path(String.format(Locale.US, "%s/picture", profileId));
                    if (height != 0) {
                        builder.appendQueryParameter("height", String.valueOf(height));
                    }
                    if (width != 0) {
                        builder.appendQueryParameter("width", String.valueOf(width));
                    }
                    builder.appendQueryParameter("migration_overrides", "{october_2012:true}");

                    callback.onSuccess(jsonObject, builder.build(), userId);
                } else {
                    callback.onError(context.getString(R.string.unable_login));
                }
            }
        }
    }
}
