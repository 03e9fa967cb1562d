package com.fendedex.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * The game's settings on the server: its products, its online config, the key its Google Play
 * purchases are signed with, and the resource files it downloads.
 */
class ServerAppInfo {
    Map<String, ProductInfo> productInfos = new TreeMap<String, ProductInfo>();
    Map<String, OnlineValue> onlineValues = new TreeMap<String, OnlineValue>();
    String googleKey;
    /** MD5 of the certificate the game is signed with, as the game registered it. */
    String signMd5;
    /** file name → URL */
    Map<String, String> resources = new TreeMap<String, String>();

    static ServerAppInfo fromJson(JsonObject json) {
        ServerAppInfo info = new ServerAppInfo();
        info.googleKey = string(json, "googleKey");
        info.signMd5 = string(json, "signMd5");
        if (json.has("products")) {
            for (JsonElement element : json.getAsJsonArray("products")) {
                JsonObject product = element.getAsJsonObject();
                ProductInfo p = new ProductInfo();
                p.productId = string(product, "productId");
                p.title = string(product, "title");
                p.price = product.get("price").getAsDouble();
                info.productInfos.put(p.productId, p);
            }
        }
        if (json.has("onlineValues")) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("onlineValues").entrySet()) {
                OnlineValue value = new OnlineValue();
                value.key = entry.getKey();
                value.value = entry.getValue().getAsString();
                info.onlineValues.put(value.key, value);
            }
        }
        if (json.has("resources")) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("resources").entrySet()) {
                info.resources.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        return info;
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }
}
