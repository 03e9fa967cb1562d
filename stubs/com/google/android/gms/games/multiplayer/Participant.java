// Stand-in for Google Play services (sign-in and game services can't be had here; see README).
package com.google.android.gms.games.multiplayer;

public class Participant {
    private final String participantId;
    private final String playerId;

    public Participant(String participantId, String playerId) {
        this.participantId = participantId;
        this.playerId = playerId;
    }

    public String getParticipantId() {
        return participantId;
    }

    public String getPlayerId() {
        return playerId;
    }
}
