/*
 * Sets a RatingBar's fill from a score on any scale and swaps in a progress drawable drawn as
 * tiled stars. Before Lollipop, tiling is done by calling ProgressBar's private tileify(Drawable,
 * boolean) through reflection. From Lollipop on, the public setProgressDrawableTiled is used
 * instead.
 */
package com.norridor.android.util;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import java.lang.reflect.Method;

public class RatingBarUtils {

    /**
     * Looks the method up on ProgressBar with the fixed parameter types (Drawable, boolean). Any
     * reflection failure is printed and null is returned, and setRatingDrawable passes that null
     * on to setProgressDrawable.
     */
    private static Drawable invokeProgressDrawableMethod(String methodName, Object object, Object[] args) {
        Drawable drawable = null;
        try {
            Class[] argsType = new Class[]{Drawable.class, boolean.class};
            Method method = ProgressBar.class.getDeclaredMethod(methodName, argsType);
            method.setAccessible(true);
            drawable = (Drawable) method.invoke(object, args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return drawable;
    }

    public static void setRatingProgress(@NonNull RatingBar ratingBar, float ratingScore, float maxRatingScore) {
        // A score of zero or less, or above the maximum, leaves the bar unchanged.
        if (ratingBar != null && ratingScore > 0 && maxRatingScore >= ratingScore) {
            try {
                // Scales the score to the bar's own range and truncates. Example: max 10, score
                // 3.7 of 5 gives 10 * 3.7 / 5 = 7.4, so progress is 7.
                int progress = (int)(ratingBar.getMax() * ratingScore / maxRatingScore);
                ratingBar.setProgress(progress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static void setRatingDrawable(@NonNull RatingBar ratingBar, @DrawableRes int progressDrawableId) {
        Drawable progressDrawable = ratingBar.getResources().getDrawable(progressDrawableId);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Object[] args = {progressDrawable, false};
            ratingBar.setProgressDrawable(invokeProgressDrawableMethod("tileify", ratingBar, args));
        } else {
            ratingBar.setProgressDrawableTiled(progressDrawable);
        }
    }
}
