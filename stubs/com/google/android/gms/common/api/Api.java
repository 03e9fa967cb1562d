// Stand-in for Google Play services (sign-in and game services can't be had here; see README).
package com.google.android.gms.common.api;

public final class Api<O> {
    public Api(String name) {
    }
}
