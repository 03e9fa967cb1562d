/*
 * Holds an error code and message, both fixed at construction with no checks.
 */
package com.fendedex.model;

/**
 * An error's code and message.
 */
class ErrorInfo {
    private final int code;
    private final String message;

    ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
