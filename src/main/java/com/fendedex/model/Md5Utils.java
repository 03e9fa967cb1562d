/*
 * Hashes bytes with MD5 and returns the digest as 32 lower-case hex characters.
 */
package com.fendedex.model;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Md5Utils {
    /** Lower-case hex MD5 of the bytes. */
    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // b & 0xff turns the signed byte into 0–255, so each byte gives two digits; for
                // example -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not an expected path.
            throw new IllegalStateException(e);
        }
    }
}
