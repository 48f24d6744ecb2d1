// Stand-in for Google+ (Plus): the API a GoogleApiClient adds to load people.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

public final class Plus {
    public static final Api<Void> API = new Api<>();
}
