/*
 * Drives a Google Play billing purchase from its start to its activity result. purchase saves the
 * game's payload under a fresh random key, sends that key as the developer payload, and remembers
 * the request in pending. onActivityResult takes the one pending request. It reports a failure, or
 * keeps the purchase data with its signature, unid and payload and passes it to
 * AppUtils.handleGooglePurchase.
 */
package com.fendedex.model;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.google.gson.JsonObject;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Buys products through Google Play billing. Each purchase carries a fresh key as its developer
 * payload, under which the game's payload is kept (GP_ORDER_LOG_<key>). A bought purchase is kept
 * for the server (saveGooglePayResult) and handed to AppUtils.handleGooglePurchase.
 */
class GooglePayCalls {
    private static final Logger logger = LoggerFactory.getLogger(GooglePayCalls.class);
    /**
     * Request code used to start the buy flow; onActivityResult ignores every other code.
     */
    static final int REQUEST_PURCHASE = 10101;
    private InAppBillingService billing;
    /**
     * Only one purchase is tracked; a second purchase before a result replaces it.
     */
    private PayRequest pending;

    /**
     * A null connection fails the constructor with error code 3, so an existing instance always
     * has billing.
     */
    GooglePayCalls(Activity activity) throws GooglePayException {
        billing = InAppBillingService.connect(activity);
        if (billing == null) {
            throw new GooglePayException(new ErrorInfo(3, "Google Play billing is unavailable"));
        }
    }

    void purchase(Activity activity, PayRequest request) {
        String orderKey = UUID.randomUUID().toString();
        // The payload is stored under the key before the buy flow starts, so it can later be found
        // from the order's developer payload.
        AppUtils.saveValue("GP_ORDER_LOG_" + orderKey, request.payload);
        Intent buyIntent = billing.getBuyIntent(activity.getPackageName(), request.productId, orderKey);
        // Without an intent the purchase fails at once and nothing is left pending.
        if (buyIntent == null) {
            AppUtils.notifyChargeResult(activity, false, request.productId, request.payload, null);
            return;
        }
        pending = request;
        activity.startActivityForResult(buyIntent, REQUEST_PURCHASE);
    }

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PURCHASE || pending == null) {
            return;
        }
        PayRequest request = pending;
        // Cleared before any check, so one result ends the purchase whether it paid or not.
        pending = null;
        String purchaseData = data == null ? null : data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
        String signature = data == null ? null : data.getStringExtra(InAppBillingService.INAPP_DATA_SIGNATURE);
        // A cancel, or a result without data or signature, is reported as failed with the game's
        // payload.
        if (resultCode != Activity.RESULT_OK || purchaseData == null || signature == null) {
            logger.info("google pay not paid:{}", resultCode);
            AppUtils.notifyChargeResult(activity, false, request.productId, request.payload, null);
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("signature", signature);
        result.addProperty("unid", AppUtils.getUnid());
        result.addProperty("payload", request.payload);
        // The purchase is kept for the server before it is handled.
        AppUtils.saveGooglePayResult(purchaseData, result.toString());
        AppUtils.handleGooglePurchase(null, purchaseData, signature);
    }

    void release() {
        billing.disconnect();
    }
}
