// Stand-in for Google Play services (common.api Result): the answer of a Play services call.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
