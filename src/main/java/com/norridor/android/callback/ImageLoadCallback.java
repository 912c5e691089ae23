/*
 * Receives the adapter's current image URLs as one list.
 */
package com.norridor.android.callback;

import java.util.List;

/**
 * A pager page told the current list of its adapter's images.
 */
public interface ImageLoadCallback {
    void updateTitles(List<String> urls);
}
