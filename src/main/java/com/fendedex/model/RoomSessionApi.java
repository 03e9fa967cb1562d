package com.fendedex.model;

/**
 * One live two-player connection.
 */
interface RoomSessionApi {
    void sendMessage(byte[] message);

    boolean isHost();

    boolean isConnected();

    void leaveRoom();
}
