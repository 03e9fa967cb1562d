/*
 * Walks the game SDK through a typical session against a local GameStandInServer, printing each
 * outcome. The session covers the first-start config, the signature check, guest login through the
 * login dialog, an event, a leaderboard score, server time, a CD key, a world leaderboard query,
 * and a purchase answered by the billing component. The server is set with AppUtils.changeServer
 * before the activity is built, so every call reaches it. Results are appended to StringBuilders
 * and awaited by content or line count, with waitFor idling the main looper between polls.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;

import com.fendedex.model.AppUtils;
import com.fendedex.model.ChargeCallback;
import com.fendedex.model.EventData;
import com.fendedex.model.GameTestSupport.GameActivity;
import com.fendedex.model.LBoardStatus;
import com.fendedex.model.LoginCallback;
import com.fendedex.model.QueryLBoardInf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.GameStandInServer;

/**
 * The game SDK's example: a game Activity that embeds AppUtils (GameTestSupport.GameActivity: initial
 * in onCreate, the lifecycle forwarded), run by Robolectric against the stand-in game server. Start it with
 * mvn test -Dtest=example.GameSdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameSdkExample {

    static void print(String line) {
        System.out.println("[GameSdkExample] " + line);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1000 tries about 10 ms apart, roughly ten seconds; returns without error when time
        // runs out.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        GameStandInServer server = new GameStandInServer();
        // The CD key is registered before the session so the later redemption finds it.
        server.cdkeys.put("WELCOME-1", "{\"gems\":20}");
        AppUtils.changeServer(server.url());
        print("stand-in game server at " + server.url());
        final GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor(() -> AppUtils.getOnlineConfig("welcome", null) != null);
        print("online config welcome = " + AppUtils.getOnlineConfig("welcome", null));
        // The copy is not signed as registered, so the activity finishes and opens the store page;
        // the calls below still use this activity.
        waitFor(game::isFinishing);
        print("signature check: this copy is not signed as registered, store page opened: "
                + shadowOf(game).getNextStartedActivity().getDataString());

        final StringBuilder login = new StringBuilder();
        AppUtils.startLogin(game, new LoginCallback() {
            public void callback(boolean isSuccess, Bundle user) {
                login.append(isSuccess ? "logged in as " + user.getString("name") + " (unid " + user.getString("unid") + ")" : "login failed");
            }
        });
        // startLogin shows a dialog; pressing its guest button logs in, and the callback fills
        // login.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.fendedex.sdk.r.R.id.login_guest).performClick();
        waitFor(() -> login.length() > 0);
        print("login dialog, guest button: " + login);

        final StringBuilder results = new StringBuilder();
        AppUtils.logEventByUnid("level_done", "1", (EventData data) -> results.append("event logged: ").append(data.getData()).append('\n'));
        AppUtils.putLBoard("weekly", 1200);
        AppUtils.queryTime(seconds -> results.append("server time: ").append(seconds).append('\n'));
        AppUtils.useCdkey("WELCOME-1", (ok, data, message) -> results.append("cd key: ").append(ok).append(' ').append(data).append('\n'));
        // The event, time and CD key callbacks add one line each. putLBoard has no callback, so
        // its arrival is read from the server's lboardPut log before the world query adds the
        // fourth line.
        waitFor(() -> results.toString().split("\n").length == 3);
        waitFor(() -> !server.requests("lboardPut").isEmpty());
        AppUtils.queryForLBoardWorld("weekly", 10, new QueryLBoardInf() {
            // Left empty so only the remote answer adds a line.
            public void cacheCallback(LBoardStatus status) {
            }

            public void remoteCallback(LBoardStatus status) {
                results.append("world leaderboard: my rank ").append(status.getMyValue().getRank()).append(", score ")
                        .append(status.getMyValue().getScore()).append('\n');
            }
        });
        waitFor(() -> results.toString().split("\n").length == 4);
        for (String line : results.toString().split("\n")) {
            print(line);
        }

        final StringBuilder pay = new StringBuilder();
        AppUtils.initChargeCallback(new ChargeCallback() {
            public void callback(boolean result, String productId, String payload) {
                pay.append(result).append(' ').append(productId).append(' ').append(payload);
            }
        });
        AppUtils.startPay(game, "gems_100", "example-order");
        // startPay opens the purchase screen for a result. The test takes that intent, gets the
        // result code and data from InAppBillingService.purchaseScreenResult, and feeds them to
        // onActivityResult, which ends in the ChargeCallback.
        org.robolectric.shadows.ShadowActivity.IntentForResult buy = shadowOf(game).getNextStartedActivityForResult();
        Object[] answer = com.android.vending.billing.InAppBillingService.purchaseScreenResult(buy.intent);
        game.onActivityResult(buy.requestCode, (Integer) answer[0], (android.content.Intent) answer[1]);
        waitFor(() -> pay.length() > 0);
        print("startPay gems_100 (the billing stand-in answers unpaid): " + pay);
        print("products: " + AppUtils.loadProductJson());
        server.stop();
    }
}
