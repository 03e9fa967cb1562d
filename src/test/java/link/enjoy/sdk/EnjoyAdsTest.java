/*
 * Drives the EnjoyAds entry point under Robolectric against a local test HTTP server, and checks
 * what it reports and how it follows the activity lifecycle. Each test starts from cleared static
 * state via EnjoyTestSupport and builds a fresh Activity. It then calls waitFor, which pumps the
 * main looper, until the server has recorded the expected requests. The receivers helper counts
 * registered InstallSuccessReceiver instances, so tests can check that initialization leaves one
 * and onDestroy removes it. Calls such as onStop, onPause and onDestroy are followed by advancing
 * the main looper's clock, to show that scheduled work no longer runs.
 */
package link.enjoy.sdk;

import static link.enjoy.sdk.EnjoyTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.Map;

import link.enjoy.utils.LogUtil;

@RunWith(RobolectricTestRunner.class)
public class EnjoyAdsTest {
    private final EnjoyTestSupport support = new EnjoyTestSupport();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Must run before any SDK call: it clears the static singletons and the placement
        // registry, and points AdServer.baseUrl at a fresh server.
        support.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * Counts only InstallSuccessReceiver registrations among all receivers Robolectric tracks for
     * the application, so receivers registered by other code do not change the result; one
     * initialize gives 1 and onDestroy brings it back to 0.
     */
    private int receivers() {
        Application app = RuntimeEnvironment.getApplication();
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            if (receiver instanceof InstallSuccessReceiver) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void builderInitializesReportsTheAppAndPollsForRewards() throws Exception {
        EnjoyAds.setDebug(true);
        EnjoyAds ads = new EnjoyAds.Builder(activity, "app-key").initMediation().build();
        assertTrue(LogUtil.isDebug);
        assertEquals(1, receivers());
        // The four requests are init, the package list, the create event and the advertiser
        // activation, each checked below; waiting on the total first keeps the per-path lookups
        // from racing the background threads.
        waitFor(() -> support.server.requests.size() == 4);
        Map<String, String> init = support.server.requests("init").get(0);
        assertEquals("app-key", init.get("appKey"));
        assertEquals(activity.getPackageName(), init.get("packageName"));
        assertEquals(android.os.Build.MODEL, init.get("model"));
        assertTrue(support.server.requests("packages").get(0).get("packages").contains(activity.getPackageName()));
        assertEquals("create", support.server.requests("event").get(0).get("event"));
        assertEquals(1, support.server.requests("advertiser/activate").size());

        // Moves the main looper's clock forward 31 seconds so the scheduled reward poll becomes
        // due; the query itself runs off the main thread, hence the waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitFor(() -> support.server.requests("reward/query").size() == 1);
        ads.onStop();   // polling stops with the activity
        // Another 61 seconds gives any poll still scheduled time to fire, and the sleep lets a
        // request started on another thread reach the server, so a count of exactly 1 shows onStop
        // cancelled the polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Thread.sleep(200);
        assertEquals(1, support.server.requests("reward/query").size());
    }

    @Test
    public void pausedBannerStopsRotatingAndResumesWithTheNextAd() throws Exception {
        EnjoyAds ads = EnjoyAds.initialize(activity, "app-key");
        final BannerAd banner = new BannerAd(activity, "main_banner");
        waitFor(banner::isLoaded);
        banner.show();
        waitFor(banner::isLoaded);   // the next ad is fetched while the first shows
        TextView name = activity.findViewById(R.id.tv_game_name);
        assertEquals("Space Miner", name.getText().toString());

        // While paused, the rotation timer must not swap ads: 25 seconds of looper time pass and
        // the first ad's name stays, then onResume shows the preloaded Word Garden ad at once.
        ads.onPause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals("Space Miner", name.getText().toString());
        ads.onResume();
        assertEquals("Word Garden", name.getText().toString());
        waitFor(() -> support.server.requests("event").stream().anyMatch(r -> "resume".equals(r.get("event")))
                && support.server.requests("event").stream().anyMatch(r -> "pause".equals(r.get("event"))));
    }

    @Test
    public void paymentCarriesTheUserMark() throws Exception {
        EnjoyAds ads = EnjoyAds.initialize(activity, "app-key");
        ads.setUserMark("player-7");
        ads.onPaySuccess("gems_100", 0.99, "USD");
        // Besides the payment, one more event arrives from initialization; the payment is then
        // picked by its event name because arrival order is not fixed.
        waitFor(() -> support.server.requests("event").size() == 2);
        Map<String, String> payment = support.server.requests("event").stream()
                .filter(r -> "payment".equals(r.get("event"))).findFirst().get();
        assertEquals("gems_100", payment.get("content"));
        assertEquals("google", payment.get("channel"));
        assertEquals("0.99", payment.get("price"));
        assertEquals("USD", payment.get("currency"));
        assertEquals("player-7", payment.get("userMark"));
    }

    @Test
    public void destroyTearsDownAdsReceiverAndInstance() throws Exception {
        EnjoyAds ads = EnjoyAds.initialize(activity, "app-key");
        BannerAd banner = new BannerAd(activity, "main_banner");
        waitFor(banner::isLoaded);
        banner.show();
        assertTrue(activity.findViewById(R.id.root_view) != null);

        // Receiver removal and placement cleanup are checked straight after onDestroy, while the
        // singleton is only expected to clear later, hence the waitFor on getInstance.
        ads.onDestroy();
        assertEquals(0, receivers());
        assertNull(BaseAd.findInstance("main_banner"));
        waitFor(() -> EnjoyAds.getInstance() == null);
        assertNull(activity.findViewById(R.id.root_view));
        assertTrue(support.server.requests("event").stream().anyMatch(r -> "destroy".equals(r.get("event"))));
        // Destroying a shown banner sends exactly one ad_close; running past the rotation period
        // and idling again checks that no timer brings the banner view back or closes it a second
        // time.
        waitFor(() -> closes() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));   // past the banner's rotation
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.root_view));
        assertEquals(1, closes());
    }

    private long closes() {
        return support.server.requests("event").stream().filter(r -> "ad_close".equals(r.get("event"))).count();
    }

    @Test
    public void anActivityRecreatedBeforeTheDestroyIsAnsweredKeepsTheInstanceWithOneReceiver() throws Exception {
        // Initializing on a recreated activity before the server answers the destroy event must
        // return the same instance. After that reply has been processed, the instance must still
        // be set with a single receiver, so the repeated initialize must not register a second
        // one.
        EnjoyAds ads = EnjoyAds.initialize(activity, "app-key");
        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        ads.onDestroy();
        assertSame(ads, EnjoyAds.initialize(recreated, "app-key"));
        EnjoyAds.initialize(recreated, "app-key");
        waitFor(() -> support.server.requests("event").stream().anyMatch(r -> "destroy".equals(r.get("event"))));
        Thread.sleep(300);   // the reply to the destroy event
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(ads, EnjoyAds.getInstance());
        assertEquals(1, receivers());
    }
}
