/*
 * Covers startup and account plumbing under Robolectric: the app config fetched at first start,
 * the closing of an unregistered copy, language and debug switches, guest login, events,
 * server-side online config and time, app-link and crash reporting, and location, device id and
 * user code. Each test starts and stops a GameTestSupport. The static guest helper is shared with
 * PlayerDataTest and returns the unid of a fresh guest. Asynchronous answers are collected in
 * lists and awaited with waitFor before the assertions read them.
 */
package com.fendedex.model;

import static com.fendedex.model.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    private final GameTestSupport support = new GameTestSupport();

    @Before
    public void setUp() throws Exception {
        support.start();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void initialFetchesTheAppConfigAndTheSignatureCheckStopsAnUnregisteredCopy() throws Exception {
        // Built directly rather than through support.game(), so this first start's own requests
        // are observed: the app request carries appid 10001, and the welcome value arrives
        // afterwards.
        GameTestSupport.GameActivity game = Robolectric.buildActivity(GameTestSupport.GameActivity.class).setup().get();
        waitFor(() -> "Hello from the server".equals(AppUtils.getOnlineConfig("welcome", null)));
        assertEquals("10001", support.server.requests("app").get(0).get("appid"));
        // The signature check finishes the activity and opens the store page for this package.
        waitFor(game::isFinishing);
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals("market://details?id=" + game.getPackageName(), store.getDataString());

        AppUtils.updateLang(AppUtils.TRADITIONAL_CHINESE);
        assertEquals(AppUtils.TRADITIONAL_CHINESE, AppUtils.findLang());
        AppUtils.setDebugable(true);
        assertTrue(AppUtils.isDebugable());
        // Set back to off so later tests run with debug disabled.
        AppUtils.setDebugable(false);
    }

    /** A guest login, as the game does before calls that need a player. */
    static String guest(GameTestSupport.GameActivity game) throws Exception {
        // Blocks until the login callback fires, then reads unid from the first Bundle received;
        // isSuccess is not checked.
        final List<Bundle> users = new ArrayList<Bundle>();
        AppUtils.guestLogin(game, new LoginCallback() {
            public void callback(boolean isSuccess, Bundle user) {
                users.add(user);
            }
        });
        waitFor(() -> !users.isEmpty());
        return users.get(0).getString("unid");
    }

    @Test
    public void eventsOnlineConfigAndServerTimeComeFromTheServer() throws Exception {
        GameTestSupport.GameActivity game = support.game();
        String unid = guest(game);
        assertEquals(unid, AppUtils.getUnid());
        final List<Object> results = new ArrayList<Object>();
        // The three calls are awaited one by one, so index 1 is the stored level_done event (value
        // 3) and index 2 is the query for an event never logged, which reports no success.
        AppUtils.logEventByUnid("level_done", "3", results::add);
        waitFor(() -> results.size() == 1);
        AppUtils.queryLastEventByUnid("level_done", results::add);
        waitFor(() -> results.size() == 2);
        AppUtils.queryLastEventByUnid("never_logged", results::add);
        waitFor(() -> results.size() == 3);
        assertTrue(((EventData) results.get(1)).isSuccess());
        assertTrue(((EventData) results.get(1)).getData().contains("\"value\":\"3\""));
        assertTrue(!((EventData) results.get(2)).isSuccess());

        results.clear();
        AppUtils.getOnlineConfigOnServer("welcome", results::add);
        waitFor(() -> results.size() == 1);
        // The missing key and the time query are not awaited separately, so their order is open;
        // the test checks that a null is present and that some Long is within 5 seconds of the
        // local clock, not their positions.
        AppUtils.getOnlineConfigOnServer("missing", results::add);
        AppUtils.queryTime(results::add);
        waitFor(() -> results.size() == 3);
        assertEquals("Hello from the server", results.get(0));
        assertTrue(results.contains(null));
        // Server time is compared in seconds.
        long now = System.currentTimeMillis() / 1000;
        assertTrue(results.stream().anyMatch(r -> r instanceof Long && Math.abs((Long) r - now) < 5));
    }

    @Test
    public void appLinkAndCrashAreReportedToTheServer() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/invite?from=10001"));
        // The activity launched with a VIEW intent keeps the link until it is sent.
        Robolectric.buildActivity(GameTestSupport.GameActivity.class, link).setup();
        support.game();   // a start hands the saved link over (already the first, if its worker ran after the save)
        // The saved link key turns null once it is reported, and the first appLink request carries
        // the full URL.
        waitFor(() -> AppUtils.getValue("fendedex_applinks_cb", null) == null);
        assertEquals("https://game.example/invite?from=10001", support.server.requests("appLink").get(0).get("url"));

        // A saved exception goes out as an event with id FENDEDEX_EXCEPTION_ARRAY whose value
        // holds the message; the stored array is cleared afterwards.
        AppUtils.saveException(new IllegalStateException("boom"));
        waitFor(() -> support.server.requests("event").stream().anyMatch(r -> "FENDEDEX_EXCEPTION_ARRAY".equals(r.get("eventId"))
                && r.get("value").contains("boom")));
        waitFor(() -> AppUtils.getValue("FENDEDEX_EXCEPTION_ARRAY", null) == null);
    }

    @Test
    public void locationDeviceAndUserCode() throws Exception {
        GameTestSupport.GameActivity game = support.game();
        // Permissions, an enabled network provider and a last-known fix are all set before
        // loadLocation, which reads the fix back (latitude 51.5).
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        LocationManager manager = (LocationManager) game.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        GeoLocation location = AppUtils.loadLocation(game);
        assertEquals(51.5, location.getLatitude(), 0.001);

        // deviceUid gives the same value on repeated calls.
        assertEquals(AppUtils.deviceUid(), AppUtils.deviceUid());
        String unid = guest(game);
        // The user code comes from the unid times 1000 plus 10001, passed to
        // UserCodeUtils.generate with 10; a unid of 7 would give 17001.
        assertEquals(UserCodeUtils.generate(Long.parseLong(unid) * 1000 + 10001, 10), AppUtils.userCode());
        assertEquals("US", AppUtils.getUserLocation());
    }
}
