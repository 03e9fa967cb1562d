package com.fendedex.model;

/**
 * A product as the store lists it, with the store's localized price.
 */
class ProductRef {
    String productId;
    String price;
    String title;
}
