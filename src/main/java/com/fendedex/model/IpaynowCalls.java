package com.fendedex.model;

import android.app.Activity;

import com.ipaynow.plugin.IpaynowPlugin;

import java.util.UUID;

/**
 * Pays through ipaynow in the channel the player chose (12 Alipay, 13 WeChat Pay).
 */
class IpaynowCalls {
    private final Activity activity;

    IpaynowCalls(Activity activity) {
        this.activity = activity;
    }

    void pay(Activity activity, final PayRequest request, String channel, boolean debug) {
        final String orderNo = UUID.randomUUID().toString();
        final Activity host = activity != null ? activity : this.activity;
        ProductInfo product = AppUtils.getProductInfos().get(request.productId);
        IpaynowPlugin.pay(host, channel, orderNo, request.productId, product == null ? 0 : product.price, debug,
                new IpaynowPlugin.PayResultListener() {
                    @Override
                    public void onResult(boolean paid, String message) {
                        AppUtils.notifyChargeResult(host, paid, request.productId, request.payload, paid ? orderNo : null);
                    }
                });
    }
}
