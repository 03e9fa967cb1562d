/*
 * Tests WallAd's dialog of several ads, shown one per row in portrait and two per row in
 * landscape. show sets the server's orientation, creates the wall, waits for the loaded callback,
 * shows it and takes the latest dialog from Robolectric. It then measures and lays out the list at
 * 800 by 1600 pixels by hand, so that the ListView creates the row views the tests reach through
 * getChildAt.
 */
package link.enjoy.sdk;

import static link.enjoy.sdk.EnjoyTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallAdTest {
    private final EnjoyTestSupport support = new EnjoyTestSupport();
    /**
     * Callback log in arrival order; tests read its last entry to see the callback a click
     * produced.
     */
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

    private Dialog show(String orientation) throws Exception {
        // Set before the wall is created, because creating it starts the load whose reply carries
        // the orientation.
        support.server.orientation = orientation;
        final WallAd wall = new WallAd(activity, "main_wall");
        wall.setWallAdListener(new WallAdListener() {
            public void onAdLoaded(String id) { calls.add("loaded"); }
            public void onError(String id, AdError error) { calls.add("error"); }
            public void onAdClicked(String id) { calls.add("clicked"); }
            public void onWallShowed(String id) { calls.add("showed"); }
            public void onWallClosed(String id) { calls.add("closed"); }
        });
        waitFor(() -> calls.contains("loaded"));
        wall.show();
        waitFor(() -> calls.contains("showed"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list_all_games);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        return dialog;
    }

    @Test
    public void portraitWallListsOneAdPerRowAndOpensTheTappedOne() throws Exception {
        Dialog dialog = show("vertical");
        ListView list = dialog.findViewById(R.id.list_all_games);
        // Three ads in portrait give three rows; row 1 holds the second ad, whose package is
        // com.example.wordgarden.
        assertEquals(3, list.getAdapter().getCount());
        list.getChildAt(1).findViewById(R.id.layout_first).performClick();
        // Each click starts an activity whose data ends with the tapped ad's package, and it is
        // reported as the most recent callback.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("com.example.wordgarden"));
        assertEquals("clicked", calls.get(calls.size() - 1));

        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> calls.contains("closed"));
        waitFor(() -> support.server.requests("event").stream().anyMatch(r -> "ad_close".equals(r.get("event"))));
    }

    @Test
    public void landscapeWallPairsAdsAndHidesTheMissingSecond() throws Exception {
        ListView list = show("horizontal").findViewById(R.id.list_all_games);
        // The same three ads in pairs give two rows, since 3 / 2 rounded up is 2, and the second
        // row holds only the third ad.
        assertEquals(2, list.getAdapter().getCount());
        View last = list.getChildAt(1);
        // The empty second slot of the last row is INVISIBLE, hidden while still keeping its
        // space.
        assertEquals(View.INVISIBLE, last.findViewById(R.id.rl_second).getVisibility());
        // Row 0's second slot is the second ad (wordgarden) and row 1's first slot is the third
        // (pixelracer), matching the pairing order.
        list.getChildAt(0).findViewById(R.id.rl_second).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("com.example.wordgarden"));
        last.findViewById(R.id.layout_first).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("com.example.pixelracer"));
    }
}
