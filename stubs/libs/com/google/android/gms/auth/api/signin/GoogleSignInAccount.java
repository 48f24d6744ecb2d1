// Stand-in for Google Sign-In (GoogleSignInAccount): the signed-in account, the device's account
// of type com.google; its name is the address, and the device keeps no display name for it.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return null;
    }
}
