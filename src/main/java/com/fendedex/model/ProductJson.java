/*
 * Product with a string price, turned into a JsonObject by Gson, which uses the field names as
 * keys.
 */
package com.fendedex.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * One product of loadProductJson.
 */
class ProductJson {
    String productId;
    String price;
    String title;

    JsonObject toJsonObject() {
        return new Gson().toJsonTree(this).getAsJsonObject();
    }
}
