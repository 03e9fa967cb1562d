// Stand-in for Google Play services (sign-in and game services can't be had here; see README).
package com.google.android.gms.common.api;

public class Status implements Result {
    public static final Status SUCCESS = new Status(CommonStatusCodes.SUCCESS);
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
