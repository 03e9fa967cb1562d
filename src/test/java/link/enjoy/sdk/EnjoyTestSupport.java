package link.enjoy.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.AdsStandInServer;

/**
 * Starts the stand-in ads server for a test, points AdServer at it, and forgets the SDK's
 * process-wide state between tests (Robolectric keeps static fields across tests).
 */
public class EnjoyTestSupport {
    public AdsStandInServer server;

    public void start() throws Exception {
        clear(EnjoyAds.class, "instance");
        clear(AppInfo.class, "instance");
        ((Map<?, ?>) field(BaseAd.class, "instances").get(null)).clear();
        server = new AdsStandInServer();
        AdServer.baseUrl = server.url();
    }

    public void stop() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (requests and Glide run on real threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void clear(Class<?> type, String name) throws Exception {
        field(type, name).set(null, null);
    }
}
