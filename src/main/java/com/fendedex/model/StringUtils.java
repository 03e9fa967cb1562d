/*
 * Holds string helpers; isNotEmpty is false for null and for "".
 */
package com.fendedex.model;

class StringUtils {
    static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
