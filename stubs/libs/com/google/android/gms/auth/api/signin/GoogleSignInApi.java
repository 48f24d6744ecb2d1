// Stand-in for Google Sign-In (GoogleSignInApi): the stand-in keeps no sign-in state of its own
// (the account is the one the device holds), so sign-out answers SUCCESS on the main looper.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(0, null));
    }
}
