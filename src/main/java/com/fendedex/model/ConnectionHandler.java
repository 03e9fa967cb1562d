package com.fendedex.model;

import android.app.Activity;

/**
 * A way to connect two players (Bluetooth, Google real-time match).
 */
interface ConnectionHandler {
    void connect(Activity activity, ClientConnCallback callback, Object... args);

    RoomSessionApi getConnection();
}
