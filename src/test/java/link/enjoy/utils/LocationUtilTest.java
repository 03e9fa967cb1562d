/*
 * Tests LocationUtil's path from permission to reported address. The ParisGeocoder shadow replaces
 * Robolectric's Geocoder so any fix resolves to an address in Paris, and setUp gives the GPS
 * provider a cached last-known fix at 48.85, 2.35. Without the location permissions, getLocation
 * starts PermissionActivity with them as an extra; the tests build that activity from the recorded
 * intent and call onRequestPermissionsResult directly, because no permission dialog appears under
 * Robolectric. The outcome reaches the callback, which records the locality or "fail" in found.
 */
package link.enjoy.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import link.enjoy.sdk.EnjoyAds;
import link.enjoy.sdk.EnjoyTestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationUtilTest.ParisGeocoder.class)
public class LocationUtilTest {
    /**
     * Coarse then fine: this order must match the permissions extra sent to PermissionActivity,
     * because assertArrayEquals compares element by element.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private final List<String> found = new ArrayList<>();
    private final LocationUtil.LocationCallback callback = new LocationUtil.LocationCallback() {
        public void onLocationSuccess(Address location) { found.add(location.getLocality()); }
        public void onLocationFail() { found.add("fail"); }
    };
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Cached fix used when permission is already granted;
        // withoutACachedFixTheNextOneIsReported clears it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Robolectric's Geocoder finds nothing; this one places every fix in Paris. */
    @Implements(Geocoder.class)
    public static class ParisGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address paris = new Address(Locale.US);
            paris.setCountryName("France");
            paris.setLocality("Paris");
            paris.setLatitude(latitude);
            paris.setLongitude(longitude);
            return List.of(paris);
        }
    }

    @Test
    public void grantedPermissionReportsTheAddressOnFirstStart() throws Exception {
        // Granting before initialize lets onStart read the cached fix and send it to the location
        // endpoint without going through PermissionActivity.
        shadowOf(app).grantPermissions(LOCATION);
        EnjoyTestSupport support = new EnjoyTestSupport();
        support.start();
        EnjoyAds ads = EnjoyAds.initialize(Robolectric.buildActivity(Activity.class).setup().get(), "app-key");
        ads.onStart();
        EnjoyTestSupport.waitFor(() -> !support.server.requests("location").isEmpty());
        Map<String, String> location = support.server.requests("location").get(0);
        assertEquals("Paris", location.get("locality"));
        // The latitude arrives through the geocoded address, which carries the cached fix's 48.85.
        assertEquals("48.85", location.get("latitude"));
        support.stop();
    }

    @Test
    public void missingPermissionIsAskedThroughPermissionActivity() {
        LocationUtil.getLocation(app, callback);
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertArrayEquals(LOCATION, ask.getStringArrayExtra("permissions"));
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the Application
        // context rather than from an Activity.
        assertTrue((ask.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        shadowOf(app).grantPermissions(LOCATION);
        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(8, LOCATION, new int[]{granted, granted});
        assertEquals(List.of("Paris"), found);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutACachedFixTheNextOneIsReported() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With no cached fix and GPS enabled, the code has to wait for a location update;
        // simulateLocation delivers one and idle runs the listener on the main looper.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationUtil.getLocation(app, callback);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(app).grantPermissions(LOCATION);
        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(8, LOCATION, new int[]{granted, granted});
        // The activity finishes right after the grant, before any fix exists, so the address can
        // only arrive later through the update.
        assertTrue(activity.isFinishing());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Paris"), found);
    }

    @Test
    public void deniedPermissionReportsAFailure() {
        LocationUtil.getLocation(app, callback);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        int denied = PackageManager.PERMISSION_DENIED;
        // Both permissions denied yields one onLocationFail, recorded as "fail", and the activity
        // still finishes.
        activity.onRequestPermissionsResult(8, LOCATION, new int[]{denied, denied});
        assertEquals(List.of("fail"), found);
        assertTrue(activity.isFinishing());
    }
}
