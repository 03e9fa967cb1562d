// Stand-in for Google Play services (sign-in and game services can't be had here; see README).
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The game services of the stand-in. Achievements and scores are recorded and answer SUCCESS;
 * load answers what was recorded. Google's own screens are plain intents (the caller hands their
 * result back). A real-time room holds the players the caller asked for, and a message reaches
 * the participant it is sent to on the main thread.
 */
public final class Games {
    public static final Api<Object> API = new Api<Object>("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final String EXTRA_PLAYER_IDS = "players";
    public static final String ACTION_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String ACTION_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String ACTION_WAITING_ROOM = "com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM";
    public static final String ACTION_SELECT_OPPONENTS = "com.google.android.gms.games.SELECT_OPPONENTS";
    public static final String ACTION_INVITATIONS = "com.google.android.gms.games.SHOW_INVITATIONS";

    /** achievement id → what was recorded */
    public static final Map<String, Record> achievements = Collections.synchronizedMap(new LinkedHashMap<String, Record>());
    /** "leaderboard score tag" of each submitted score */
    public static final List<String> scores = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
    private static final Map<String, Invitation> invitations = new LinkedHashMap<String, Invitation>();

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * Name and description are just the id, and getTotalSteps is 0 in this stub, where Play Games
     * returns the name, description and total steps defined for the game's achievement.
     */
    public static final class Record implements Achievement, Achievements.UpdateAchievementResult {
        private final String id;
        int state = STATE_HIDDEN;
        int type = TYPE_STANDARD;
        int steps;
        long updated;

        Record(String id) {
            this.id = id;
        }

        public String getAchievementId() { return id; }
        public String getName() { return id; }
        public String getDescription() { return id; }
        public long getLastUpdatedTimestamp() { return updated; }
        public int getState() { return state; }
        public String getRevealedImageUrl() { return null; }
        public String getUnlockedImageUrl() { return null; }
        public long getXpValue() { return 0; }
        public int getType() { return type; }
        public int getCurrentSteps() { return steps; }
        public int getTotalSteps() { return 0; }
        public String getFormattedCurrentSteps() { return String.valueOf(steps); }
        public String getFormattedTotalSteps() { return "0"; }
        public Status getStatus() { return Status.SUCCESS; }
    }

    /**
     * Records sit in one static map shared by every client and kept only in memory, where Play
     * Games keeps them per player on its servers; an increment that reaches the total never
     * unlocks the achievement here, as it does there.
     */
    private static PendingResult<Achievements.UpdateAchievementResult> update(String id, int state, int type, int steps, boolean add) {
        synchronized (achievements) {
            Record record = achievements.get(id);
            if (record == null) {
                achievements.put(id, record = new Record(id));
            }
            record.state = Math.min(record.state, state);
            record.type = Math.max(record.type, type);
            record.steps = add ? record.steps + steps : Math.max(record.steps, steps);
            record.updated = System.currentTimeMillis();
            return new PendingResult<Achievements.UpdateAchievementResult>(record);
        }
    }

    public static final Achievements Achievements = new Achievements() {
        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent(ACTION_ACHIEVEMENTS);
        }

        // Lists only the achievements touched since the process started, while Play Games lists
        // every achievement defined for the game.
        public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
            final List<Achievement> list;
            synchronized (achievements) {
                list = new ArrayList<Achievement>(achievements.values());
            }
            return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
                public AchievementBuffer getAchievements() { return new AchievementBuffer(list); }
                public Status getStatus() { return Status.SUCCESS; }
            });
        }

        public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
            return update(id, Achievement.STATE_UNLOCKED, Achievement.TYPE_STANDARD, 0, true);
        }

        public PendingResult<UpdateAchievementResult> revealImmediate(GoogleApiClient client, String id) {
            return update(id, Achievement.STATE_REVEALED, Achievement.TYPE_STANDARD, 0, true);
        }

        public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps) {
            return update(id, Achievement.STATE_REVEALED, Achievement.TYPE_INCREMENTAL, numSteps, true);
        }

        public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
            return update(id, Achievement.STATE_REVEALED, Achievement.TYPE_INCREMENTAL, numSteps, false);
        }
    };

    public static final Leaderboards Leaderboards = new Leaderboards() {
        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent(ACTION_LEADERBOARD).putExtra("leaderboard", leaderboardId);
        }

        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            submitScoreImmediate(client, leaderboardId, score, null);
        }

        public void submitScore(GoogleApiClient client, String leaderboardId, long score, String scoreTag) {
            submitScoreImmediate(client, leaderboardId, score, scoreTag);
        }

        public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
            return submitScoreImmediate(client, leaderboardId, score, null);
        }

        // Every client adds to one static list and no ranking is kept, unlike the leaderboard
        // service of Play Games.
        public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score, String scoreTag) {
            final String data = leaderboardId + " " + score + " " + scoreTag;
            scores.add(data);
            return new PendingResult<SubmitScoreResult>(new SubmitScoreResult() {
                public String getScoreData() { return data; }
                public Status getStatus() { return Status.SUCCESS; }
            });
        }
    };

    public static final class PlayersApi {
        public Player getCurrentPlayer(final GoogleApiClient client) {
            return new Player() {
                public String getPlayerId() { return client.getPlayerId(); }
            };
        }

        public String getCurrentPlayerId(GoogleApiClient client) {
            return client.getPlayerId();
        }
    }

    public static final PlayersApi Players = new PlayersApi();

    public static final class InvitationsApi {
        public Intent getInvitationInboxIntent(GoogleApiClient client) {
            return new Intent(ACTION_INVITATIONS);
        }

        /** The invitation waiting for a player (what the inbox screen lists), or null. */
        public Invitation pendingFor(String playerId) {
            synchronized (rooms) {
                return invitations.get(playerId);
            }
        }
    }

    public static final InvitationsApi Invitations = new InvitationsApi();

    public static final class RealTimeMultiplayerApi {
        private static void enter(final Room room, final GoogleApiClient client, final RoomConfig config, final boolean created) {
            String id = room.getParticipantId(client.getPlayerId());
            room.participants.put(id, new Participant(id, client.getPlayerId()));
            room.configs.put(id, config);
            final boolean everyoneIn = room.configs.size() + automatched(room) == room.participants.size();
            final List<RoomConfig> configs = new ArrayList<RoomConfig>(room.configs.values());
            post(new Runnable() {
                public void run() {
                    if (created) {
                        config.roomUpdateListener.onRoomCreated(GamesStatusCodes.STATUS_OK, room);
                    } else {
                        config.roomUpdateListener.onJoinedRoom(GamesStatusCodes.STATUS_OK, room);
                    }
                    // once every player is in, the room is connected for all of them
                    for (RoomConfig each : everyoneIn ? configs : new ArrayList<RoomConfig>()) {
                        if (each.statusListener != null) {
                            each.statusListener.onConnectedToRoom(room);
                        }
                        each.roomUpdateListener.onRoomConnected(GamesStatusCodes.STATUS_OK, room);
                    }
                }
            });
        }

        private static int automatched(Room room) {
            int count = 0;
            for (Participant participant : room.participants.values()) {
                count += participant.getPlayerId().startsWith("automatch") ? 1 : 0;
            }
            return count;
        }

        /** The room holds the caller, the players invited (each gets an invitation), and one
         * stand-in player per auto-matched place. */
        public void create(GoogleApiClient client, RoomConfig config) {
            synchronized (rooms) {
                Room room = new Room(UUID.randomUUID().toString());
                rooms.put(room.getRoomId(), room);
                for (String invitee : config.invitees) {
                    invitations.put(invitee, new Invitation(UUID.randomUUID().toString(), room.getRoomId(), invitee));
                }
                int auto = config.autoMatchCriteria == null ? 0 : config.autoMatchCriteria.getInt("min");
                for (int i = 0; i < auto; i++) {
                    String id = room.getParticipantId("automatch" + i);
                    room.participants.put(id, new Participant(id, "automatch" + i));
                }
                enter(room, client, config, true);
            }
        }

        public void join(GoogleApiClient client, RoomConfig config) {
            synchronized (rooms) {
                for (Invitation invitation : new ArrayList<Invitation>(invitations.values())) {
                    if (invitation.getInvitationId().equals(config.invitationId)) {
                        invitations.remove(invitation.getPlayerId());
                        enter(rooms.get(invitation.getRoomId()), client, config, false);
                        return;
                    }
                }
            }
        }

        public void leave(GoogleApiClient client, final RoomUpdateListener listener, final String roomId) {
            synchronized (rooms) {
                Room room = rooms.get(roomId);
                if (room != null) {
                    String id = room.getParticipantId(client.getPlayerId());
                    room.participants.remove(id);
                    room.configs.remove(id);
                }
            }
            post(new Runnable() {
                public void run() {
                    listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId);
                }
            });
        }

        public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
            return new Intent(ACTION_WAITING_ROOM).putExtra("room", room.getRoomId());
        }

        public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
            return new Intent(ACTION_SELECT_OPPONENTS);
        }

        /**
         * The callback is ignored and a sent message gives 0, where Play Games returns a token for
         * the message and reports its delivery to the callback; -1 matches its failure value.
         */
        public int sendReliableMessage(GoogleApiClient client, Object callback, final byte[] messageData, String roomId, String recipientParticipantId) {
            final RoomConfig config;
            synchronized (rooms) {
                Room room = rooms.get(roomId);
                config = room == null ? null : room.configs.get(recipientParticipantId);
            }
            if (config == null || config.messageListener == null) {
                return -1;
            }
            final RealTimeMessage message = new RealTimeMessage(messageData);
            post(new Runnable() {
                public void run() {
                    config.messageListener.onRealTimeMessageReceived(message);
                }
            });
            return 0;
        }
    }

    public static final RealTimeMultiplayerApi RealTimeMultiplayer = new RealTimeMultiplayerApi();
}
