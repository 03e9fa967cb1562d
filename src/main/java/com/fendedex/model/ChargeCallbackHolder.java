package com.fendedex.model;

/**
 * Where the SDK reports a payment: the game's ChargeCallback, or the pay relay.
 */
public abstract class ChargeCallbackHolder {
    public abstract void onChargeResult(boolean result, String productId, String payload, String orderId);
}
