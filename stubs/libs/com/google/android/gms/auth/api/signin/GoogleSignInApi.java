// Stand-in for Google Sign-In (GoogleSignInApi): the stand-in keeps no sign-in state of its own
// (the account is the one the device holds), so sign-out answers SUCCESS on the main looper.
// Sign-in is the library's sign-in screen (SignInHubActivity), which answers with the device's
// Google account or the library's failure; no answer is the library's SIGN_IN_CANCELLED (12501).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInHubActivity.class);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(SignInHubActivity.EXTRA_ACCOUNT_NAME);
        int statusCode = name != null ? 0 : data == null ? 12501 : data.getIntExtra(SignInHubActivity.EXTRA_STATUS_CODE, 12501);
        return new GoogleSignInResult(name == null ? null : new GoogleSignInAccount(name), new Status(statusCode, null));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(0, null));
    }
}
