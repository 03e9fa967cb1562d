/*
 * Tests BannerAd against EnjoyTestSupport's server. A known placement loads, shows inside the
 * activity's content view, reports show and click events, and closes; an unknown placement reports
 * error code 1003 and ignores show. Before each test, setUp starts the server and initializes
 * EnjoyAds with an app key on a fresh activity. The listener records each callback as text in
 * calls.
 */
package link.enjoy.sdk;

import static link.enjoy.sdk.EnjoyTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
    private final EnjoyTestSupport support = new EnjoyTestSupport();
    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        support.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EnjoyAds.initialize(activity, "app-key");
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private BannerAdListener listener() {
        return new BannerAdListener() {
            public void onAdLoaded(String id) { calls.add("loaded " + id); }
            public void onError(String id, AdError error) { calls.add("error " + id + " " + error.getCode()); }
            public void onAdClicked(String id) { calls.add("clicked " + id); }
            public void onBannerShowed(String id) { calls.add("showed " + id); }
            public void onBannerClosed(String id) { calls.add("closed " + id); }
        };
    }

    @Test
    public void bannerLoadsShowsOverContentIsClickedAndCloses() throws Exception {
        // Loading begins once the banner is built; the listener set right after still receives the
        // load and later callbacks.
        final BannerAd banner = new BannerAd(activity, "main_banner", BannerAd.BANNER_GRAVITY_BOTTOM);
        banner.setBannerAdListener(listener());
        waitFor(() -> banner.isLoaded());
        // The mark set before show is sent as the scene of the ad_show event.
        banner.setAdMark("level_end");
        banner.show();
        waitFor(() -> calls.contains("showed main_banner"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        TextView name = content.findViewById(R.id.tv_game_name);
        // The shown name comes from the placement data the server returned.
        assertEquals("Space Miner", name.getText().toString());
        waitFor(() -> support.server.requests("event").stream()
                .anyMatch(r -> "ad_show".equals(r.get("event")) && "level_end".equals(r.get("scene"))));

        // Clicking the banner root opens its store page and logs an ad_click event.
        content.findViewById(R.id.root_view).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.spaceminer", store.getDataString());
        waitFor(() -> support.server.requests("event").stream().anyMatch(r -> "ad_click".equals(r.get("event"))));

        banner.close();
        waitFor(() -> calls.contains("closed main_banner"));
        // Closing removes the banner view from the content.
        assertNull(content.findViewById(R.id.root_view));
    }

    @Test
    public void unknownPlacementReportsNoFill() throws Exception {
        BannerAd banner = new BannerAd(activity, "nowhere");
        banner.setBannerAdListener(listener());
        // No fill arrives through onError as code 1003.
        waitFor(() -> calls.contains("error nowhere 1003"));
        assertFalse(banner.isLoaded());
        banner.show();
        // show on an unloaded banner adds no callback, so the error stays the only entry.
        assertTrue(calls.size() == 1);
    }
}
