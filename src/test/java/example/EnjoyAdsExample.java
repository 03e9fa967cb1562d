/*
 * Runs a sample game Activity that wires up the EnjoyAds SDK (reward listener, banner,
 * interstitial and wall placements) against a local AdsStandInServer, printing each step. The
 * single test points AdServer.baseUrl at that server before building the activity and waits for
 * all three placements to load. It then shows each placement in turn, reports a purchase and an
 * install broadcast, and lists every request the server received. waitFor idles the main looper
 * between polls so SDK callbacks posted to the UI thread get to run.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import link.enjoy.sdk.AdError;
import link.enjoy.sdk.AdServer;
import link.enjoy.sdk.BannerAd;
import link.enjoy.sdk.BannerAdListener;
import link.enjoy.sdk.EnjoyAds;
import link.enjoy.sdk.InterstitialActivity;
import link.enjoy.sdk.InterstitialAd;
import link.enjoy.sdk.InterstitialAdListener;
import link.enjoy.sdk.RewardLog;
import link.enjoy.sdk.WallAd;
import link.enjoy.sdk.WallAdListener;
import standin.AdsStandInServer;

/**
 * The ads SDK's example: a game Activity that embeds EnjoyAds, run by Robolectric against the
 * stand-in ads server. Start it with
 * mvn test -Dtest=example.EnjoyAdsExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class EnjoyAdsExample {

    public static class GameActivity extends Activity {
        /**
         * Package-private so the test can reach the SDK objects directly.
         */
        EnjoyAds ads;
        BannerAd banner;
        InterstitialAd interstitial;
        WallAd wall;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            EnjoyAds.setDebug(false);
            ads = new EnjoyAds.Builder(this, "example-app-key").build();
            ads.setUserMark("player-1");
            // Each reward in a log is printed and then acknowledged with finishReward; the run
            // later waits for the reward/finish request this produces.
            ads.setRewardListener(rewardLog -> {
                for (RewardLog.RewardLogBean reward : rewardLog.getRewardLogList()) {
                    print("reward to grant: " + reward.getRewardNum() + " coins, transaction " + reward.getTransactionId());
                    ads.finishReward(reward);
                }
            });
            // Placements are created in onCreate, so loading starts as soon as the activity is set
            // up.
            banner = new BannerAd(this, "main_banner", BannerAd.BANNER_GRAVITY_BOTTOM);
            banner.setBannerAdListener(new BannerAdListener() {
                public void onAdLoaded(String id) { print("banner loaded: " + id); }
                public void onError(String id, AdError e) { print("banner error: " + e.getCode() + " " + e.getMessage()); }
                public void onAdClicked(String id) { print("banner clicked"); }
                public void onBannerShowed(String id) { print("banner showed"); }
                public void onBannerClosed(String id) { print("banner closed"); }
            });
            interstitial = new InterstitialAd(this, "main_interstitial");
            interstitial.setInterstitialAdListener(new InterstitialAdListener() {
                public void onAdLoaded(String id) { print("interstitial loaded: " + id); }
                public void onError(String id, AdError e) { print("interstitial error: " + e.getCode() + " " + e.getMessage()); }
                public void onAdClicked(String id) { print("interstitial clicked"); }
                public void onInterstitialShowed(String id) { print("interstitial showed"); }
                public void onInterstitialClosed(String id) { print("interstitial closed"); }
            });
            wall = new WallAd(this, "main_wall");
            wall.setWallAdListener(new WallAdListener() {
                public void onAdLoaded(String id) { print("wall loaded: " + id); }
                public void onError(String id, AdError e) { print("wall error: " + e.getCode() + " " + e.getMessage()); }
                public void onAdClicked(String id) { print("wall ad clicked"); }
                public void onWallShowed(String id) { print("wall showed"); }
                public void onWallClosed(String id) { print("wall closed"); }
            });
        }

        @Override
        protected void onStart() {
            super.onStart();
            // The SDK follows the activity lifecycle: onStart is forwarded after super, and
            // onDestroy before super.
            ads.onStart();
        }

        @Override
        protected void onDestroy() {
            ads.onDestroy();
            super.onDestroy();
        }
    }

    static void print(String line) {
        System.out.println("[EnjoyAdsExample] " + line);
    }

    /**
     * Polls up to 500 times about 10 ms apart plus looper idling, roughly five seconds, and
     * returns without error when time runs out.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        AdsStandInServer server = new AdsStandInServer();
        // Set before the activity is built, because onCreate creates the placements that load from
        // this server.
        AdServer.baseUrl = server.url();
        print("stand-in ads server at " + server.url());
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor(() -> game.banner.isLoaded() && game.interstitial.isLoaded() && game.wall.isLoaded());

        game.banner.show();
        // The banner view sits in the activity's own hierarchy, so findViewById on the game finds
        // its name text; clicking its root opens the store page.
        print("banner shows: " + ((android.widget.TextView) game.findViewById(link.enjoy.sdk.R.id.tv_game_name)).getText());
        game.findViewById(link.enjoy.sdk.R.id.root_view).performClick();
        print("store page opened: " + shadowOf(game).getNextStartedActivity().getDataString());

        game.interstitial.show();
        // show only starts InterstitialActivity, which Robolectric does not run, so the test
        // builds it from the captured intent and waits for its ad_show event before closing it.
        Intent intent = shadowOf(game).getNextStartedActivity();
        InterstitialActivity shown = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
        waitFor(() -> server.requests("event").stream().anyMatch(r -> "ad_show".equals(r.get("event")) && "interstitial".equals(r.get("adType"))));
        shown.findViewById(link.enjoy.sdk.R.id.btn_close).performClick();

        game.wall.show();
        // The looper is idled so the wall's dialog is up before ShadowDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        print("wall lists " + ((android.widget.ListView) dialog.findViewById(link.enjoy.sdk.R.id.list_all_games)).getAdapter().getCount() + " rows");
        dialog.dismiss();

        // A purchase report and an install broadcast follow; the run then waits until the reward
        // listener's finishReward reaches the server as reward/finish.
        game.ads.onPaySuccess("gems_100", 0.99, "USD");
        game.sendBroadcast(new Intent("enjoy.install.success"));
        waitFor(() -> !server.requests("reward/finish").isEmpty());
        print("requests the server received:");
        // Every request is printed by path, with its event name when it has one.
        for (java.util.Map<String, String> request : server.requests) {
            print("  " + request.get("path") + (request.containsKey("event") ? " " + request.get("event") : ""));
        }
        server.stop();
    }
}
