/*
 * Runs a two-player Google Play Games real-time match and hands the joined room to the game as a
 * RoomSession. connect() checks the client, registers this object for activity results and shows a
 * dialog offering quick match, opponent selection, the invitation inbox or closing. A choice opens
 * a progress dialog and either creates a room directly or opens a Play Games screen whose result
 * comes back through onActivityResult to handleActivityResult, which creates or joins a room. The
 * room callbacks then open the waiting room (request 10002), and its OK result builds the session
 * and reports success through callback.connectCallback(true). The other results and the failed
 * room callbacks report false, and incoming messages go to callback.readCallback.
 */
package com.fendedex.model;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fendedex.sdk.r.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 多人对战
 */
class RealTimeMatchManager extends ActivityLifecycleCallback implements ConnectionHandler, RealTimeMessageReceivedListener, RoomStatusUpdateListener, RoomUpdateListener {
	
	private final static Logger log = LoggerFactory.getLogger(RealTimeMatchManager.class);
	
	/**
	 * Key under which this object is registered with AppUtils to receive onActivityResult calls.
	 */
	private int activityKey = 400;
	//回调
	private ClientConnCallback callback;
	//上下文
	private Activity activity;
	//当前room
	private Room room;
	
	//api
	private GoogleApiClient apiClient;
	/**
	 * Stays null until the waiting room returns RESULT_OK, so getConnection returns null before
	 * that point.
	 */
	private RoomSession roomSession;
	/**
	 * Null for quick match, false for the inbox and true for selected opponents; it is passed to
	 * RoomSession as its host override.
	 */
	private Boolean pendingMode = false;
	/**
	 * Created only in handleMenuAction; the room callbacks and handleActivityResult cancel it
	 * without a null check, so a menu action must come first.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Set true when the waiting room returns OK and false in onLeftRoom.
	 */
	private boolean inRoom=false;

	@Override
	public void connect(Activity activity, ClientConnCallback callback, Object... args) {
		this.activity = activity;
		this.callback = callback;
		// The first extra argument must be the GoogleApiClient; the cast fails on any other type
		// and an empty args array throws.
		this.apiClient = (GoogleApiClient) args[0];

		// Returns before registering or showing the dialog, so nothing else in this class runs.
		if (!apiClient.isConnected()) {
			//未登录
			log.warn("client is not connect!");
			callback.connectCallback(false);
			return;
		}
		
		// Registration is skipped when the key is already registered, so repeated connect calls do
		// not register again.
		if(!AppUtils.isAcrRegistered(activityKey)){
			AppUtils.registerAcr(activityKey, this);
		}
		MatchDialog dialog = new MatchDialog(activity);
		dialog.show();
	}

	@Override
	public RoomSessionApi getConnection() {
		return roomSession;
	}

	//----------------------callback---------------------------
	@Override
	public void onConnectedToRoom(Room room) {
		log.info("onConnectedToRoom({})", room);
		this.room = room;
	}

	@Override
	public void onDisconnectedFromRoom(Room room) {
		// Leaves using the room stored by earlier callbacks rather than the room passed in.
		Games.RealTimeMultiplayer.leave(apiClient, this, this.room.getRoomId());
		activity.getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onJoinedRoom(int statusCode, Room room) {
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			progressDialog.cancel();
			callback.connectCallback(false);
			activity.getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
			return;
		}
		this.room = room;
		
		// Integer.MAX_VALUE as the minimum to start makes the waiting room wait for every
		// participant; its result returns as request 10002.
		Intent intent = Games.RealTimeMultiplayer.getWaitingRoomIntent(apiClient, room, Integer.MAX_VALUE);
		activity.startActivityForResult(intent, 10002);
	}

	@Override
	public void onLeftRoom(int statusCode, String roomId) {

		// Reports failure on every left room, including one left after a successful match.
		inRoom = false;
		if (roomSession != null) {
			roomSession.setConnected(false);
		}
		callback.connectCallback(false);
	}

	@Override
	public void onP2PConnected(String participantId) {
		log.info("onP2PConnected({})", participantId);
	}

	@Override
	public void onP2PDisconnected(String participantId) {
		log.info("onP2PDisconnected({})", participantId);
	}

	private boolean isRoomUsable(Room room) {
		return false;
	}

	@Override
	public void onPeerDeclined(Room room, List<String> participantIds) {
		if (!inRoom && isRoomUsable(room)) {
			Games.RealTimeMultiplayer.leave(apiClient, this, this.room.getRoomId());
			activity.getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	public void onPeerInvitedToRoom(Room room, List<String> participantIds) {
		log.info("onPeerInvitedToRoom({},{})", room, participantIds);
	}

	@Override
	public void onPeerJoined(Room room, List<String> participantIds) {
		log.info("onPeerJoined({},{})", room, participantIds);
	}

	@Override
	public void onPeerLeft(Room room, List<String> participantIds) {
		log.info("onPeerLeft({},{})", room, participantIds);
	}

	@Override
	public void onPeersConnected(Room room, List<String> participantIds) {
		log.info("onPeersConnected({},{})", room, participantIds);
	}

	@Override
	public void onPeersDisconnected(Room room, List<String> participantIds) {
		log.info("onPeersDisconnected({},{})", room, participantIds);
	}

	@Override
	public void onRealTimeMessageReceived(RealTimeMessage message) {
		callback.readCallback(message.getMessageData());
	}

	@Override
	public void onRoomAutoMatching(Room room) {
		log.info("onRoomAutoMatching({})", room);
	}

	@Override
	public void onRoomConnected(int statusCode, Room room) {
		// Unlike onRoomCreated, this does not return on failure and still stores the room.
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			callback.connectCallback(false);
			activity.getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
		}
		this.room = room;
	}

	@Override
	public void onRoomConnecting(Room room) {
		log.info("onRoomConnecting({})", room);
	}

	@Override
	public void onRoomCreated(int statusCode, Room room) {
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			progressDialog.cancel();
			callback.connectCallback(false);
			activity.getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
			return;
		}
		this.room = room;
		Intent intent = Games.RealTimeMultiplayer.getWaitingRoomIntent(apiClient, room, Integer.MAX_VALUE);
		activity.startActivityForResult(intent, 10002);
	}

	//----------------------callback--------------------------
	
	@Override
	public void onActivityResult(Activity activity, int requestcode, int resultcode, Intent intent) {
		handleActivityResult(activity, requestcode, resultcode, intent);
	}

	private void startQuickMatch(Activity activity) {
		// Null leaves host selection to RoomSession's participant-ID ordering.
		pendingMode = null;
		// Exactly one auto-matched opponent (minimum 1, maximum 1) with an exclusive bitmask of 0.
		Bundle am = RoomConfig.createAutoMatchCriteria(1, 1, 0);
		RoomConfig.Builder rc = createRoomConfigBuilder();
		rc.setAutoMatchCriteria(am);
		RoomConfig roomConfig = rc.build();
		// The result of the create call arrives in onRoomCreated.
		Games.RealTimeMultiplayer.create(apiClient, roomConfig);
		activity.getWindow().addFlags(FLAG_KEEP_SCREEN_ON);
	}
	
	private RoomConfig.Builder createRoomConfigBuilder() {
		// This object receives room updates, room status changes and incoming messages.
		return RoomConfig.builder(this).setMessageReceivedListener(this).setRoomStatusUpdateListener(this);
	}

	private void handleActivityResult(Activity activity, int requestCode, int responseCode, Intent intent) {
		// Request 10001 is the invitation inbox started by startInvitationInbox.
		if (requestCode == 10001) {
			//邀请 
			if (responseCode != RESULT_OK) {
				progressDialog.cancel();
				callback.connectCallback(false);
				return;
			}

			// The chosen invitation is read from the result extras, and the join result arrives in
			// onJoinedRoom.
			Invitation inv = intent.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);
			RoomConfig roomConfig = createRoomConfigBuilder().setInvitationIdToAccept(inv.getInvitationId()).build();
			Games.RealTimeMultiplayer.join(apiClient, roomConfig);
			activity.getWindow().addFlags(FLAG_KEEP_SCREEN_ON);
		} else if (requestCode == 10000) {
			if (responseCode != RESULT_OK) {
				//无法获取
				progressDialog.cancel();
				callback.connectCallback(false);
				return;
			}
			// get the invitee list
			final ArrayList<String> invitees = intent.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);

			// get auto match criteria
			Bundle autoMatchCriteria = null;
			int minAutoMatchPlayers = intent.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
			int maxAutoMatchPlayers = intent.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
			// Auto-match is added only for a positive minimum; for example min 1 and max 1 give
			// criteria for one random opponent, while the default 0 leaves invitees only.
			if (minAutoMatchPlayers > 0) {
				autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0);
			}
			RoomConfig.Builder rtmConfigBuilder = createRoomConfigBuilder();
			rtmConfigBuilder.addPlayersToInvite(invitees);

			if (autoMatchCriteria != null) {
				rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
			}

			RoomConfig roomConfig = rtmConfigBuilder.build();
			Games.RealTimeMultiplayer.create(apiClient, roomConfig);
			activity.getWindow().addFlags(FLAG_KEEP_SCREEN_ON);
		} else if (requestCode == 10002) {
			// The progress dialog closes whatever the result.
			progressDialog.cancel();
			if (responseCode == RESULT_OK) {
				inRoom = true;
				// Built from the room stored by onRoomCreated or onJoinedRoom, with pendingMode as
				// the host override.
				roomSession = new RoomSession(room, apiClient, this, pendingMode);
				roomSession.setConnected(true);
				callback.connectCallback(true);
			} else if (responseCode == RESULT_CANCELED) {
				callback.connectCallback(false);
				log.info("leave {}", room);
				// A cancelled waiting room also leaves the room so it is not kept open.
				Games.RealTimeMultiplayer.leave(apiClient, this, room.getRoomId());
				activity.getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
			} else if (responseCode == 10005) {
				callback.connectCallback(false);
				Games.RealTimeMultiplayer.leave(apiClient, this, room.getRoomId());
				activity.getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
			} else {
				callback.connectCallback(false);
				activity.getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
			}
		} 
	}

	private void startInvitationInbox(Activity activity) {
		pendingMode = false;
		log.info("startInvitationInbox(){}", apiClient.isConnected());
		Intent intent = Games.Invitations.getInvitationInboxIntent(apiClient);
		activity.startActivityForResult(intent, 10001);
	}

	private void startSelectOpponents(Activity activity) {
		pendingMode = true;
		// The picker requires exactly one opponent (minimum 1, maximum 1).
		Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(apiClient, 1, 1);
		activity.startActivityForResult(intent, 10000);
	}
	
	/**
	 * 显示加载框并执行所选操作
	 */
	private void handleMenuAction(int id, Activity activity) {
		// Not cancelable, so it stays up until handleActivityResult or a failed room closes it.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.loading_status));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		
		// Only these three view IDs start a match; right_text is handled in onClick and never
		// reaches here.
		if (id == R.id.fendedex_sqg) {
			startQuickMatch(activity);
		} else if (id == R.id.fendedex_iselect) {
			startSelectOpponents(activity);
		} else if (id == R.id.fendedex_inbox) {
			startInvitationInbox(activity);
		}
	}
	
	//弹出框
	private class MatchDialog extends Dialog implements android.view.View.OnClickListener {

		/**
		 * Not cancelable, so it closes only through onClick; the three menu buttons and right_text
		 * all route to onClick.
		 */
		public MatchDialog(Context context) {
			super(context, R.style.dialogTheme);
			setCanceledOnTouchOutside(false);
			setCancelable(false);
			setContentView(R.layout.fendedex_google_rt);

			int[] viewIds = { R.id.fendedex_sqg, R.id.fendedex_iselect, R.id.fendedex_inbox, R.id.right_text };
			for (int viewId:viewIds) {
				ViewFinder.findView(this, viewId).setOnClickListener(this);
			}
		}

		@Override
		public void cancel() {
			// Exceptions are logged and dropped, for example when the owning window is already
			// gone.
			try {
				super.cancel();
			} catch (Exception e) {
				log.warn("Exception", e);
			}
		}

		@Override
		public void dismiss() {
			try {
				super.dismiss();
			} catch (Exception e) {
				log.warn("Exception", e);
			}
		}

		@Override
		public void onClick(final View view) {
			// The right_text view closes the dialog and reports failure without starting anything.
			if (view.getId() == R.id.right_text) {
				callback.connectCallback(false);
			} else {
				if (!apiClient.isConnected()) {
					// If the client is disconnected, it reconnects first and runs the chosen
					// action only if the client is connected afterwards.
					AppUtils.getGoogleCalls().connect(activity, new ArgCallback<Boolean>() {
						@Override
						public void callback(Boolean result) {
							if (apiClient.isConnected()) {
								handleMenuAction(view.getId(), activity);
							} else {
								callback.connectCallback(false);
							}
						}
					});
				} else {
					handleMenuAction(view.getId(), activity);
				}
			}
			// The dialog closes right after the click, before an asynchronous reconnect finishes.
			cancel();
		}

		@Override
		public void show() {
			try {
				super.show();
			} catch (Exception e) {
				log.warn("Exception", e);
			}
		}

	}
}
