/*
 * Wraps one connected Bluetooth socket as a room session. start spawns a reader thread that opens
 * the streams, reports success or failure to the owner, then passes each received chunk on until
 * the stream ends. sendMessage writes on the caller's thread, and leaveRoom marks the session
 * closed before closing the socket. start must run first, since the output stream is set only by
 * the reader thread.
 */
package com.fendedex.model;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One RFCOMM connection: a thread reads the socket and hands each chunk to the owner; the side
 * that accepted the connection (isClient true, as BlueConnectOp names it) is the host.
 */
class BluetoothConnection implements RoomSessionApi {
    private static final Logger logger = LoggerFactory.getLogger(BluetoothConnection.class);
    private final BluetoothSocket socket;
    private final BlueConnectOp owner;
    private final boolean host;
    /**
     * Volatile because the reader thread sets it and other threads read it through isConnected.
     */
    private volatile boolean connected;
    private OutputStream out;

    BluetoothConnection(BluetoothSocket socket, BlueConnectOp owner, boolean isClient) {
        this.socket = socket;
        this.owner = owner;
        this.host = isClient;
    }

    void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in;
                try {
                    in = socket.getInputStream();
                    out = socket.getOutputStream();
                } catch (IOException e) {
                    logger.warn("Exception", e);
                    owner.notifyResult(false, true);
                    return;
                }
                connected = true;
                owner.notifyResult(true, true);
                byte[] buffer = new byte[4096];
                try {
                    for (int len; (len = in.read(buffer)) != -1; ) {
                        // Copies just the bytes read, since buffer is reused by the next read.
                        owner.dispatchRead(Arrays.copyOf(buffer, len));
                    }
                } catch (IOException e) {
                    logger.info("bluetooth read end", e);
                }
                // Still connected means the peer or an error ended the stream; after a local
                // leaveRoom, connected is false, so no second disconnect is reported.
                if (connected) {
                    leaveRoom();
                    owner.notifyResult(false, false);
                }
            }
        }, "fendedex-bluetooth").start();
    }

    @Override
    public void sendMessage(byte[] message) {
        try {
            out.write(message);
            out.flush();
        } catch (IOException e) {
            logger.warn("Exception", e);
        }
    }

    @Override
    public boolean isHost() {
        return host;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void leaveRoom() {
        connected = false;
        try {
            socket.close();
        } catch (IOException e) {
            logger.warn("Exception", e);
        }
    }
}
