package com.fendedex.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.regex.Pattern;

/**
 * Keeps the ETag of each partly downloaded file, so that a download resumes only while the
 * server still has the same file.
 */
class EtagChecker {
    private static final Pattern ETAG = Pattern.compile("(W/)?\"[^\"]*\"");
    private static SharedPreferences prefs;

    static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("fendedex_etags", Context.MODE_PRIVATE);
    }

    /** A well-formed ETag: "…" or W/"…". */
    static boolean isValid(String etag) {
        return etag != null && ETAG.matcher(etag).matches();
    }

    static String get(String fileName) {
        return prefs.getString(fileName, null);
    }

    static void put(String fileName, String etag) {
        prefs.edit().putString(fileName, etag).apply();
    }
}
