// Stand-in for Google Play services (sign-in and game services can't be had here; see README).
package com.google.android.gms.common.api;

/** A result the stand-in already has; the callback hears it at once. */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
