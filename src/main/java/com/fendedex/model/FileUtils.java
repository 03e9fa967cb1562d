package com.fendedex.model;

import android.content.Context;

import java.io.File;

class FileUtils {
    /** The SDK's folder for downloads and cached images. */
    static String getSaveDirectory(Context context) {
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), "fendedex");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
