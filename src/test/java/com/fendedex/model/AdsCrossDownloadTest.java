/*
 * Robolectric tests of the ad, banner, cross-promotion, more-games and resource-download calls of
 * AppUtils, run against a GameTestSupport fixture that is started before each test and stopped
 * after it. The tests drive the public AppUtils calls and read or overwrite private static fields
 * through GameTestSupport.get and set. They use waitFor to poll for work finished on other
 * threads. The download tests seed partial ".dsdl" files and ETags in EtagChecker, then check the
 * finished files and the callback's "success path" string.
 */
package com.fendedex.model;

import static com.fendedex.model.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.fendedex.sdk.r.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsCrossDownloadTest {
    private final GameTestSupport support = new GameTestSupport();
    /**
     * Records AdBuyCallback events in the order they arrive, so the order can be asserted.
     */
    private final List<String> heard = new ArrayList<String>();
    private GameTestSupport.GameActivity game;

    @Before
    public void setUp() throws Exception {
        support.start();
        game = support.game();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void noAdIsReadySoNothingStartsAndTheCallbackHearsTheDelegate() throws Exception {
        AppUtils.initAdBuyCallback(game, new AdBuyCallback() {
            public void buyResultCallback(int result) { heard.add("reward " + result); }
            public void onContentShow() { heard.add("show"); }
            public void onContentDismiss() { heard.add("dismiss"); }
        });
        // || short-circuits, so each start call runs only when its isEnabled check is false. The
        // assertion needs both to be false: no ad type is ready, and starting one reports that
        // nothing started.
        assertFalse(AppUtils.isAdBuyEnabled() || AppUtils.startAdBuy());
        assertFalse(AppUtils.isInterstitialEnabled() || AppUtils.startInterstitial());
        assertFalse(AppUtils.isMoreAppEnabled() || AppUtils.startMoreApp());
        assertFalse(AppUtils.isAdmobEnabled() || AppUtils.startAdmob());
        assertFalse(AppUtils.isFbAdEnabled() || AppUtils.startFbAd());

        // The delegate is read from a private static field so the test can fire its rewarded-video
        // events directly.
        ChartboostAdListener delegate = (ChartboostAdListener) GameTestSupport.get(AppUtils.class, "chartboostDelegate");
        delegate.didDisplayRewardedVideo("Default");
        delegate.didCompleteRewardedVideo("Default", 5);
        delegate.didDismissRewardedVideo("Default");
        // The callback must hear display, then the completion with its reward amount 5, then
        // dismiss, in exactly that order.
        assertEquals(List.of("show", "reward 5", "dismiss"), heard);
    }

    @Test
    public void bannersAreAddedHiddenThenShownAndHidden() throws Exception {
        AppUtils.addAdmobBanner(game, "admob-unit", AppUtils.gravity_bottom_center, AdSize.LARGE_BANNER);
        // The banner view is looked up by the hashCode of the unit id, the view id the test
        // expects addAdmobBanner to assign.
        View admob = game.findViewById("admob-unit".hashCode());
        assertEquals(AdSize.LARGE_BANNER, ((AdView) admob).getAdSize());
        // A new banner starts hidden (GONE) until showAdmobBanner is called.
        assertEquals(View.GONE, admob.getVisibility());
        AppUtils.showAdmobBanner("admob-unit");
        assertEquals(View.VISIBLE, admob.getVisibility());
        AppUtils.hiddenAdmobbanner("admob-unit");
        assertEquals(View.GONE, admob.getVisibility());
        assertTrue(AppUtils.isHadAdmobBanner("admob-unit") && !AppUtils.isHadAdmobBanner("other"));

        AppUtils.addFbBanner(game, "fb-unit", com.facebook.ads.AdSize.BANNER_HEIGHT_50, AppUtils.gravity_top_center);
        ViewGroup content = game.findViewById(android.R.id.content);
        // The Facebook banner is taken as the last child of the content view, so it must be the
        // view added most recently.
        com.facebook.ads.AdView fb = (com.facebook.ads.AdView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.GONE, fb.getVisibility());
        AppUtils.showFbBanner("fb-unit");
        assertEquals(View.VISIBLE, fb.getVisibility());
        AppUtils.hiddenFbbanner("fb-unit");
        assertEquals(View.GONE, fb.getVisibility());
        AppUtils.onDestroy(game);
        // onDestroy must destroy the Facebook banner it added.
        assertTrue(fb.isDestroyed());
    }

    @Test
    public void crossViewAndMoreGamesShowTheServersAppsAndOpenTheTappedOne() throws Exception {
        // Waits until the server's app list has been saved under MORE_APPS_SAVE, which both the
        // cross view and the more-games dialog read.
        waitFor(() -> AppUtils.getValue("MORE_APPS_SAVE", null) != null);
        AppUtils.showCrossView(game);
        Dialog cross = ShadowDialog.getLatestDialog();
        ViewGroup pagers = cross.findViewById(R.id.cross_pagers);
        ViewPager banners = (ViewPager) pagers.getChildAt(0);
        // Two pages means two apps came from the server's list.
        assertEquals(2, banners.getAdapter().getCount());
        ((View) banners.getAdapter().instantiateItem(banners, 1)).performClick();
        // Tapping the second banner must start a view intent whose data ends with that app's
        // package name.
        assertTrue(shadowOf(game).getNextStartedActivity().getDataString().endsWith("com.example.racer"));
        // From here, startActivity throws ActivityNotFoundException when no activity resolves the
        // intent. The next two taps therefore check that the dialog survives a link that nothing
        // can open, which the isShowing check confirms.
        shadowOf(game.getApplication()).checkActivities(true);   // no app here opens the store links
        ((View) banners.getAdapter().instantiateItem(banners, 0)).performClick();
        ViewPager links = (ViewPager) pagers.getChildAt(1);
        ((View) links.getAdapter().instantiateItem(links, 0)).performClick();
        assertTrue(cross.isShowing());
        // Turns the check off again so later starts in this test are recorded normally.
        shadowOf(game.getApplication()).checkActivities(false);

        AppUtils.startMyMoreApp(game);
        Dialog more = ShadowDialog.getLatestDialog();
        ViewGroup tiles = more.findViewById(R.id.flowLayout);
        // One tile per app in the saved list.
        assertEquals(2, tiles.getChildCount());
        tiles.getChildAt(0).performClick();
        assertTrue(shadowOf(game).getNextStartedActivity().getDataString().endsWith("com.example.puzzle"));
    }

    @Test
    public void moreGamesNeedTheSavedList() throws Exception {
        AppUtils.removeValue("MORE_APPS_SAVE");
        Dialog before = ShadowDialog.getLatestDialog();
        AppUtils.startMyMoreApp(game);
        // Without the saved list no dialog appears, so the latest dialog is the same one as before
        // the call.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    /**
     * Builds the quoted, lowercase hex MD5 of the UTF-8 text, the ETag form the tests store in
     * EtagChecker and expect back after a download.
     */
    private static String etag(String content) throws Exception {
        StringBuilder hex = new StringBuilder("\"");
        for (byte b : MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8))) {
            // b & 0xff makes the byte unsigned, so %02x prints two digits: the byte -1 prints as
            // "ff" rather than a sign-extended value.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.append('"').toString();
    }

    /**
     * Starts the resource download and blocks until the callback fires, then returns its first
     * report as "success path", for example "true " followed by the save folder.
     */
    private String download() throws Exception {
        final List<String> done = new ArrayList<String>();
        AppUtils.startResDownload(game, (success, path) -> done.add(success + " " + path));
        waitFor(() -> !done.isEmpty());
        return done.get(0);
    }

    @Test
    public void resourcesAreDownloadedResumedWhileTheirETagHoldsAndFetchedAnewOtherwise() throws Exception {
        File dir = new File(AppUtils.getSaveFilePath(game));
        String level2 = support.server.files.get("level2.dat");
        // level2's part holds its first 10 characters, and its stored ETag matches the server's
        // content, so this download can resume from where the part ends.
        try (FileOutputStream partial = new FileOutputStream(new File(dir, "level2.dat.dsdl"))) {
            partial.write(level2.substring(0, 10).getBytes(StandardCharsets.UTF_8));
        }
        EtagChecker.put("level2.dat", etag(level2));
        // level1's part holds unrelated bytes and its stored ETag is different, so the download
        // must throw the part away and fetch the whole file.
        try (FileOutputStream stale = new FileOutputStream(new File(dir, "level1.dat.dsdl"))) {
            stale.write("old data that is not the file".getBytes(StandardCharsets.UTF_8));
        }
        EtagChecker.put("level1.dat", "\"an-older-version\"");

        assertEquals("true " + dir.getPath(), download());
        // Resuming must give exactly the server's text, not the kept 10 characters plus a repeat
        // of them.
        assertEquals(level2, new String(Files.readAllBytes(new File(dir, "level2.dat").toPath()), StandardCharsets.UTF_8));
        assertEquals("first level data", new String(Files.readAllBytes(new File(dir, "level1.dat").toPath()), StandardCharsets.UTF_8));
        // After a fresh download the stored ETag becomes the one for the new content.
        assertEquals(etag("first level data"), EtagChecker.get("level1.dat"));
    }

    @Test
    public void aRedirectIsFollowedAndAWholeFileSentForARangeReplacesThePart() throws Exception {
        final String level2 = support.server.files.get("level2.dat");
        final String level2Tag = etag(level2);
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {   // sends the whole file whatever Range asks
            if (exchange.getRequestURI().getPath().equals("/moved")) {
                // A 302 from "/moved" points at level1 on the main test server.
                exchange.getResponseHeaders().add("Location", support.server.url() + "files/level1.dat");
                exchange.sendResponseHeaders(302, -1);
            } else {
                byte[] body = level2.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("ETag", level2Tag);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        other.start();
        String base = "http://127.0.0.1:" + other.getAddress().getPort();
        File dir = new File(AppUtils.getSaveFilePath(game));
        try (FileOutputStream partial = new FileOutputStream(new File(dir, "whole.dat.dsdl"))) {
            partial.write(level2.substring(0, 10).getBytes(StandardCharsets.UTF_8));
        }
        EtagChecker.put("whole.dat", level2Tag);
        // Replaces the server's resource list so only these two entries are downloaded.
        AppUtils.getServerAppInfo().resources.clear();
        AppUtils.getServerAppInfo().resources.put("moved.dat", base + "/moved");
        AppUtils.getServerAppInfo().resources.put("whole.dat", base + "/whole");
        // With automatic redirects off, moved.dat can only end up with level1's content if the
        // download code follows the Location header itself.
        HttpURLConnection.setFollowRedirects(false);   // as a redirect to another protocol is not followed
        try {
            assertEquals("true " + dir.getPath(), download());
        } finally {
            // Restored in finally because setFollowRedirects is a JVM-wide static and would
            // otherwise affect later tests.
            HttpURLConnection.setFollowRedirects(true);
            other.stop(0);
        }
        assertEquals("first level data", new String(Files.readAllBytes(new File(dir, "moved.dat").toPath()), StandardCharsets.UTF_8));
        // whole.dat must equal level2 exactly. A 200 answer to a ranged request must replace the
        // part, not be appended to it.
        assertEquals(level2, new String(Files.readAllBytes(new File(dir, "whole.dat").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void withoutTheServersInfoTheDownloadFails() throws Exception {
        // Waits for the server info to load first, so that a late load cannot fill the field again
        // after it is cleared.
        waitFor(() -> GameTestSupport.get(AppUtils.class, "serverAppInfo") != null);
        support.stop();
        GameTestSupport.set(AppUtils.class, "serverAppInfo", null);
        // With the server stopped and no info, the callback gets false and a null path, and the
        // info stays null.
        assertEquals("false null", download());
        assertNull(AppUtils.getServerAppInfo());
    }
}
