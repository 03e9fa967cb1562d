package com.fendedex.model;

/**
 * A purchase the game asked for: the product and the payload handed back with the result.
 */
class PayRequest {
    final String productId;
    final String payload;

    PayRequest(String productId, String payload) {
        this.productId = productId;
        this.payload = payload;
    }
}
