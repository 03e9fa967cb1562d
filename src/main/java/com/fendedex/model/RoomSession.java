/*
 * Wraps a joined room for the game: it sends byte messages to the other participants, decides
 * whether this player is host and keeps a connected flag set by RealTimeMatchManager. It is
 * created once the waiting room returns OK.
 */
package com.fendedex.model;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;

import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 房间会话类
 */
class RoomSession implements RoomSessionApi {
	private final static Logger log = LoggerFactory.getLogger(RoomSession.class);
	private Room room;
	private GoogleApiClient apiClient;
	private Boolean hostOverride;
	private RealTimeMatchManager owner;
	private String myParticipantId;
	private boolean connected = false;
	
	public RoomSession(Room room, GoogleApiClient apiclient, RealTimeMatchManager owner,Boolean isCreator) {
		this.room = room;
		this.apiClient = apiclient;
		// The local participant ID is resolved once here and is used to skip oneself when sending
		// and to compare for host.
		this.myParticipantId = room.getParticipantId(Games.Players.getCurrentPlayerId(apiclient));
		this.owner = owner;
		this.hostOverride = isCreator;
	}

	public void setConnected(boolean connected) {
		if (!connected) {
			// Clearing the override makes isHost fall back to participant-ID ordering.
			this.hostOverride = null;
		}
		this.connected = connected;
	}

	@Override
	public void sendMessage(final byte[] message) {
		// Each call starts a new thread that sends a reliable message to every participant except
		// this one, with no completion callback.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				for (Participant p : room.getParticipants()) {
					if (!p.getParticipantId().equals(myParticipantId)) {
						Games.RealTimeMultiplayer.sendReliableMessage(apiClient, null, message, room.getRoomId(), p.getParticipantId());
					}
				}
			}
		});
		thread.start();
	}

	@Override
	public boolean isHost() {
		if (hostOverride != null) {
			log.warn("isHost is {}", hostOverride);
			return hostOverride;
		}
		// The TreeSet sorts the IDs, so for IDs "p_2" and "p_1" the host is "p_1".
		Set<String> idSet = new TreeSet<>(room.getParticipantIds());
		log.warn("idSet is {}", idSet);
		if (idSet.size() == 0) {
			return false;
		}
		log.warn("host id:{} {}", idSet.iterator().next(), myParticipantId);
		return idSet.iterator().next().equals(myParticipantId);
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public void leaveRoom() {
		// The owner receives onLeftRoom, which marks this session disconnected.
		Games.RealTimeMultiplayer.leave(apiClient, owner, room.getRoomId());
	}
}
