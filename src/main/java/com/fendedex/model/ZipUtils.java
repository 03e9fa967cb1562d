/*
 * Builds and restores a cloud-save zip. collectFiles walks a folder and fills a TreeMap, keyed by
 * relative path, with the files whose names it is given. zipFiles streams that map into a zip in
 * key order. unzip does the reverse below a destination folder and reports every failure as a
 * ZipFormatException.
 */
package com.fendedex.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The zip of a cloud save: the app's data files, by their path below the app's data folder.
 */
class ZipUtils {

    /**
     * Adds f, or the files below it, whose names are in sortedNames, keyed by their path under
     * prefix.
     */
    static void collectFiles(String prefix, File f, TreeMap<String, File> out, String[] sortedNames) {
        // The prefix takes this folder's own name, so calling with prefix "" on a folder "files"
        // that holds "a.dat" gives the key "files/a.dat".
        if (f.isDirectory()) {
            // listFiles gives null for a folder that cannot be read, and such a folder adds
            // nothing.
            File[] children = f.listFiles();
            if (children != null) {
                for (File child : children) {
                    collectFiles(prefix + f.getName() + "/", child, out, sortedNames);
                }
            }
        } else if (Arrays.binarySearch(sortedNames, f.getName()) >= 0) {
            out.put(prefix + f.getName(), f);
        }
    }

    static void zipFiles(TreeMap<String, File> files, OutputStream os) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(os);
        byte[] buffer = new byte[8192];
        for (Map.Entry<String, File> entry : files.entrySet()) {
            zos.putNextEntry(new ZipEntry(entry.getKey()));
            try (InputStream in = new FileInputStream(entry.getValue())) {
                for (int len; (len = in.read(buffer)) != -1; ) {
                    zos.write(buffer, 0, len);
                }
            }
            zos.closeEntry();
        }
        // finish ends the zip without closing os, so the caller still owns the stream and closes
        // it.
        zos.finish();
    }

    /**
     * Writes each entry below destDir; an entry that would land outside it, or bytes that are no
     * zip, fail.
     */
    static void unzip(File destDir, InputStream is) throws ZipFormatException {
        try {
            ZipInputStream zis = new ZipInputStream(is);
            // The trailing separator keeps a sibling such as "/data/app2" from passing the prefix
            // test for "/data/app".
            String root = destDir.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            int count = 0;
            // count goes up in the loop's update step, which also runs after continue, so
            // directory entries count too.
            for (ZipEntry entry; (entry = zis.getNextEntry()) != null; count++) {
                File file = new File(destDir, entry.getName());
                // An entry such as "../x" resolves above destDir and throws before anything is
                // written for it.
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new ZipFormatException("entry outside the data folder: " + entry.getName(), null);
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are made because a file entry may come with no entry for its folder.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    for (int len; (len = zis.read(buffer)) != -1; ) {
                        out.write(buffer, 0, len);
                    }
                }
            }
            // Bytes that are no zip can give no entries instead of an exception, so an empty
            // result counts as a failure.
            if (count == 0) {
                throw new ZipFormatException("no entries", null);
            }
        } catch (IOException e) {
            throw new ZipFormatException("bad zip", e);
        }
    }
}
