package com.fendedex.model;

/**
 * Google Play billing can't be used.
 */
class GooglePayException extends Exception {
    private final ErrorInfo error;

    GooglePayException(ErrorInfo error) {
        super(error.getMessage());
        this.error = error;
    }

    public ErrorInfo getError() {
        return error;
    }
}
