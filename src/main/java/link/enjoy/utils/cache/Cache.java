/*
 * Keeps downloaded image bytes on disk, naming each file by the hex MD5 of its URL. with(context)
 * must run before any get or save, because it sets the folder both use. saveBitmap writes to a
 * ".part" file and then renames it, so getBitmap finds either a finished file or nothing.
 */
package link.enjoy.utils.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Disk cache of downloaded images in the app's cache folder, one file per URL.
 */
public class Cache {
    /**
     * One shared instance, so a call to with() changes the folder for every user of the cache.
     */
    private static final Cache instance = new Cache();
    private File dir;

    public static Cache getInstance() {
        return instance;
    }

    public Cache with(Context context) {
        dir = new File(context.getCacheDir(), "enjoy_images");
        return this;
    }

    private File fileFor(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            // Signum 1 reads the digest as a positive number. toString(16) drops leading zeros, so
            // a name can be shorter than 32 hex digits, but the same URL always maps to the same
            // name.
            return new File(dir, new BigInteger(1, digest).toString(16));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The cached bytes of the URL, or null when they are not on disk.
     */
    public InputStream getBitmap(String url) {
        try {
            // A missing file raises FileNotFoundException, which is an IOException, so the result
            // is null. The caller must close the stream it gets.
            return new FileInputStream(fileFor(url));
        } catch (IOException e) {
            return null;
        }
    }

    public boolean saveBitmap(String url, InputStream data) {
        // The result of mkdirs is ignored. A folder that truly cannot be made shows up as an
        // IOException when the part file is opened.
        dir.mkdirs();
        File file = fileFor(url);
        File part = new File(dir, file.getName() + ".part");
        try (OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = data.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            part.delete();
            return false;
        }
        // data is not closed here; the caller keeps it. If the rename fails, the method returns
        // false and the .part file stays behind.
        return part.renameTo(file);
    }
}
