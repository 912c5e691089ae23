package com.norridor.android.util;

import java.io.File;

public class FileUtils {

    private static void createDirectory(String path) {
        try {
            if (null == path || path.equals("")) return;
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
        }
    }

    public static void extract(String zipFile, String destDir) {
        try {
            createDirectory(destDir);

            // Extraction failures are passed on to the caller as an unchecked exception, so
            // callers can tell whether anything was extracted.
            new net.lingala.zip4j.core.ZipFile(zipFile).extractAll(destDir);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

}
