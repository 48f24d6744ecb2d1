// Stand-in for Google Sign-In (internal SignInHubActivity): the library's sign-in screen. It signs
// in the Google account that the device holds (AccountManager, the first account of type
// com.google) and answers with its address; with no such account it answers the library's
// SIGN_IN_FAILED (12500).
package com.google.android.gms.auth.api.signin.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class SignInHubActivity extends Activity {
    public static final String EXTRA_ACCOUNT_NAME = "signInAccountName";
    public static final String EXTRA_STATUS_CODE = "signInStatusCode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        Intent data = new Intent();
        if (accounts.length > 0) {
            data.putExtra(EXTRA_ACCOUNT_NAME, accounts[0].name);
        } else {
            data.putExtra(EXTRA_STATUS_CODE, 12500);
        }
        setResult(accounts.length > 0 ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
