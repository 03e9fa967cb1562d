package com.fendedex.model;

/**
 * A product configured on the server, priced in US dollars.
 */
class ProductInfo {
    String productId;
    String title;
    double price;
}
