package com.fendedex.model;

/**
 * A verified Google Play order. Its key is the developer payload the SDK sent with the purchase.
 */
class GoogleOrder {
    private final String orderId;
    private final String productId;
    private final String orderKey;

    GoogleOrder(String orderId, String productId, String orderKey) {
        this.orderId = orderId;
        this.productId = productId;
        this.orderKey = orderKey;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderKey() {
        return orderKey;
    }
}
