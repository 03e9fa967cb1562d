// Stand-in for Google Play services (sign-in and game services can't be had here; see README).
package com.google.android.gms.games;

public class GamesStatusCodes {
    public static final int STATUS_OK = 0;
}
