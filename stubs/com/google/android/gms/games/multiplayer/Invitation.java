// Stand-in for Google Play services (sign-in and game services can't be had here; see README).
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

/** An invitation of one player to a room. */
public class Invitation implements Parcelable {
    /**
     * In Google Play games services Invitation is an interface; here it is a plain class built
     * from three strings.
     */
    private final String invitationId;
    private final String roomId;
    private final String playerId;

    public Invitation(String invitationId, String roomId, String playerId) {
        this.invitationId = invitationId;
        this.roomId = roomId;
        this.playerId = playerId;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getPlayerId() {
        return playerId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(invitationId);
        dest.writeString(roomId);
        dest.writeString(playerId);
    }

    public static final Creator<Invitation> CREATOR = new Creator<Invitation>() {
        public Invitation createFromParcel(Parcel in) {
            return new Invitation(in.readString(), in.readString(), in.readString());
        }

        public Invitation[] newArray(int size) {
            return new Invitation[size];
        }
    };
}
