package com.fendedex.model;

/**
 * The game's payment result for a product and the payload it passed to startPay.
 */
public interface ChargeCallback {
    void callback(boolean result, String productId, String payload);
}
