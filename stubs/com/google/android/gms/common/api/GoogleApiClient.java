// Stand-in for Google Play services (sign-in and game services can't be had here; see README).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A client of the stand-in: connect() succeeds and tells the connection callbacks on the main
 * thread. Each client built plays as its own player: player, player2, ...
 */
public class GoogleApiClient {
    private final List<ConnectionCallbacks> callbacks;
    private boolean connected;
    private boolean connecting;
    private final String playerId;

    private GoogleApiClient(List<ConnectionCallbacks> callbacks, String playerId) {
        this.callbacks = callbacks;
        this.playerId = playerId;
    }

    /** The player this client plays as. */
    public String getPlayerId() {
        return playerId;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /** Connects once: a call while connecting or connected does nothing. */
    public synchronized void connect() {
        if (connecting || connected) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connecting = false;
                connected = true;
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        return new PendingResult<Status>(Status.SUCCESS);
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private static int clients;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            synchronized (Builder.class) {
                return new GoogleApiClient(callbacks, "player" + (clients++ == 0 ? "" : String.valueOf(clients)));
            }
        }
    }
}
