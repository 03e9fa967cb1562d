package com.fendedex.model;

/**
 * Hands one result to the game.
 */
public interface ArgCallback<T> {
    void callback(T t);
}
