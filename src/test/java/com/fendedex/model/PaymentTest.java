/*
 * Tests the payment paths: Google in-app purchases checked against the server's googleKey, the
 * login and product checks in startPay, the PayPal and ipaynow channels chosen by online config or
 * the pay_type_def string, and PayboxActivity, which runs a purchase for another app from an
 * encrypted intent extra. InAppBillingService and IpaynowPlugin are told per test whether to
 * answer paid, and tearDown clears those answers before stopping the server. Every outcome reaches
 * the ChargeCallback and is stored in results as "result productId payload", in call order.
 */
package com.fendedex.model;

import static com.fendedex.model.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;

import com.android.vending.billing.InAppBillingService;
import com.fendedex.sdk.r.R;
import com.google.gson.JsonObject;
import com.ipaynow.plugin.IpaynowPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private final GameTestSupport support = new GameTestSupport();
    private final List<String> results = new ArrayList<String>();
    private final ChargeCallback charge = new ChargeCallback() {
        public void callback(boolean result, String productId, String payload) {
            results.add(result + " " + productId + " " + payload);
        }
    };

    @Before
    public void setUp() throws Exception {
        support.start();
    }

    @After
    public void tearDown() {
        // Both answers are static, so they are cleared here; a paid setup would otherwise carry
        // into the next test.
        InAppBillingService.answerPaid(null);
        IpaynowPlugin.answerPaid(false);
        support.stop();
    }

    /**
     * Logs a guest in and waits for the server's app info, which carries the product list and
     * googleKey, before the charge callback is registered.
     */
    private GameTestSupport.GameActivity loggedInGame() throws Exception {
        GameTestSupport.GameActivity game = support.game();
        SetupTest.guest(game);
        waitFor(() -> AppUtils.getServerAppInfo() != null);
        AppUtils.initChargeCallback(charge);
        return game;
    }

    /** The purchase screen the activity started (the signature check starts the store page too). */
    private static ShadowActivity.IntentForResult buyScreen(Activity activity) throws Exception {
        // The one-element array lets the lambda keep the intent it polled; each poll consumes one
        // started intent, so earlier ones such as the store page are skipped until a purchase
        // action appears.
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && InAppBillingService.ACTION_PURCHASE.equals(started[0].intent.getAction()));
        return started[0];
    }

    /** Hands the stand-in purchase screen's answer back to the relay that asked. */
    private static void purchaseScreen(PayboxActivity activity) throws Exception {
        ShadowActivity.IntentForResult buy = buyScreen(activity);
        // purchaseScreenResult gives back {resultCode, data intent} for the buy intent, and these
        // are returned to the activity under the same request code.
        Object[] answer = InAppBillingService.purchaseScreenResult(buy.intent);
        activity.onActivityResult(buy.requestCode, (Integer) answer[0], (Intent) answer[1]);
    }

    private static void purchaseScreen(GameTestSupport.GameActivity activity) throws Exception {
        ShadowActivity.IntentForResult buy = buyScreen(activity);
        Object[] answer = InAppBillingService.purchaseScreenResult(buy.intent);
        activity.onActivityResult(buy.requestCode, (Integer) answer[0], (Intent) answer[1]);
    }

    @Test
    public void googlePurchaseIsUnpaidUnlessPlayAnswersPaid() throws Exception {
        GameTestSupport.GameActivity game = loggedInGame();
        // Without a paid answer configured, the purchase is reported false with its product and
        // payload.
        AppUtils.startPay(game, "gems_100", "order-1");
        purchaseScreen(game);
        waitFor(() -> results.size() == 1);
        assertEquals("false gems_100 order-1", results.get(0));
    }

    @Test
    public void paidPurchaseIsVerifiedReportedOnceAndSyncedToTheServer() throws Exception {
        // A fresh RSA pair: its Base64 public key becomes the server's googleKey and its private
        // key signs the purchase, so verification succeeds.
        KeyPair key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        support.server.appInfo.addProperty("googleKey", Base64Utils.encode(key.getPublic().getEncoded()));
        InAppBillingService.answerPaid(key.getPrivate());
        GameTestSupport.GameActivity game = loggedInGame();
        AppUtils.startPay(game, "gems_550", "order-2");
        ShadowActivity.IntentForResult buy = buyScreen(game);
        Object[] answer = InAppBillingService.purchaseScreenResult(buy.intent);
        game.onActivityResult(buy.requestCode, (Integer) answer[0], (Intent) answer[1]);
        waitFor(() -> results.size() == 1);
        assertEquals("true gems_550 order-2", results.get(0));

        // Handing the same data and signature in again with no activity must leave results at one
        // entry while still sending the purchase to the server's googlePay, with its data as
        // origin.
        AppUtils.handleGooglePurchase(null, ((Intent) answer[1]).getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA),
                ((Intent) answer[1]).getStringExtra(InAppBillingService.INAPP_DATA_SIGNATURE));
        // Polls for up to 20 seconds, twice waitFor's limit, without failing on timeout; the
        // assertion below fails if nothing arrived.
        long end = System.currentTimeMillis() + 20000;
        while (support.server.requests("googlePay").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(((Intent) answer[1]).getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA),
                support.server.requests("googlePay").get(0).get("origin"));
        // GOOGLE_PAY_RESULT is expected to read "{}" once the purchase has been sent to the
        // server.
        waitFor(() -> "{}".equals(AppUtils.getValue("GOOGLE_PAY_RESULT", null)));
        assertEquals(1, results.size());
    }

    @Test
    public void purchaseSignedWithAnotherKeyFails() throws Exception {
        // Public and private keys come from different pairs, so the signature check fails and the
        // callback gets false with null product and payload.
        support.server.appInfo.addProperty("googleKey",
                Base64Utils.encode(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded()));
        InAppBillingService.answerPaid(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        GameTestSupport.GameActivity game = loggedInGame();
        AppUtils.startPay(game, "gems_100", "order-3");
        purchaseScreen(game);
        waitFor(() -> results.size() == 1);
        assertEquals("false null null", results.get(0));
    }

    @Test
    public void asynStartPayLogsAGuestInThenOpensThePurchaseScreen() throws Exception {
        GameTestSupport.GameActivity game = support.game();
        AppUtils.initChargeCallback(charge);
        // asynStartPay is called with nobody logged in; it logs a guest in and then opens the
        // purchase screen, which answers unpaid.
        AppUtils.asynStartPay(game, "gems_100", "order-9");
        purchaseScreen(game);
        waitFor(() -> results.size() == 1);
        assertEquals("false gems_100 order-9", results.get(0));
    }

    @Test
    public void payNeedsALoginAndAConfiguredProduct() throws Exception {
        GameTestSupport.GameActivity game = support.game();
        AppUtils.initChargeCallback(charge);
        // Without a login the reason arrives in the productId slot and the payload is null.
        AppUtils.startPay(game, "gems_100", "order-4");
        waitFor(() -> results.size() == 1);
        assertEquals("false user must do login to pay null", results.get(0));

        SetupTest.guest(game);
        waitFor(() -> AppUtils.getServerAppInfo() != null);
        // The flag left by the earlier attempt is cleared so this call reaches the product check.
        GameTestSupport.set(AppUtils.class, "payInProgress", false);
        AppUtils.startPay(game, "unknown", "order-5");
        waitFor(() -> results.size() == 2);
        // An unknown product is refused, while the product JSON still lists the configured
        // gems_550.
        assertEquals("false productId is not config! null", results.get(1));
        assertTrue(AppUtils.loadProductJson().contains("\"productId\":\"gems_550\""));
    }

    @Test
    public void paypalOnlineConfigOpensPaypal() throws Exception {
        // Setting use_paypal to "true" in onlineValues makes startPay open a plain view intent at
        // paypal.json carrying app_id and the payload, instead of a purchase screen.
        support.server.appInfo.getAsJsonObject("onlineValues").addProperty("use_paypal", "true");
        GameTestSupport.GameActivity game = loggedInGame();
        waitFor(() -> "true".equals(AppUtils.getOnlineConfig("use_paypal", null)));
        AppUtils.startPay(game, "gems_100", "order-6");
        Intent paypal = shadowOf(game).getNextStartedActivity();
        assertTrue(paypal.getDataString().contains("paypal.json?app_id=10001&pay_load=order-6"));
    }

    /** A game configured for ipaynow (pay_type_def). */
    public static class IpaynowGame extends GameTestSupport.GameActivity {
        /**
         * Only R.string.pay_type_def is redirected, to the pay_type_ipaynow text; every other
         * string resolves normally, so this game selects ipaynow.
         */
        @Override
        public Resources getResources() {
            final Resources base = super.getResources();
            return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public String getString(int id) {
                    return id == R.string.pay_type_def ? base.getString(R.string.pay_type_ipaynow) : base.getString(id);
                }
            };
        }
    }

    @Test
    public void ipaynowOffersItsChannelsAndReportsTheOutcome() throws Exception {
        IpaynowGame game = Robolectric.buildActivity(IpaynowGame.class).setup().get();
        SetupTest.guest(game);
        waitFor(() -> AppUtils.getServerAppInfo() != null);
        AppUtils.initChargeCallback(charge);
        AppUtils.startPay(game, "gems_100", "order-7");
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The channel dialog offers two entries; its negative button cancels and the outcome is
        // false.
        assertEquals(2, choice.getListView().getAdapter().getCount());
        choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> results.size() == 1);
        assertEquals("false gems_100 order-7", results.get(0));

        // With the plugin answering paid, choosing the second channel reports true.
        IpaynowPlugin.answerPaid(true);
        GameTestSupport.set(AppUtils.class, "payInProgress", false);
        AppUtils.startPay(game, "gems_100", "order-8");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> results.size() == 2);
        assertEquals("true gems_100 order-8", results.get(1));
    }

    /**
     * Builds the intent PayboxActivity reads: the JSON parameters go into otherpay_param,
     * AES-encrypted with AesUtils.key and then Base64-encoded; with withData false the extra is
     * absent.
     */
    private Intent paybox(boolean withData) throws Exception {
        Intent intent = new Intent();
        if (withData) {
            JsonObject params = new JsonObject();
            params.addProperty("product", "gems_100");
            params.addProperty("payload", "relay-1");
            params.addProperty("debug", false);
            params.addProperty("appid", "10001");
            params.addProperty("appkey", "demo_app_key");
            params.add("appInfo", support.server.appInfo);
            params.addProperty("lang", 1);
            params.addProperty("unid", "20001");
            intent.putExtra("otherpay_param", Base64Utils.encode(AesUtils.encrypt(params.toString().getBytes(), AesUtils.key)));
        }
        return intent;
    }

    @Test
    public void payboxRelaysAPurchaseForAnotherApp() throws Exception {
        KeyPair key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        support.server.appInfo.addProperty("googleKey", Base64Utils.encode(key.getPublic().getEncoded()));
        InAppBillingService.answerPaid(key.getPrivate());
        // The relay takes the unid from the parameters, runs the paid purchase and finishes with
        // RESULT_OK and a pay_other_result starting "GPA.".
        PayboxActivity relay = Robolectric.buildActivity(PayboxActivity.class, paybox(true)).setup().get();
        assertEquals("20001", AppUtils.getUnid());
        purchaseScreen(relay);
        waitFor(relay::isFinishing);
        waitFor(() -> shadowOf(relay).getResultCode() == Activity.RESULT_OK);
        assertTrue(shadowOf(relay).getResultIntent().getStringExtra("pay_other_result").startsWith("GPA."));
    }

    @Test
    public void payboxWithoutDataOrPaymentEndsCancelled() throws Exception {
        // Without the extra the relay finishes at once as cancelled; an unpaid purchase also ends
        // cancelled with no result intent.
        PayboxActivity empty = Robolectric.buildActivity(PayboxActivity.class, paybox(false)).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());

        PayboxActivity unpaid = Robolectric.buildActivity(PayboxActivity.class, paybox(true)).setup().get();
        purchaseScreen(unpaid);
        waitFor(unpaid::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unpaid).getResultCode());
        assertNull(shadowOf(unpaid).getResultIntent());
    }
}
