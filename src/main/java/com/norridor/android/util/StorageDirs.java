/*
 * Collects existing storage root directories keyed by absolute path, with the primary root first.
 * LinkedHashMap keeps insertion order. The map is never null and may be empty.
 */
package com.norridor.android.util;

import android.os.Environment;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The storage roots to search for files: the primary external storage and the secondary ones the
 * system names in SECONDARY_STORAGE, each under its path.
 */
public class StorageDirs {

    public static Map<String, File> getDirs() {
        Map<String, File> dirs = new LinkedHashMap<String, File>();
        File primary = Environment.getExternalStorageDirectory();
        if (primary != null && primary.isDirectory()) {
            dirs.put(primary.getAbsolutePath(), primary);
        }
        // On Android File.pathSeparator is ":", so "/storage/sdcard1:/storage/usb" names two
        // candidates, and each is added only if it is a directory.
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (secondary != null) {
            for (String path : secondary.split(File.pathSeparator)) {
                File dir = new File(path);
                // Non-directories are skipped, including the empty piece left by a trailing
                // separator. Paths already present are skipped too, so the primary root is never
                // listed twice.
                if (dir.isDirectory() && !dirs.containsKey(dir.getAbsolutePath())) {
                    dirs.put(dir.getAbsolutePath(), dir);
                }
            }
        }
        return dirs;
    }
}
