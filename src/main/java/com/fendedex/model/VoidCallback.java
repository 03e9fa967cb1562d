/*
 * A listener that takes no argument and returns nothing.
 */
package com.fendedex.model;

public interface VoidCallback {
    void callback();
}
