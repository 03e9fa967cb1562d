/*
 * Checks a Google Play purchase and reads its order only after the check passes. The public key is
 * decoded from Base64 into an X.509 RSA key, and the signature is verified over the UTF-8 bytes of
 * the data. Failures come out as GoogleOrderException: one with the cause for errors, and a
 * separate one for a signature that does not match.
 */
package com.fendedex.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that Google Play signed the purchase data with the game's key (SHA1withRSA over the
 * data, the key Base64 X.509) and reads the order from it.
 */
class GoogleOrderParser {

    static GoogleOrder parseOrder(String base64PublicKey, String orderData, String signature) throws GoogleOrderException {
        boolean verified;
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64Utils.decode(base64PublicKey)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers these exact bytes, so the data string must be passed on
            // unchanged, with no re-serialization.
            sig.update(orderData.getBytes("UTF-8"));
            verified = sig.verify(Base64Utils.decode(signature));
        } catch (Exception e) {
            throw new GoogleOrderException("signature not verified", e);
        }
        if (!verified) {
            throw new GoogleOrderException("bad signature", null);
        }
        try {
            JsonObject order = JsonParser.parseString(orderData).getAsJsonObject();
            // A missing field makes get return null, and the NullPointerException that follows is
            // caught below as "no order", as is malformed JSON.
            return new GoogleOrder(order.get("orderId").getAsString(), order.get("productId").getAsString(),
                    order.get("developerPayload").getAsString());
        } catch (RuntimeException e) {
            throw new GoogleOrderException("no order", e);
        }
    }
}
