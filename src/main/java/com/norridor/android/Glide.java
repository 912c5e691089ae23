/*
 * Provides an image target for list rows that drops a finished load when the row's view has moved
 * on to another URL.
 */
package com.norridor.android;

import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

/**
 * Image loading helpers for list rows.
 */
public class Glide {

    /**
     * Shows a loaded image only if the view still wants it: a recycled row has set its tag (under
     * tagKey) to another URL by the time an earlier load ends.
     */
    public static class ImageLoadListener extends GlideDrawableImageViewTarget {

        private final String url;
        /**
         * View tag key under which the row stores the URL it currently wants.
         */
        private final int tagKey;

        public ImageLoadListener(ImageView view, String url, int tagKey) {
            super(view);
            this.url = url;
            this.tagKey = tagKey;
        }

        @Override
        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
            // A recycled row tagged for URL B ignores a late result for URL A. A view with no tag
            // under tagKey shows whatever arrives.
            Object tag = getView().getTag(tagKey);
            if (tag == null || tag.equals(url)) {
                super.onResourceReady(resource, animation);
            }
        }
    }
}
