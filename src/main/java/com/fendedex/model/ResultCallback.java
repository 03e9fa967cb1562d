/*
 * Generic callback with a success flag and a result value of type T.
 */
package com.fendedex.model;

public interface ResultCallback<T> {
    void callback(boolean success, T message);
}
