/*
 * Receives a view together with its left, top, right and bottom edges.
 */
package com.norridor.android.task.callback;

import android.view.View;

/**
 * 监听View大小的接口
 */
public interface ViewBoundsListener {

    void onBoundsChanged(View view, int left, int top, int right, int bottom);

}
