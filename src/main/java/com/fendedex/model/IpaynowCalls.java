/*
 * Starts an ipaynow payment on the given channel under a fresh random order number. The result
 * goes to AppUtils.notifyChargeResult with the game's product and payload, and with the order
 * number only when the payment went through.
 */
package com.fendedex.model;

import android.app.Activity;

import com.ipaynow.plugin.IpaynowPlugin;

import java.util.UUID;

/**
 * Pays through ipaynow in the channel the player chose (12 Alipay, 13 WeChat Pay).
 */
class IpaynowCalls {

    IpaynowCalls(Activity activity) {
    }

    void pay(final Activity host, final PayRequest request, String channel, boolean debug) {
        final String orderNo = UUID.randomUUID().toString();
        ProductInfo product = AppUtils.getProductInfos().get(request.productId);
        // A product missing from the product infos is sent with price 0.
        IpaynowPlugin.pay(host, channel, orderNo, request.productId, product == null ? 0 : product.price, debug,
                new IpaynowPlugin.PayResultListener() {
                    @Override
                    public void onResult(boolean paid, String message) {
                        AppUtils.notifyChargeResult(host, paid, request.productId, request.payload, paid ? orderNo : null);
                    }
                });
    }
}
