/*
 * Drives the SDK's login flows through its dialog, the FendeDexActivity host and external sign-in
 * screens, recording every LoginCallback outcome in logins as "unid name" or "failed". Guest,
 * registered-account, Google, Amazon and Facebook logins are covered. Answers from external
 * screens are injected by calling the game's onActivityResult with the request code the SDK
 * listens on. Each test starts from reset SDK state and a new server.
 */
package com.fendedex.model;

import static com.fendedex.model.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

import com.facebook.internal.CallbackManagerImpl;
import com.google.android.gms.auth.api.Auth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import com.fendedex.sdk.r.R;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final GameTestSupport support = new GameTestSupport();
    private final List<String> logins = new ArrayList<String>();
    /**
     * Successful logins are flattened to "unid name" so tests can compare two logins as strings;
     * any failure is just "failed".
     */
    private final LoginCallback callback = new LoginCallback() {
        public void callback(boolean isSuccess, Bundle user) {
            logins.add(isSuccess ? user.getString("unid") + " " + user.getString("name") : "failed");
        }
    };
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

    /**
     * Relies on startLogin showing its dialog synchronously on the main thread, so the latest
     * dialog is the login dialog.
     */
    private Dialog login() {
        AppUtils.startLogin(game, callback);
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void guestButtonLogsInAndClosesTheDialog() throws Exception {
        Dialog dialog = login();
        assertTrue(dialog instanceof SdkDialog && dialog.isShowing());
        dialog.findViewById(R.id.login_guest).performClick();
        waitFor(() -> logins.size() == 1);
        assertFalse(dialog.isShowing());
        // The guest's name is "Player " followed by its unid.
        assertEquals(AppUtils.getUnid() + " Player " + AppUtils.getUnid(), logins.get(0));
    }

    @Test
    public void registeredAccountLogsInOnlyWithItsPassword() throws Exception {
        Dialog dialog = login();
        dialog.findViewById(R.id.login_register).performClick();
        type(dialog, R.id.page_account, "anna");
        type(dialog, R.id.page_pwd, "secret");
        // A mismatched second password shows the pwd_not_same toast and logs nobody in; after
        // correcting it, registering also logs the new account in.
        type(dialog, R.id.page_pwd2, "other");
        dialog.findViewById(R.id.page_submit).performClick();
        assertEquals(game.getString(R.string.pwd_not_same), ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.page_pwd2, "secret");
        dialog.findViewById(R.id.page_submit).performClick();
        waitFor(() -> logins.size() == 1);
        assertTrue(logins.get(0).endsWith(" anna"));

        // A wrong password leaves the dialog open and shows a toast beginning "Wrong password";
        // the right one yields the same "unid name" string as the registration login.
        dialog = login();
        type(dialog, R.id.login_account, "anna");
        type(dialog, R.id.login_pwd, "wrong");
        dialog.findViewById(R.id.login_submit).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Wrong password"));
        assertTrue(dialog.isShowing());
        type(dialog, R.id.login_pwd, "secret");
        dialog.findViewById(R.id.login_submit).performClick();
        waitFor(() -> logins.size() == 2);
        assertEquals(logins.get(0), logins.get(1));
    }

    @Test
    public void fendeDexActivityHostsThePagesAndGoesBack() throws Exception {
        AppUtils.startLogin(game, callback);
        // The dialog is dismissed so FendeDexActivity hosts the pages instead; it opens on the
        // login page, and setting then forget leads to the phone page.
        ShadowDialog.getLatestDialog().dismiss();
        FendeDexActivity host = Robolectric.buildActivity(FendeDexActivity.class).setup().get();
        host.findViewById(R.id.login_setting).performClick();
        host.findViewById(R.id.setting_forget).performClick();
        assertTrue(host.findViewById(R.id.page_phone) != null);
        // Each back press returns one page: phone page to settings, settings to login, and from
        // login the host finishes, which reports "failed" to the callback given to startLogin.
        host.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(host.findViewById(R.id.setting_editpwd) != null);
        host.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(host.findViewById(R.id.login_guest) != null);
        host.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(host.isFinishing());
        waitFor(() -> logins.contains("failed"));
    }

    @Test
    public void googleAccountChosenOnGooglesScreenLogsIn() throws Exception {
        // After the sign-in intent's action is checked, an OK answer on request code 9004 with id
        // and displayName extras logs in; the server receives the id as socialId.
        AppUtils.googleLogin(game, false, callback);
        Intent signIn = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Auth.GoogleSignInApi.ACTION, signIn.getAction());
        game.onActivityResult(9004, Activity.RESULT_OK,
                new Intent().putExtra("id", "g-42").putExtra("displayName", "Gina").putExtra("email", "gina@example.com"));
        waitFor(() -> logins.size() == 1);
        assertTrue(logins.get(0).endsWith(" Gina"));
        assertEquals("g-42", support.server.requests("googleLogin").get(0).get("socialId"));

        // A cancelled sign-in screen reports "failed" instead of leaving the callback waiting.
        AppUtils.googleLogin(game, false, callback);
        game.onActivityResult(9004, Activity.RESULT_CANCELED, null);
        waitFor(() -> logins.size() == 2);
        assertEquals("failed", logins.get(1));
    }

    @Test
    public void amazonLoginUsesTheSavedAmazonPlayer() throws Exception {
        // The first call, made with no AMAZON_LOGIN value saved, adds no entry before the second
        // one logs in; after a player JSON is saved, the login takes its alias as the name.
        AppUtils.amazonLogin(game, callback);
        AppUtils.saveValue("AMAZON_LOGIN", "{\"playerId\":\"amzn-1\",\"alias\":\"Ama\",\"avatarUrl\":\"\"}");
        AppUtils.amazonLogin(game, callback);
        waitFor(() -> logins.size() == 1);
        assertTrue(logins.get(0).endsWith(" Ama"));
    }

    @Test
    public void facebookLoginCancelledOnFacebooksScreenFails() throws Exception {
        // The started Facebook screen is consumed, then a cancel on the Facebook Login request
        // code from CallbackManagerImpl yields "failed".
        AppUtils.facebookLogin(game, callback);
        shadowOf(game).getNextStartedActivityForResult();
        game.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_CANCELED, null);
        waitFor(() -> logins.size() == 1);
        assertEquals("failed", logins.get(0));
    }
}
