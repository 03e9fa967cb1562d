/*
 * Exercises player-facing server features under Robolectric: leaderboards (world, friends,
 * phased), install referrals and their rewards, free-reward offers and CD keys, and cloud save
 * upload and fetch. Each test starts a GameTestSupport in setUp and stops it in tearDown. It seeds
 * data either straight through ServerApi or through AppUtils, then waits with waitFor until
 * asynchronous callbacks have appended to the shared results list. Tests read results by index, so
 * the order in which callbacks land, and the running size that each waitFor checks, tie every
 * assertion to the call that produced it.
 */
package com.fendedex.model;

import static com.fendedex.model.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerDataTest {
    /**
     * JUnit builds a new instance for each test, so support and results start empty every time;
     * results holds callback outputs of mixed types that the tests cast by position.
     */
    private final GameTestSupport support = new GameTestSupport();
    private final List<Object> results = new ArrayList<Object>();
    /**
     * Assigned only inside tests; the install test sets it after the referrer broadcast has been
     * handled, not before.
     */
    private GameTestSupport.GameActivity game;

    @Before
    public void setUp() throws Exception {
        support.start();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * Records a cache hit as the text "cache <name> <count>" and a remote answer as the
     * LBoardStatus itself, so a test can tell which path answered from the type and position of
     * each entry.
     */
    private QueryLBoardInf board(final String name) {
        return new QueryLBoardInf() {
            public void cacheCallback(LBoardStatus status) {
                results.add("cache " + name + " " + status.getOtherValues().size());
            }

            public void remoteCallback(LBoardStatus status) {
                results.add(status);
            }
        };
    }

    @Test
    public void leaderboardsRankTheWorldTheLocationAndFriends() throws Exception {
        game = support.game();
        // Two other players are created directly on the server with scores of 80 and 30,
        // bracketing the 50 the local guest posts, so the local player should rank 2 of 3.
        String friend = ServerApi.loginFacebook("fb-9", "Fay", "token").getAsJsonObject("data").get("unid").getAsString();
        String stranger = ServerApi.guestLogin("stranger").getAsJsonObject("data").get("unid").getAsString();
        ServerApi.uploadLBoardScore(friend, "weekly", 80, System.currentTimeMillis());
        ServerApi.uploadLBoardScore(stranger, "weekly", 30, System.currentTimeMillis());
        String me = SetupTest.guest(game);
        AppUtils.putLBoard("weekly", 50);
        // Waits until the server has logged a lboardPut carrying this player's unid, because
        // querying earlier could rank the board without the local score.
        waitFor(() -> !support.server.requests("lboardPut").stream().noneMatch(r -> me.equals(r.get("unid"))));

        // Nothing is cached yet, so only the remote callback adds an entry; index 0 is the
        // LBoardStatus, ordered by score with Fay's 80 first and the player's 50 second.
        AppUtils.queryForLBoardWorld("weekly", 10, board("world"));
        waitFor(() -> results.size() == 1);
        LBoardStatus world = (LBoardStatus) results.get(0);
        assertEquals(3, world.getOtherValues().size());
        assertEquals(2, world.getMyValue().getRank());
        assertEquals("Fay", world.getOtherValues().get(0).getName());
        // The repeat query answers twice: first from the cache filled by the previous query (text
        // at index 1, three entries), then from the server at index 2.
        AppUtils.queryForLBoardWorld("weekly", 10, board("world"));
        waitFor(() -> results.size() == 3);
        assertEquals("cache world 3", results.get(1));

        // A friend list saved under the key built from the player's unid and the third-party code
        // makes fb-9 a friend. The friends query answers once, remotely, at index 3, with two
        // entries rather than the world's three.
        AppUtils.saveValue("FRIEND_STATUS_" + me + "_" + ThirdPartyType.FACEBOOK.getCode(), "[{\"id\":\"fb-9\",\"name\":\"Fay\"}]");
        AppUtils.queryForLBoardFriends("weekly", 10, board("friends"));
        waitFor(() -> results.size() == 4);
        assertEquals(2, ((LBoardStatus) results.get(3)).getOtherValues().size());

        // Cleared so the phase results start at index 0; each call is awaited before the next,
        // which keeps the configuration string ahead of the rank.
        results.clear();
        AppUtils.queryPhaseLboardConf("weekly", results::add);
        waitFor(() -> results.size() == 1);
        AppUtils.queryPhaseLboardRank("weekly", results::add);
        waitFor(() -> results.size() == 2);
        assertTrue(((String) results.get(0)).contains("\"period\":\"week\""));
        assertEquals(2, ((LBoardRef) results.get(1)).getRank());
    }

    @Test
    public void invitedInstallsAreCountedAndRewardedOnce() throws Exception {
        // The inviter exists on the server before the referrer broadcast, whose extra carries the
        // inviter's unid as the referrer.
        String inviter = ServerApi.guestLogin("inviter-device").getAsJsonObject("data").get("unid").getAsString();
        // Play hands the invited device its referrer before the game's first start
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", inviter)
                .setClass(app, FendedexInstallReceiver.class));
        // The receiver sets INSTALL_SEND_STATUS to "true" in default shared preferences; waiting
        // for it keeps the install report ahead of the game's first start.
        waitFor(() -> "true".equals(android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("INSTALL_SEND_STATUS", null)));
        game = support.game();
        // A later explicit call with different arguments adds no second report: the server still
        // holds exactly one install request.
        AppUtils.callShareInstall(game, null, "device", "again");
        assertEquals(1, support.server.requests("install").size());

        AppUtils.saveUnid(inviter);   // the inviter's own game asks
        AppUtils.showInstallClick(results::add);
        waitFor(() -> results.size() == 1);
        assertEquals(1, ((InstallClickObj) results.get(0)).getInstall_num());
        // The same reward is claimed twice with arguments 2 and 5. The first claim grants one
        // (now_install_reward 1); the second grants none while the total stays 1, so an invited
        // install pays out once.
        AppUtils.rewardInstallClick(2, 5, results::add);
        waitFor(() -> results.size() == 2);
        AppUtils.rewardInstallClick(2, 5, results::add);
        waitFor(() -> results.size() == 3);
        assertEquals(1, ((InstallClickObj) results.get(1)).getNow_install_reward());
        assertEquals(0, ((InstallClickObj) results.get(2)).getNow_install_reward());
        assertEquals(1, ((InstallClickObj) results.get(2)).getInstall_reward_num());
    }

    @Test
    public void freeRewardsNeedADeviceIdAndCdKeysWorkOnce() throws Exception {
        game = support.game();
        // Waits for canShowFreeReward to turn true before any click is tried.
        waitFor(AppUtils::canShowFreeReward);
        // With ANDROID_ID cleared, the click answers false.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        AppUtils.doFreeRewardClick(game, "unit1", results::add);
        waitFor(() -> results.size() == 1);
        assertEquals(false, results.get(0));

        // With a device id restored and the offer list for unit1 fetched (its answer contains
        // offer1), the next click answers true and opens the offer's page as a started activity.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        AppUtils.doFreeRewardGet("unit1", results::add);
        waitFor(() -> results.size() == 2);
        assertTrue(((String) results.get(1)).contains("offer1"));
        AppUtils.doFreeRewardClick(game, "unit1", results::add);
        waitFor(() -> results.size() == 3);
        assertEquals(true, results.get(2));
        // The activity start can come after the callback, so it is awaited separately.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals("https://offers.example/o/1", shadowOf(game).getNextStartedActivity().getDataString());

        // Registers a code with a JSON payload on the server, and logs in as a guest so the
        // redemption is made for a player.
        support.server.cdkeys.put("SPRING-2026", "{\"gems\":50}");
        SetupTest.guest(game);
        AppUtils.useCdkey("SPRING-2026", (ok, data, message) -> results.add(ok + " " + data + " " + message));
        waitFor(() -> results.size() == 4);
        AppUtils.useCdkey("SPRING-2026", (ok, data, message) -> results.add(ok + " " + data + " " + message));
        waitFor(() -> results.size() == 5);
        // Not awaited: an empty code is rejected at once with the message Failed, so its entry is
        // already at index 5 when the assertions run.
        AppUtils.useCdkey("", (ok, data, message) -> results.add(ok + " " + data + " " + message));
        // The first use returns the stored payload with a null message; the repeat is refused with
        // a message and no data.
        assertEquals("true {\"gems\":50} null", results.get(3));
        assertEquals("false null That code was used already", results.get(4));
        assertEquals("false null Failed", results.get(5));
    }

    @Test
    public void cloudSaveUploadsTheNamedFilesAndFetchRestoresThem() throws Exception {
        game = support.game();
        SetupTest.guest(game);
        // Before any upload, the fetch fails and says there is no save.
        AppUtils.fetchStore(game, (ok, message) -> results.add(ok + " " + message));
        waitFor(() -> results.size() == 1);
        assertEquals("false No saved game on the server", results.get(0));

        File save = new File(game.getFilesDir(), "save.dat");
        Files.write(save.toPath(), "level 7".getBytes(StandardCharsets.UTF_8));
        // A second file left out of the upload shows that only the named files travel.
        File other = new File(game.getFilesDir(), "cache.tmp");
        Files.write(other.toPath(), "scratch".getBytes(StandardCharsets.UTF_8));
        AppUtils.uploadStore(game, new String[]{"save.dat"}, results::add, true);
        waitFor(() -> results.size() == 2);
        assertEquals(true, results.get(1));

        // Overwriting save.dat and deleting cache.tmp after the upload lets the fetch prove it
        // restores the uploaded content and does not recreate the unlisted file.
        Files.write(save.toPath(), "level 1".getBytes(StandardCharsets.UTF_8));
        other.delete();
        AppUtils.fetchStore(game, (ok, message) -> results.add(ok + " " + message));
        waitFor(() -> results.size() == 3);
        assertEquals("true Done", results.get(2));
        assertEquals("level 7", new String(Files.readAllBytes(save.toPath()), StandardCharsets.UTF_8));
        assertFalse(other.exists());
    }
}
