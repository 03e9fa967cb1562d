package com.fendedex.model;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import standin.GameStandInServer;

/**
 * A game that embeds the SDK as the README says (initial in onCreate, the lifecycle forwarded),
 * the stand-in game server it talks to, and a reset of the SDK's process-wide state between tests
 * (Robolectric keeps static fields across tests).
 */
public class GameTestSupport {
    public GameStandInServer server;

    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            AppUtils.initial(this);
            AppUtils.onCreate(this);
        }

        @Override
        protected void onStart() {
            super.onStart();
            AppUtils.onStart(this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            AppUtils.onResume(this);
        }

        @Override
        protected void onPause() {
            AppUtils.onPause(this);
            super.onPause();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            AppUtils.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    public void start() throws Exception {
        for (String name : new String[]{"serverAppInfo", "loginCallback", "googleCalls", "googlePayCalls", "chargeCallback",
                "activeConnectOp", "facebookCalls", "serverTimeSync", "payTypeId", "landscape", "appId", "appKey",
                "adBuyCallback", "recDownloadCallback", "permissionCallback", "payDialog", "currentActivity", "appContext"}) {
            set(AppUtils.class, name, null);
        }
        for (String name : new String[]{"payInProgress", "sdkInitialized", "googleServiceAvailable"}) {
            set(AppUtils.class, name, false);
        }
        set(AppUtils.class, "moreAppLoading", new java.util.concurrent.atomic.AtomicBoolean(false));
        ((Map<?, ?>) get(AppUtils.class, "acrCallbacks")).clear();
        ((java.util.Set<?>) get(AppUtils.class, "handledResults")).clear();
        SignCheck.enabled = null;
        server = new GameStandInServer();
        AppUtils.changeServer(server.url());
    }

    /** A started game, once the signature check has fired; its store page is cleared from the started intents. */
    public GameActivity game() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor(game::isFinishing);
        shadowOf(game).clearNextStartedActivities();
        return game;
    }

    public void stop() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the SDK works on its own threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out; SDK threads busy: " + AppUtils.getExecutor().getActiveCount(), System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    static Object get(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void set(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
