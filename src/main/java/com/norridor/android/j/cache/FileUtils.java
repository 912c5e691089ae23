/*
 * Reads a stream, a path or a file fully into memory through a growing byte buffer. The two text
 * readers decode with the platform default charset and differ in their failure result: readStream
 * gives null and readFile gives an empty string. readBytes returns raw bytes, or null on failure.
 */
package com.norridor.android.j.cache;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * Takes ownership of the stream: the finally block closes it on success too, because it runs
     * after the return value is built. A null stream fails on the first read and yields null.
     */
    public static String readStream(InputStream is) {
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int count = 0;
            while ((count = is.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
            }
            return bos.toString();
        } catch (Throwable cause) {
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Throwable cause2) {
            }
        }
        // Reached only when reading failed, since a successful read returns inside the try block.
        return null;
    }

    /**
     * A null or empty path returns "" without opening anything, so an empty result can't tell an
     * empty file from a missing or unreadable one.
     */
    public static String readFile(String path) {
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            if (TextUtils.isEmpty(path)) {
                return "";
            }
            fis = new FileInputStream(new File(path));
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int count = 0;
            while ((count = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
            }
            return bos.toString();
        } catch (Exception e) {
            return "";
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (Throwable cause2) {
            }

        }
    }

    /**
     * A null path throws NullPointerException from the File constructor, which is not caught here.
     * A missing or unreadable file returns null.
     */
    public static byte[] readBytes(String path) {
        try {
            File file = new File(path);
            FileInputStream fileInputStream = new FileInputStream(file);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fileInputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            fileInputStream.close();
            byteArrayOutputStream.close();
            // toByteArray still works after close, because closing a ByteArrayOutputStream has no
            // effect on its contents.
            byte[] data = byteArrayOutputStream.toByteArray();
            return data;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return null;
    }
}
