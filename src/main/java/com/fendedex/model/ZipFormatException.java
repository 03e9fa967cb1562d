package com.fendedex.model;

/**
 * A cloud save that is no zip the SDK wrote.
 */
class ZipFormatException extends Exception {
    ZipFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
