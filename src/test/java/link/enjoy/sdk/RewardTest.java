/*
 * Tests the reward flow: setUp shows and clicks a banner so the test server holds a reward for the
 * first ad, then the tests fetch it, check it is delivered once and confirm it. Granted but
 * unconfirmed transaction ids are kept through SharedPreferencesUtils and removed once
 * reward/finish has been sent, so the tests watch that list to know when confirmation is done.
 */
package link.enjoy.sdk;

import static link.enjoy.sdk.EnjoyTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import link.enjoy.utils.SharedPreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class RewardTest {
    private final EnjoyTestSupport support = new EnjoyTestSupport();
    /**
     * Each RewardLog handed to the listener; its size shows how many deliveries happened.
     */
    private final List<RewardLog> rewards = new ArrayList<>();
    private Activity activity;
    private EnjoyAds ads;

    @Before
    public void setUp() throws Exception {
        support.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ads = EnjoyAds.initialize(activity, "app-key");
        ads.setRewardListener(rewards::add);
        BannerAd banner = new BannerAd(activity, "main_banner");
        waitFor(banner::isLoaded);
        banner.show();
        waitFor(() -> activity.findViewById(R.id.root_view) != null);
        activity.findViewById(R.id.root_view).performClick();   // the server now holds a reward for ad1
        // Waiting for the ad_click event makes sure the server has recorded the click before any
        // test asks for rewards.
        waitFor(() -> !support.server.requests("event").isEmpty()
                && support.server.requests("event").stream().anyMatch(r -> "ad_click".equals(r.get("event"))));
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void installBroadcastBringsTheRewardOnceAndFinishingConfirmsIt() throws Exception {
        // The install-success broadcast reaches the receiver registered by initialize and triggers
        // a reward query.
        activity.sendBroadcast(new Intent("enjoy.install.success"));
        waitFor(() -> rewards.size() == 1);
        RewardLog.RewardLogBean reward = rewards.get(0).getRewardLogList().get(0);
        assertEquals(20, reward.getRewardNum());

        ads.checkRewardLogs();   // the same transaction again is filtered
        waitFor(() -> support.server.requests("reward/query").size() == 2);
        assertEquals(1, rewards.size());

        // finishReward stores the transaction id at once, so the list holds exactly this id until
        // the reward/finish request has gone out and it is removed.
        ads.finishReward(reward);
        assertEquals(List.of(reward.getTransactionId()), SharedPreferencesUtils.getRewardLogTransaction(activity));
        waitFor(() -> SharedPreferencesUtils.getRewardLogTransaction(activity).isEmpty());
        assertEquals(reward.getTransactionId(), support.server.requests("reward/finish").get(0).get("transactionId"));
    }

    @Test
    public void unconfirmedRewardIsResentOnStart() throws Exception {
        ads.checkRewardLogs();
        waitFor(() -> rewards.size() == 1);
        String id = rewards.get(0).getRewardLogList().get(0).getTransactionId();
        SharedPreferencesUtils.addRewardLog(activity, id);   // granted, but the confirmation was lost

        // onStart resends each stored id to reward/finish and also reports a start event.
        ads.onStart();
        waitFor(() -> SharedPreferencesUtils.getRewardLogTransaction(activity).isEmpty());
        assertEquals(id, support.server.requests("reward/finish").get(0).get("transactionId"));
        assertTrue(support.server.requests("event").stream().anyMatch(r -> "start".equals(r.get("event"))));
    }
}
