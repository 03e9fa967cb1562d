// Stand-in for Google Play services (sign-in and game services can't be had here; see README).
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
}
