/*
 * Converts bytes to and from Base64 with NO_WRAP, so encoded strings carry no line breaks.
 */
package com.fendedex.model;

import android.util.Base64;

class Base64Utils {
    static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    static byte[] decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
