package com.fendedex.model;

/**
 * Purchase data that is not signed by the game's Google Play key, or is no order.
 */
class GoogleOrderException extends Exception {
    GoogleOrderException(String message, Throwable cause) {
        super(message, cause);
    }
}
