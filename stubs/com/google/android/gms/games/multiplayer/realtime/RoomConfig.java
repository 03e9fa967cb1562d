// Stand-in for Google Play services (sign-in and game services can't be had here; see README).
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

public final class RoomConfig {
    public final RoomUpdateListener roomUpdateListener;
    public final RealTimeMessageReceivedListener messageListener;
    public final RoomStatusUpdateListener statusListener;
    public final Bundle autoMatchCriteria;
    public final ArrayList<String> invitees;
    public final String invitationId;

    private RoomConfig(Builder b) {
        roomUpdateListener = b.roomUpdateListener;
        messageListener = b.messageListener;
        statusListener = b.statusListener;
        autoMatchCriteria = b.autoMatchCriteria;
        invitees = b.invitees;
        invitationId = b.invitationId;
    }

    /**
     * The stub stores the counts and the mask under the keys min, max and mask; Google Play games
     * services keys them by Multiplayer's min and max automatch extras and its exclusive bit mask
     * extra.
     */
    public static Bundle createAutoMatchCriteria(int minPlayers, int maxPlayers, long exclusiveBitMask) {
        Bundle bundle = new Bundle();
        bundle.putInt("min", minPlayers);
        bundle.putInt("max", maxPlayers);
        bundle.putLong("mask", exclusiveBitMask);
        return bundle;
    }

    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(listener);
    }

    public static final class Builder {
        private final RoomUpdateListener roomUpdateListener;
        private RealTimeMessageReceivedListener messageListener;
        private RoomStatusUpdateListener statusListener;
        private Bundle autoMatchCriteria;
        private ArrayList<String> invitees = new ArrayList<String>();
        private String invitationId;

        private Builder(RoomUpdateListener listener) {
            roomUpdateListener = listener;
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            messageListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            statusListener = listener;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            autoMatchCriteria = criteria;
            return this;
        }

        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            invitees.addAll(playerIds);
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            this.invitationId = invitationId;
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }
}
