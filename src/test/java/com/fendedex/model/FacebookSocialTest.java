/*
 * Robolectric tests of the Facebook social calls in AppUtils and of ShareActivity and
 * FacebookSocialConnectActivity. The current AccessToken is cleared before and after each test, so
 * a login never carries from one test to the next. facebookToken installs a token with the chosen
 * permissions, and cancelFacebookLogin answers the next login screen with RESULT_CANCELED under
 * the Login request code. Callback results are collected in results in arrival order.
 */
package com.fendedex.model;

import static com.fendedex.model.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.ShareLinkContent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookSocialTest {
    private final GameTestSupport support = new GameTestSupport();
    private final List<Object> results = new ArrayList<Object>();
    private GameTestSupport.GameActivity game;

    @Before
    public void setUp() throws Exception {
        support.start();
        game = support.game();
        AccessToken.setCurrentAccessToken(null);
    }

    @After
    public void tearDown() {
        AccessToken.setCurrentAccessToken(null);
        support.stop();
    }

    private static void facebookToken(String... permissions) {
        // Valid for one hour from now, for user id "fb-7", which the friends upload is expected to
        // send as socialId.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "1234567890", "fb-7", Arrays.asList(permissions), null, null,
                new Date(System.currentTimeMillis() + 3600000), new Date(), new Date()));
    }

    /** Facebook's login screen, closed without logging in. */
    private void cancelFacebookLogin() throws Exception {
        // Takes the started login activity off the queue before answering it, so the next call's
        // login screen is found fresh.
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        shadowOf(game).getNextStartedActivityForResult();
        game.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_CANCELED, null);
    }

    @Test
    public void withoutALoginEachSocialCallAsksForOneAndFailsOnCancel() throws Exception {
        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse("https://game.example")).build();
        // Each call is followed by its own cancel, so the four logins never overlap.
        AppUtils.doShare(game, new ShareContentRef(content, results::add));
        cancelFacebookLogin();
        AppUtils.doLikePage(game, "page-1", (liked, page) -> results.add(liked + " " + page));
        cancelFacebookLogin();
        AppUtils.queryLikeStatus(game, "page-1", results::add);
        cancelFacebookLogin();
        AppUtils.connectSocialFacebook(game, results::add);
        cancelFacebookLogin();
        waitFor(() -> results.size() == 4);
        // In call order: the share reports false, the like reports false for its page, the like
        // status is null and the connect reports false.
        assertEquals(Arrays.asList(false, "false page-1", null, false), results);
    }

    @Test
    public void withALoginDialogsFacebookCantShowHereFail() throws Exception {
        facebookToken("email", "public_profile", "user_friends", "user_likes");
        // With a login, the invite and like dialogs cannot open under Robolectric and report
        // failure. Their order is not fixed, so the test checks with contains.
        AppUtils.doAppInvites(game, new AppInviteRef("https://game.example/invite", null, results::add));
        AppUtils.doLikePage(game, "page-1", (liked, page) -> results.add(liked + " " + page));
        waitFor(() -> results.size() == 2);
        assertTrue(results.contains(false) && results.contains("false page-1"));
        AppUtils.loadConnectSocialFacebookName(results::add);
        waitFor(() -> results.size() == 3);
        // The name load also comes back null.
        assertNull(results.get(2));
    }

    @Test
    public void friendsAreUploadedAndKeptAndDisconnectTellsTheServer() throws Exception {
        facebookToken("email", "public_profile", "user_friends");
        // Registers a guest and keeps its unid to check the disconnect request.
        String unid = SetupTest.guest(game);
        JSONArray friends = new JSONArray().put(new JSONObject().put("id", "fb-8").put("name", "Ben"));
        AppUtils.getFriendsCallback().onCompleted(friends, null);
        waitFor(() -> !support.server.requests("friends").isEmpty());
        // The first friends request carries the token's user id as socialId.
        assertEquals("fb-7", support.server.requests("friends").get(0).get("socialId"));
        // The uploaded list is kept locally, keyed by the Facebook type code.
        assertTrue(AppUtils.loadFriendDataByType(ThirdPartyType.FACEBOOK.getCode()).contains("\"id\":\"fb-8\""));

        AppUtils.disconnectSocialFacebook(() -> results.add("disconnected"));
        waitFor(() -> results.size() == 1);
        // Disconnecting logs out, clears the token and sends the guest's unid to the server.
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(unid, support.server.requests("disconnectSocial").get(0).get("unid"));

        AppUtils.sysShare("Come play");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        // sysShare starts a chooser whose wrapped intent carries the text as EXTRA_TEXT.
        assertEquals("Come play", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void appLinkOpensShareActivityWhichKeepsTheLinkAndStartsTheGame() throws Exception {
        ComponentName launcher = new ComponentName(game, GameTestSupport.GameActivity.class);
        // Registers the game as the launcher activity so ShareActivity can find the app's launch
        // intent.
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(launcher, main);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/share?ref=abc"));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, link).setup().get();
        assertTrue(share.isFinishing());
        // The opened link is kept under "fendedex_applinks_cb".
        assertEquals("https://game.example/share?ref=abc", AppUtils.getValue("fendedex_applinks_cb", null));
        assertEquals(launcher, shadowOf(share).getNextStartedActivity().getComponent());
    }

    @Test
    public void shareActivityFinishesAShareOrInviteThatNoCallerHandedIn() throws Exception {
        facebookToken("email", "public_profile", "user_friends");
        for (String op : new String[] {"1", "2"}) {
            // For each saved op value, with status "0" and a login, ShareActivity finishes at once
            // when no caller handed it content.
            AppUtils.saveValue("facebook_op", op);
            AppUtils.saveValue("facebook_status", "0");
            assertTrue(Robolectric.buildActivity(ShareActivity.class).setup().get().isFinishing());
        }
        AccessToken.setCurrentAccessToken(null);
        AppUtils.saveValue("facebook_status", "0");
        // Without a login, ShareActivity asks to log in and finishes once the login is cancelled.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        waitFor(() -> shadowOf(share).peekNextStartedActivityForResult() != null);
        share.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_CANCELED, null);
        assertTrue(share.isFinishing());
    }

    @Test
    public void socialConnectActivityLogsInAgainAndFinishesWhenCancelled() throws Exception {
        facebookToken("email");
        FacebookSocialConnectActivity connect = Robolectric.buildActivity(FacebookSocialConnectActivity.class).setup().get();
        // A token with only the email permission is cleared when the activity starts, so a new
        // login is asked for.
        assertNull(AccessToken.getCurrentAccessToken());
        waitFor(() -> shadowOf(connect).peekNextStartedActivityForResult() != null);
        shadowOf(connect).getNextStartedActivityForResult();
        connect.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_CANCELED, null);
        // Finishing may come after the result is handled, so the test polls for it.
        waitFor(connect::isFinishing);
    }
}
