/*
 * Wraps two Google Play services clients for a game: a Games client for achievements and
 * leaderboards, and a Google Sign-In client for the account's id, name and email. connect stores
 * the activity and a login callback, then connects. A connection failure that has a resolution
 * opens the resolution screen; its result comes back through handleActivityResult, which
 * reconnects. onConnected replays saved achievement operations on a background thread and then
 * reports true. signIn opens the sign-in screen, and handleActivityResult turns its result into a
 * GoogleAccount, saves it as JSON and posts it to the latest callback.
 */
package com.fendedex.model;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as both the connection and the failure listener of the Games client, so connect,
 * onConnected and onConnectionFailed together drive the login flow. The host activity must forward
 * its activity results to handleActivityResult, or no sign-in, resolution or screen-closed result
 * is ever delivered.
 */
class GoogleCalls implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnInvitationReceivedListener {
    private static final Logger logger = LoggerFactory.getLogger(GoogleCalls.class);

    /**
     * Request codes that handleActivityResult uses to tell apart the screens this class opens.
     * RC_SIGN_IN marks a connection resolution and RC_BASE_REQUEST_CODE marks the Google Sign-In
     * account screen.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_ACHIEVEMENTS = 9002;
    private static final int RC_LEADERBOARD = 9003;
    private static final int RC_BASE_REQUEST_CODE = 9004;

    /**
     * Set only by connect. onConnectionFailed and showLeaderboard start activities from it, so
     * connect must run before either of them.
     */
    private Activity activity;
    private ArgCallback<Boolean> loginCallback;
    private VoidCallback achievementsCallback;
    private VoidCallback leaderboardCallback;
    private GoogleApiClient client;
    /**
     * True while a resolution screen is open. It keeps onConnectionFailed from launching a second
     * one, and handleActivityResult clears it when the RC_SIGN_IN result arrives.
     */
    private boolean resolvingError = false;
    private GoogleApiClient signInClient;
    private GoogleAccountCallback accountCallback;

    /**
     * Set on each successful sign-in result. It stays null until then.
     */
    private GoogleAccount googleAccount;

    public GoogleCalls(Activity activity) {
        // The activity passed here is used only to build the client; the activity field is left
        // unset until connect. Games.SCOPE_GAMES is requested so that the achievement and
        // leaderboard calls below can run once the client is connected.
        client = new GoogleApiClient.Builder(activity)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

    }

    public GoogleApiClient getClient() {
        return client;
    }

    protected void handleActivityResult(int requestCode, int responseCode, Intent intent) {
        try {
            if (requestCode == RC_SIGN_IN) {
                logger.debug("onActivityResult with requestCode == RC_SIGN_IN, responseCode={}, intent={}", responseCode, intent);
                // Cleared before the result is checked, so a later connection failure can open a
                // new resolution whether or not this one succeeded.
                resolvingError = false;
                if (responseCode == Activity.RESULT_OK) {
                    // A resolved error is retried by connecting again. The outcome arrives in
                    // onConnected or onConnectionFailed, not here.
                    client.connect();
                } else if (loginCallback != null) {
                    logger.warn("responseCode is not ok");
                    loginCallback.callback(false);
                }
                logger.warn("responseCode is not ok error...");
            } else if (requestCode == RC_BASE_REQUEST_CODE) {
                // Account result of the screen opened by signIn. A null result, a failed result
                // and any exception all end in postGoogleAccount(null).
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
                if (result != null && result.isSuccess()) {
                    GoogleSignInAccount acct = result.getSignInAccount();
                    try {
                        googleAccount = new GoogleAccount(acct);
                        logger.info("googleAccount json_data:{}", new Gson().toJson(googleAccount));
                        // Gson leaves out null fields by default, so a missing email is simply
                        // absent from the saved string. GoogleAccount.toGoogleAccount then leaves
                        // that field null when it reads the string back.
                        AppUtils.saveValue("google_plus_account_save", new Gson().toJson(googleAccount));
                        accountCallback.postGoogleAccount(googleAccount);
                    } catch (Exception e) {
                        // Reached if building, saving or posting the account throws.
                        accountCallback.postGoogleAccount(null);
                        logger.warn("Error for get Account", e);
                    }
                } else {
                    accountCallback.postGoogleAccount(null);
                }
            } else if (requestCode == RC_LEADERBOARD) {
                // The leaderboard and achievement screens return here when closed. Their callbacks
                // take no argument, so the response code is not passed on.
                if (leaderboardCallback != null) leaderboardCallback.callback();
            } else if (requestCode == RC_ACHIEVEMENTS) {
                if (achievementsCallback != null) achievementsCallback.callback();
            }
        } catch (Throwable e) {
            logger.warn("Exception", e);
        }
    }

    /**
     * Stores the activity and callback for later use by onConnected and onConnectionFailed. When
     * the client is already connected, onConnected runs at once with a null hint, so the callback
     * still fires and the saved operations are replayed again.
     */
    public void connect(Activity activity, ArgCallback<Boolean> loginCallback) {
        try {
            this.activity = activity;
            this.loginCallback = loginCallback;
            if (client.isConnected()) onConnected(null);
            else client.connect();
        } catch (Throwable e) {
            logger.warn("Exception", e);
        }
    }

    /**
     * Plain account record. Its three fields are written to JSON under the keys id, displayName
     * and email, which are the same keys toGoogleAccount reads.
     */
    public static class GoogleAccount {
        @SerializedName("id")
        private String id;
        @SerializedName("displayName")
        private String displayName;
        @SerializedName("email")
        private String email;

        public GoogleAccount() {
        }

        public GoogleAccount(GoogleSignInAccount account) {
            this.id = account.getId();
            this.displayName = account.getDisplayName();
            this.email = account.getEmail();
        }

        public GoogleAccount(Person account) {
            this(account, null);
        }

        /**
         * Builds a record from a Person profile. The email must be passed in separately, and the
         * one-argument overload passes null.
         */
        public GoogleAccount(Person account, String email) {
            this.id = account.getId();
            this.displayName = account.getDisplayName();
            this.email = email;
        }

        /**
         * Reads the JSON saved by handleActivityResult. Any of the three keys may be missing, and
         * each missing one leaves its field null.
         */
        public static GoogleAccount toGoogleAccount(String data) {
            logger.debug("Google Account data:{}", data);
            JsonObject object = new Gson().fromJson(data, JsonObject.class);
            GoogleAccount account = new GoogleAccount();
            if (object.has("id")) account.id = object.get("id").getAsString();
            if (object.has("displayName")) account.displayName = object.get("displayName").getAsString();
            if (object.has("email")) account.email = object.get("email").getAsString();
            logger.info("account obj:{}", account);
            return account;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getEmail() {
            return email;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return "GoogleAccount [id=" + id + ", displayName=" + displayName + ", email=" + email + "]";
        }
    }

    public interface GoogleAccountCallback {
        void postGoogleAccount(GoogleAccount account);
    }

    public interface FriendsCallback {
        void postFriends(List<GoogleAccount> accounts);
    }


    /**
     * The sign-in client is built only once, with the activity of the first call, and its options
     * request the email address. Later calls reuse it, and the account arrives in
     * handleActivityResult under RC_BASE_REQUEST_CODE.
     */
    public void signIn(Activity activity, GoogleAccountCallback accountCallback) {
        if (signInClient == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail().build();
            signInClient = new GoogleApiClient.Builder(activity)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        // The latest caller receives the account.
        this.accountCallback = accountCallback;
        // The intent is built from the client as it stands; this method does not connect it.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(signInClient);
        activity.startActivityForResult(signInIntent, RC_BASE_REQUEST_CODE);
    }

    /**
     * When the Games client is not connected, or when opening the screen fails, the callback runs
     * at once so the caller is not left waiting for a result that will never come.
     */
    public void showAchievements(Activity activity, VoidCallback achievementsCallback) {
        try {
            if (client.isConnected()) {
                this.achievementsCallback = achievementsCallback;
                activity.startActivityForResult(Games.Achievements.getAchievementsIntent(client), RC_ACHIEVEMENTS);
            } else if (achievementsCallback != null) achievementsCallback.callback();
        } catch (Exception e) {
            logger.warn("Exception", e);
            if (achievementsCallback != null) achievementsCallback.callback();
        }
    }

    /**
     * exitCallback receives true at once, before either asynchronous sign-out finishes. Each
     * client is signed out only if it is connected at the time of the call.
     */
    public void signOut(final ArgCallback<Boolean> exitCallback) {
        if (signInClient != null && signInClient.isConnected())
            Auth.GoogleSignInApi.signOut(signInClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            logger.info("google signout");
                        }
                    });
        // Clears the default account and reconnects, then disconnects once that reconnect reports
        // back, so the next connect has to pick an account again.
        if (client.isConnected())
            client.clearDefaultAccountAndReconnect().setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            client.disconnect();
                        }
                    });
        exitCallback.callback(true);
    }

    /**
     * logId names a saved operation. It is passed to AppUtils.removeAchievement only when the
     * service reports SUCCESS; a null result or any other status keeps it, so onConnected replays
     * it on the next connection.
     */
    public void setAchievementSteps(String achievementId, int val, final String logId) {
        Games.Achievements.setStepsImmediate(client, achievementId, val).setResultCallback(new
                                                                                                   ResultCallback<Achievements.UpdateAchievementResult>() {
                                                                                                       @Override
                                                                                                       public void onResult(Achievements.UpdateAchievementResult result) {
                                                                                                           if (result != null && result.getStatus() != null &&
                                                                                                                   result.getStatus().getStatusCode() ==
                                                                                                                           CommonStatusCodes.SUCCESS) AppUtils.removeAchievement(logId);
                                                                                                       }
                                                                                                   });
    }

    /**
     * Fire-and-forget submit. It returns no result and nothing is kept for replay if it does not
     * go through.
     */
    public void submitScore(String leaderboardId, long lscore) {
        Games.Leaderboards.submitScore(client, leaderboardId, lscore);
    }

    /**
     * Immediate submit. Whatever result the service returns, including a failure status, goes to
     * the callback, which must be non-null.
     */
    public void submitScoreWithCallback(String leaderboardId, long val, final ArgCallback<Leaderboards.SubmitScoreResult> callback) {
        Games.Leaderboards.submitScoreImmediate(client, leaderboardId, val).setResultCallback(new
                                                                                                      ResultCallback<Leaderboards.SubmitScoreResult>() {
                                                                                                          @Override
                                                                                                          public void onResult(Leaderboards.SubmitScoreResult result) {
                                                                                                              callback.callback(result);
                                                                                                          }
                                                                                                      });
    }

    /**
     * Same as submitScore, but the score carries the given tag.
     */
    public void submitScoreWithTag(String leaderboardId, long lscore, String tag) {
        Games.Leaderboards.submitScore(client, leaderboardId, lscore, tag);
    }

    /**
     * Tagged form of submitScoreWithCallback, with the same rule that the callback must be
     * non-null.
     */
    public void submitScoreWithTagCallback(String leaderboardId, long val, String tag, final ArgCallback<Leaderboards.SubmitScoreResult> callback) {
        Games.Leaderboards.submitScoreImmediate(client, leaderboardId, val, tag).setResultCallback(new
                                                                                                            ResultCallback<Leaderboards.SubmitScoreResult>() {
                                                                                                                @Override
                                                                                                                public void onResult(Leaderboards.SubmitScoreResult result) {
                                                                                                                    callback.callback(result);
                                                                                                                }
                                                                                                            });
    }

    /**
     * Unlike showAchievements, this does not check the connection. It starts the screen from the
     * activity stored by connect, and the callback runs when handleActivityResult sees
     * RC_LEADERBOARD.
     */
    public void showLeaderboard(String leaderboardId, VoidCallback leaderboardCallback) {
        this.leaderboardCallback = leaderboardCallback;
        activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(client, leaderboardId), RC_LEADERBOARD);
    }

    /**
     * Same success-only removal of logId as setAchievementSteps.
     */
    public void revealAchievement(String achievementId, final String logId) {
        Games.Achievements.revealImmediate(client, achievementId).setResultCallback(new
                                                                                            ResultCallback<Achievements.UpdateAchievementResult>() {
                                                                                                @Override
                                                                                                public void onResult(Achievements.UpdateAchievementResult result) {
                                                                                                    if (result != null && result.getStatus() != null &&
                                                                                                            result.getStatus().getStatusCode() ==
                                                                                                                    CommonStatusCodes.SUCCESS) AppUtils.removeAchievement(logId);
                                                                                                }
                                                                                            });
    }

    public GoogleAccount getGoogleAccount() {
        return googleAccount;
    }

    /**
     * Loads achievements without forcing a reload and passes the callback a JSON array string with
     * one object per achievement. When the load status is not SUCCESS, the callback gets an empty
     * array, "[]".
     */
    public void loadAchievements(final ArgCallback<String> resultCallback) {
        Games.Achievements.load(client, false).setResultCallback(new
                                                                         ResultCallback<Achievements.LoadAchievementsResult>() {
                                                                             @Override
                                                                             public void onResult(Achievements.LoadAchievementsResult result) {
                                                                                 JsonArray array = new JsonArray();
                                                                                 if (result.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
                                                                                     AchievementBuffer buffer = result.getAchievements();
                                                                                     try {
                                                                                         int count = buffer.getCount();
                                                                                         for (int i = 0; i < count; i++) {
                                                                                             Achievement a = buffer.get(i);
                                                                                             logger.warn("ahievements_load:{} {} {}", a.getAchievementId(), a.getName(), a.getType());
                                                                                             JsonObject obj = new JsonObject();
                                                                                             obj.addProperty("achievementId", a.getAchievementId());
                                                                                             obj.addProperty("name", a.getName());
                                                                                             obj.addProperty("description", a.getDescription());
                                                                                             // The timestamp is in milliseconds and is stored in
                                                                                             // whole seconds. For example, 1500000000123 / 1000 =
                                                                                             // 1500000000.
                                                                                             obj.addProperty("lastUpdated", a.getLastUpdatedTimestamp() / 1000);
                                                                                             obj.addProperty("state", a.getState());
                                                                                             obj.addProperty("revealedImageUrl", a.getRevealedImageUrl());
                                                                                             obj.addProperty("unlockedImageUrl", a.getUnlockedImageUrl());
                                                                                             obj.addProperty("xpValue", a.getXpValue());
                                                                                             obj.addProperty("type", a.getType());
                                                                                             // Step fields are added only for incremental
                                                                                             // achievements, so readers must treat currentSteps,
                                                                                             // totalSteps and their formatted forms as optional.
                                                                                             if (a.getType() == Achievement.TYPE_INCREMENTAL) {
                                                                                                 obj.addProperty("currentSteps", a.getCurrentSteps());
                                                                                                 obj.addProperty("totalSteps", a.getTotalSteps());
                                                                                                 obj.addProperty("formattedCurrentSteps", a.getFormattedCurrentSteps());
                                                                                                 obj.addProperty("formattedTotalSteps", a.getFormattedTotalSteps());
                                                                                             }
                                                                                             array.add(obj);
                                                                                         }
                                                                                     } finally {
                                                                                         // The buffer is closed in finally, so it is released
                                                                                         // even if reading an entry throws. Such an exception
                                                                                         // then escapes before the callback runs.
                                                                                         buffer.close();
                                                                                     }
                                                                                 }
                                                                                 resultCallback.callback(array.toString());
                                                                             }
                                                                         });
    }

    /**
     * Same success-only removal of logId as setAchievementSteps.
     */
    public void incrementAchievement(String achievementId, int val, final String logId) {
        Games.Achievements.incrementImmediate(client, achievementId, val).setResultCallback(new
                                                                                                    ResultCallback<Achievements.UpdateAchievementResult>() {
                                                                                                        @Override
                                                                                                        public void onResult(Achievements.UpdateAchievementResult result) {
                                                                                                            if (result != null && result.getStatus() != null &&
                                                                                                                    result.getStatus().getStatusCode() ==
                                                                                                                            CommonStatusCodes.SUCCESS) AppUtils.removeAchievement(logId);
                                                                                                        }
                                                                                                    });
    }

    /**
     * Same success-only removal of logId as setAchievementSteps.
     */
    public void unlockAchievement(String achievementId, final String logId) {
        Games.Achievements.unlockImmediate(client, achievementId).setResultCallback(new
                                                                                            ResultCallback<Achievements.UpdateAchievementResult>() {
                                                                                                @Override
                                                                                                public void onResult(Achievements.UpdateAchievementResult result) {
                                                                                                    if (result != null && result.getStatus() != null && result.getStatus().getStatusCode() ==
                                                                                                            CommonStatusCodes.SUCCESS) AppUtils.removeAchievement(logId);
                                                                                                }
                                                                                            });
    }

    /**
     * Safe to call when the client is not connected; it only logs anything thrown.
     */
    public void disconnect() {
        try {
            if (client != null && client.isConnected()) client.disconnect();
        } catch (Throwable e) {
            logger.warn("throwable", e);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Called whenever the Google Play Games service is connected.
        logger.debug("onConnected() called. Sign in successful!");

        try {
            // Replays saved achievement operations off the calling thread. Each entry needs
            // log_id, type and achievementId. val is optional and defaults to 0. type is matched
            // without regard to case, and an unknown type is skipped. The per-entry try lets one
            // bad entry fail without stopping the rest.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Replay the stored achievement operations
                        JsonArray datas = AppUtils.getAchievements();
                        for (JsonElement element : datas) {
                            try {
                                JsonObject object = element.getAsJsonObject();
                                String logId = object.get("log_id").getAsString();
                                String type = object.get("type").getAsString();
                                String achievementId = object.get("achievementId").getAsString();
                                int val = 0;
                                if (object.has("val")) {
                                    val = object.get("val").getAsInt();
                                }
                                // These calls only queue requests, and each one removes its entry
                                // only on success. An entry saved as
                                // {"type":"unlock","achievementId":…,"log_id":…} therefore stays
                                // in the store until an unlock succeeds.
                                if ("increment".equalsIgnoreCase(type)) incrementAchievement(achievementId, val, logId);
                                else if ("reveal".equalsIgnoreCase(type)) revealAchievement(achievementId, logId);
                                else if ("unlock".equalsIgnoreCase(type)) unlockAchievement(achievementId, logId);
                                else if ("setSteps".equalsIgnoreCase(type)) setAchievementSteps(achievementId, val, logId);
                            } catch (Exception e) {
                                logger.warn("Exception", e);
                            }
                        }
                    } catch (Exception e) {
                        logger.warn("Exception", e);
                    }
                }
            }.start();
        } catch (Exception e) {
            loginCallback.callback(false);
            logger.warn("Exception", e);
        }
        // The current player is fetched only for logging.
        Player p = Games.Players.getCurrentPlayer(client);
        logger.warn("getPlayer:{}", p);
        // Runs on every connection, including reconnects started by onConnectionSuspended, so the
        // login callback may be called more than once.
        if (loginCallback != null) {
            loginCallback.callback(true);
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        logger.debug("onConnectionFailed() called, result: {}", result);
        // While a resolution screen is open, more failures are ignored, so the user is not shown
        // stacked screens.
        if (resolvingError) {
            logger.debug("onConnectionFailed() ignoring connection failure; already resolving.");
            return;
        }
        try {
            if (result.hasResolution()) {
                try {
                    // The result comes back to the activity as RC_SIGN_IN, and
                    // handleActivityResult then clears the flag and reconnects.
                    result.startResolutionForResult(activity, RC_SIGN_IN);
                    resolvingError = true;
                } catch (IntentSender.SendIntentException e) {
                    logger.warn("Exception", e);
                    // If the resolution intent cannot be sent, the client connects again right
                    // away and the flag is cleared.
                    client.connect();
                    resolvingError = false;
                }
            } else {
                logger.warn("error have no resolution:{}", result);
                // A failure without a resolution is reported as false to the callback stored by
                // connect.
                loginCallback.callback(false);
            }
        } catch (Throwable e) {
            loginCallback.callback(false);
            logger.warn("Exception", e);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Attempt to reconnect
        logger.debug("onConnectionSuspended() called. Trying to reconnect.");
        try {
            // Reconnecting leads back to onConnected, which replays the saved operations again.
            if (client != null) client.connect();
        } catch (Throwable e) {
            logger.warn("throwable", e);
        }
    }

    @Override
    public void onInvitationReceived(Invitation invite) {
        logger.info("invite income...");
    }

    @Override
    public void onInvitationRemoved(String invData) {
        logger.info("invite remove");
    }
}
