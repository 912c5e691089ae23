/*
 * Static bitmap helpers with no shared state. loadBitmap decodes in two passes: bounds first, then
 * pixels at a power-of-two sample size. resize and rotate build new bitmaps with the platform
 * factories. saveToFile renders any drawable through toBitmap and writes it as a PNG, reporting
 * success as a boolean.
 */
package com.norridor.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmap helpers: decoding an image file no larger than needed, scaling, rotating, and saving a
 * drawable as a PNG file.
 */
public class BitmapLoader {

    /**
     * Decodes the image file, halved as often as it stays at least reqWidth x reqHeight.
     */
    public static Bitmap loadBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // In the bounds-only pass decodeFile returns no bitmap but fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // The size doubles while both sides still meet the request after one more halving. For
        // example, a 4000x3000 image with a request of 800x600 goes to 2 (2000x1500), then 4
        // (1000x750), then stops because 4000/8 = 500 < 800, so it decodes at 1000x750.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        // The same options object is reused, so the bounds-only flag must be cleared or the second
        // decode would also return no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        // The filter argument true asks for smoothed scaling instead of nearest-pixel sampling.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // createBitmap fits the output to the rotated bounds, so a 100x50 bitmap turned 90 degrees
        // comes back as 50x100.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1 (a ColorDrawable, for example), so they
        // still get at least a 1x1 bitmap, because createBitmap rejects zero or negative sizes.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the drawable as a PNG named fileName into dir, creating dir if needed.
     */
    public static boolean saveToFile(Drawable drawable, String dir, String fileName) {
        File folder = new File(dir);
        // The method gives up only when the folder is not a directory and mkdirs also fails.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, fileName));
            // PNG is lossless, so the quality value 100 has no effect; compress returns false if
            // encoding fails.
            return toBitmap(drawable).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        } finally {
            // The stream is closed even when toBitmap or compress throws; an error while closing
            // is ignored because the result is already decided.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
