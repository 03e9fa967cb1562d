package com.fendedex.model;

/**
 * A player's short code: the value in base 36, upper case, left-padded with zeros to n characters.
 */
class UserCodeUtils {
    static String generate(long value, int n) {
        StringBuilder code = new StringBuilder(Long.toString(value, 36).toUpperCase());
        while (code.length() < n) {
            code.insert(0, '0');
        }
        return code.toString();
    }
}
