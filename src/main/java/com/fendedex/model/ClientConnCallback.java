package com.fendedex.model;

/**
 * What a two-player connection tells the game: whether it is connected, and the peer's bytes.
 */
public interface ClientConnCallback {
    void connectCallback(boolean connected);

    void readCallback(byte[] data);
}
