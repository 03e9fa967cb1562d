// Stand-in for Google Play services (sign-in and game services can't be had here; see README).
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** A room of the stand-in: its participants, and the config each joined with. */
public final class Room {
    private final String roomId;
    public final Map<String, Participant> participants = new LinkedHashMap<String, Participant>();
    public final Map<String, RoomConfig> configs = new LinkedHashMap<String, RoomConfig>();

    public Room(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getParticipantId(String playerId) {
        return "p_" + playerId;
    }

    public ArrayList<Participant> getParticipants() {
        return new ArrayList<Participant>(participants.values());
    }

    public ArrayList<String> getParticipantIds() {
        return new ArrayList<String>(participants.keySet());
    }
}
