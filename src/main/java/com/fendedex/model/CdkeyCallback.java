/*
 * Hands the game one outcome: an ok flag, data and a message.
 */
package com.fendedex.model;

public interface CdkeyCallback {
    void cdkeyCallback(boolean ok, String data, String message);
}
