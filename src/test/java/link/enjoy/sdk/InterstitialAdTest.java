/*
 * Exercises InterstitialAd from load to close: the ad is fetched from the test server, shown by
 * starting InterstitialActivity through an intent, then clicked, closed or failed. load sets the
 * orientation the server will return before creating the ad, and records every listener callback
 * in calls so tests can compare their order. show waits for the load, tags the ad with a mark and
 * builds InterstitialActivity from the captured intent, because Robolectric only records
 * startActivity and does not launch the activity.
 */
package link.enjoy.sdk;

import static link.enjoy.sdk.EnjoyTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
public class InterstitialAdTest {
    private final EnjoyTestSupport support = new EnjoyTestSupport();
    /**
     * Callback log as short strings; errors carry their code, for example "error " followed by the
     * resource error's code.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private InterstitialAd ad;

    @Before
    public void setUp() throws Exception {
        support.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EnjoyAds.initialize(activity, "app-key");
    }

    private void load(String orientation) {
        // Set before the ad is constructed, because construction starts the load whose reply
        // carries the orientation.
        support.server.orientation = orientation;
        ad = new InterstitialAd(activity, "main_interstitial");
        ad.setInterstitialAdListener(new InterstitialAdListener() {
            public void onAdLoaded(String id) { calls.add("loaded"); }
            public void onError(String id, AdError error) { calls.add("error " + error.getCode()); }
            public void onAdClicked(String id) { calls.add("clicked"); }
            public void onInterstitialShowed(String id) { calls.add("showed"); }
            public void onInterstitialClosed(String id) { calls.add("closed"); }
        });
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private InterstitialActivity show() throws Exception {
        waitFor(() -> ad.isLoaded());
        ad.setAdMark("menu");
        ad.show();
        // The placement id and mark travel as intent extras, and the activity is built from this
        // same intent so it sees them.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("main_interstitial", intent.getStringExtra("placementId"));
        assertEquals("menu", intent.getStringExtra("adMark"));
        return Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
    }

    @Test
    public void interstitialShowsInServersOrientationIsClickedAndClosed() throws Exception {
        load("horizontal");
        InterstitialActivity shown = show();
        // A "horizontal" answer from the server must lock the activity to landscape; "vertical"
        // gives portrait in the other test.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, shown.getRequestedOrientation());
        waitFor(() -> calls.contains("showed"));
        assertEquals("Space Miner", ((TextView) shown.findViewById(R.id.tv_game_name)).getText().toString());
        assertEquals("Install to get", ((TextView) shown.findViewById(R.id.tv_game_description)).getText().toString());

        // Tapping the picture must open a link ending with the ad's package name; the close button
        // then finishes the activity.
        shown.findViewById(R.id.iv_pic).performClick();
        assertTrue(shadowOf(shown).getNextStartedActivity().getDataString().endsWith("com.example.spaceminer"));
        shown.findViewById(R.id.btn_close).performClick();
        assertTrue(shown.isFinishing());
        // Only the first four entries are compared, so a later callback does not break the order
        // check.
        assertEquals(List.of("loaded", "showed", "clicked", "closed"), calls.subList(0, 4));
        // The close event must carry the mark set in show as its scene and the served ad's id.
        waitFor(() -> support.server.requests("event").stream().anyMatch(r -> "ad_close".equals(r.get("event"))
                && "menu".equals(r.get("scene")) && "ad1".equals(r.get("adId"))));
    }

    @Test
    public void pictureThatFailsToLoadEndsWithResourceError() throws Exception {
        load("vertical");
        for (int i = 0; i < 2; i++) {   // the third ad in turn has no picture behind its URL
            InterstitialActivity shown = show();
            waitFor(() -> calls.contains("showed"));
            // Removing "showed" makes the next round wait for a fresh callback rather than the old
            // one; ad.load then fetches the next ad in the server's rotation.
            calls.remove("showed");
            shown.finish();
            ad.load();
        }
        InterstitialActivity shown = show();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, shown.getRequestedOrientation());
        // The failed picture download is reported as RESOURCE_ERROR, after which the activity
        // finishes and an ad_error event is sent.
        waitFor(() -> calls.contains("error " + AdError.RESOURCE_ERROR.getCode()));
        assertTrue(shown.isFinishing());
        waitFor(() -> support.server.requests("event").stream().anyMatch(r -> "ad_error".equals(r.get("event"))));
    }
}
