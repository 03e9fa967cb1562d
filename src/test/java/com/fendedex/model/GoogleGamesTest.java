/*
 * Exercises the SDK's Google Play Games calls from a started game: achievements, the achievements
 * and leaderboard screens, score submission, sign-in and client connection. Each test resets SDK
 * state and starts a new server through GameTestSupport, empties the Games.achievements and
 * Games.scores collections, then launches the game. Assertions read back what reached those
 * collections and what callbacks fired once screen results were handed to the game's
 * onActivityResult, which forwards them to AppUtils.
 */
package com.fendedex.model;

import static com.fendedex.model.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleGamesTest {
    private final GameTestSupport support = new GameTestSupport();
    private GameTestSupport.GameActivity game;

    @Before
    public void setUp() throws Exception {
        support.start();
        // Both collections are static and outlive a test, so they are emptied before the game
        // starts; leftovers from an earlier test would otherwise satisfy the waits below.
        Games.achievements.clear();
        Games.scores.clear();
        game = support.game();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void achievementsAreKeptUntilGoogleTakesThemAndStoredOnesAreReplayed() throws Exception {
        // One offline entry (log_id, type "reveal", achievementId) is saved as a JSON array under
        // key_achievement, so the unlock below has a kept record to replay alongside the new one.
        JsonObject offline = new JsonObject();
        offline.addProperty("log_id", "stored-1");
        offline.addProperty("type", "reveal");
        offline.addProperty("achievementId", "secret_room");
        JsonArray stored = new JsonArray();
        stored.add(offline);
        AppUtils.saveValue("key_achievement", stored.toString());

        AppUtils.achievements_unlock(game, "first_win");
        // The wait ends only when both the new unlock and the replayed reveal reached Games and
        // AppUtils.getAchievements() is empty, so kept entries are dropped once delivered.
        waitFor(() -> Games.achievements.containsKey("first_win") && Games.achievements.containsKey("secret_room")
                && AppUtils.getAchievements().size() == 0);
        assertEquals(Achievement.STATE_UNLOCKED, Games.achievements.get("first_win").getState());
        assertEquals(Achievement.STATE_REVEALED, Games.achievements.get("secret_room").getState());

        // An increment of 3 followed by setSteps 10 must leave exactly 10, so setting steps
        // replaces the count instead of adding to it.
        AppUtils.achievements_increment(game, "coins", 3);
        AppUtils.achievements_setSteps(game, "coins", 10);
        assertEquals(10, Games.achievements.get("coins").getCurrentSteps());
        final List<String> loaded = new ArrayList<String>();
        // The callback receives one JSON array string; the test expects three achievements, with
        // the third holding the coins steps.
        AppUtils.ahievements_load(game, loaded::add);
        JsonArray all = JsonParser.parseString(loaded.get(0)).getAsJsonArray();
        assertEquals(3, all.size());
        assertEquals(10, all.get(2).getAsJsonObject().get("currentSteps").getAsInt());
    }

    @Test
    public void googleScreensCallBackWhenTheyCloseAndScoresAreSubmitted() throws Exception {
        final List<String> calls = new ArrayList<String>();
        AppUtils.achievements_show(game, () -> calls.add("achievements closed"));
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Games.ACTION_ACHIEVEMENTS, screen.intent.getAction());
        // RESULT_OK with no data is enough to run the close callback registered for that request
        // code.
        game.onActivityResult(screen.requestCode, Activity.RESULT_OK, null);
        assertEquals("achievements closed", calls.get(0));

        AppUtils.showGoogleScoreView("weekly", () -> calls.add("leaderboard closed"));
        screen = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("weekly", screen.intent.getStringExtra("leaderboard"));
        // A cancelled result also runs the callback, so the screen reports back however it was
        // closed.
        game.onActivityResult(screen.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("leaderboard closed", calls.get(1));

        AppUtils.submitGoogleScore(game, "weekly", 100);
        AppUtils.submitGoogleScore(game, "weekly", 120, "level3");
        AppUtils.submitGoogleScoreImmediate(game, "weekly", 130, (Leaderboards.SubmitScoreResult r) -> calls.add(r.getScoreData()));
        // Each submission is recorded as "leaderboard score tag" in call order, with "null" where
        // no tag was passed.
        assertEquals(List.of("weekly 100 null", "weekly 120 level3", "weekly 130 null"), Games.scores);
        assertEquals("weekly 130 null", calls.get(2));
        AppUtils.callGoogleApi(client -> calls.add("connected " + client.isConnected()));
        assertEquals("connected true", calls.get(3));
    }

    @Test
    public void theAccountGoesToTheLatestSignIn() throws Exception {
        final List<String> accounts = new ArrayList<String>();
        AppUtils.getGoogleCalls().signIn(game, account -> accounts.add("first"));
        AppUtils.getGoogleCalls().signIn(game, account -> accounts.add(account.getDisplayName()));
        // Two sign-ins start before any answer; only the second callback runs, with the account
        // built from the result extras.
        game.onActivityResult(9004, Activity.RESULT_OK, new Intent().putExtra("id", "g-42").putExtra("displayName", "Gina"));
        waitFor(() -> !accounts.isEmpty());
        assertEquals(Collections.singletonList("Gina"), accounts);
    }

    @Test
    public void callsMadeWhileTheClientConnectsConnectItOnce() throws Exception {
        // Both submissions are made before the client has connected; the tagged score must appear
        // exactly once, so queued calls are sent once and not replayed a second time when the
        // connection completes.
        AppUtils.submitGoogleScore(game, "weekly", 100);
        AppUtils.submitGoogleScore(game, "weekly", 120, "level3");
        waitFor(() -> AppUtils.getGoogleCalls().getClient().isConnected());
        assertEquals(1, Collections.frequency(Games.scores, "weekly 120 level3"));
    }
}
